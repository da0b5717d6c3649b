/*
 * Shows a purchase transaction report: on start and on each tap of the search text, it posts the
 * chosen grouping, period mode and date range to the session's server URL, then lists the returned
 * rows and totals. The radio groups and date fields only update satuan, waktu, edtBulan and
 * edtBulan2, and getData reads them when it builds the request. Each response row becomes a string
 * map that MyAdapter binds into a recycled row view. Sections of a row are hidden according to
 * that row's grouping. The session must be created and its user details read before the first
 * getData call at the end of onCreate.
 */
package com.fenvavo.sr.Report;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavo.sr.Koneksi.SessionManager;
import com.fenvavo.sr.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RptBeliActivity extends AppCompatActivity {
    /**
     * satuan and waktu hold the codes sent as grup and waktu; they start as nota and hari in
     * onCreate and change only through the radio listeners.
     */
    String satuan,waktu,myJSON,lokasi,level,id_user;

    SessionManager session;
    AsyncHttpClient client;

    private ListView lv;
    private TextView txtBruto,txtNetto,txtCari,txtRabat;
    private EditText edtBulan,edtBulan2;
    RadioGroup rgSatuan, rgWaktu;
    RadioButton rbSatuan,rbWaktu;

    /**
     * Both lists are replaced by new empty lists at the start of each getData and filled in
     * response order, in parallel with the row maps.
     */
    private List<String> bara=new ArrayList<String>();
    private List<String> nama=new ArrayList<String>();

    /**
     * Shared by both date pickers, so each picker opens on the date last picked in either field,
     * or on the current date before any pick.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Holds the result array from the last response whose success was "1".
     */
    JSONArray hasil=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_beli);

        // Must exist before the user details are read below and before getData, which calls
        // session.scode() and session.url().
        session = new SessionManager(getApplicationContext());

        client = new AsyncHttpClient();
        // At most one retry, with 13000 ms as the retry timeout; the line below allows up to 30000
        // ms for a response.
        client.setMaxRetriesAndTimeout(1,13000);
        client.setResponseTimeout(30000);

        lv = (ListView)findViewById(R.id.lv);

        edtBulan = (EditText)findViewById(R.id.edtBulan);
        edtBulan2 = (EditText)findViewById(R.id.edtBulan2);
        txtCari=(TextView)findViewById(R.id.txtCari);
        txtBruto=(TextView)findViewById(R.id.txtBruto);
        txtNetto=(TextView)findViewById(R.id.txtNetto);
        txtRabat=(TextView)findViewById(R.id.txtRabat);
        rgSatuan = (RadioGroup)findViewById(R.id.rgSatuan);
        rgWaktu = (RadioGroup)findViewById(R.id.rgWaktu);


        // lokasi and level read here are sent unchanged with every request.
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        level = user.get("level");

        // Defaults used by the first getData at the end of onCreate until a radio button changes
        // them.
        satuan="nota";
        waktu="hari";

        // Both range ends start at today, formatted yyyy-MM-dd with Locale.US so the text keeps
        // ASCII digits on any device locale.
        edtBulan.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        edtBulan2.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));

        // One listener serves both date fields; the tag put on the DatePicker when the dialog
        // opens decides which field receives the date.
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                // The tag is 1 from edtBulan and 2 from edtBulan2; the cast unboxes the Integer
                // from setTag, and any value other than 1 writes the second field.
                if((int)view.getTag()==1)
                    edtBulan.setText(df.format(myCalendar.getTime()));
                else
                    edtBulan2.setText(df.format(myCalendar.getTime()));
            }
        };

        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,int checkedId) {
                // checkedId is the RadioButton selected
                rbSatuan=(RadioButton) findViewById(checkedId);
                // Labels are matched by exact text, so a label other than these four leaves satuan
                // unchanged.
                if(rbSatuan.getText().equals("Perjudul"))
                    satuan = "judul";
                else if(rbSatuan.getText().equals("Pernota"))
                    satuan = "nota";
                else if(rbSatuan.getText().equals("Perhari"))
                    satuan = "hari";
                else if(rbSatuan.getText().equals("Perbulan"))
                    satuan = "bulan";
            }
        });

        edtBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePicker = new DatePickerDialog(RptBeliActivity.this, dateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH));
                // Read back in onDateSet to route the picked date to edtBulan.
                datePicker.getDatePicker().setTag(1);
                datePicker.show();
            }
        });

        edtBulan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePicker = new DatePickerDialog(RptBeliActivity.this, dateListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.getDatePicker().setTag(2);
                datePicker.show();
            }
        });

        rgWaktu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,int checkedId) {

                rbWaktu=(RadioButton) findViewById(checkedId);
                // Only these two labels are mapped; any other label keeps the previous waktu.
                if(rbWaktu.getText().equals("Harian"))
                    waktu = "hari";
                else if(rbWaktu.getText().equals("Bulanan"))
                    waktu = "bulan";
            }
        });

        txtCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter changes alone send nothing; a new request goes out only here and once at
                // start-up.
                getData();
            }
        });

        // Initial load uses the default grouping, period and today's date for both range ends.
        getData();
    }

    private void getData() {
        // New lists each call, so rows from an earlier response are not appended to.
        bara=new ArrayList<String>();
        nama=new ArrayList<String>();
        RequestParams params = new RequestParams();
        params.put("reqID", "rptTransaksi");
        params.put("scode", session.scode());
        params.put("lokasi", lokasi);
        params.put("grup", satuan);
        params.put("waktu", waktu);
        // bulan and tgl1 both take the first field's text, so the start date is sent under two
        // names.
        params.put("bulan", edtBulan.getText().toString());
        params.put("tgl1", edtBulan.getText().toString());
        params.put("tgl2", edtBulan2.getText().toString());
        params.put("level", level);
        // The one parameter fixed to beli; everything else comes from the session or the filters.
        params.put("trans", "beli");
        client.post(session.url(), params ,new JsonHttpResponseHandler() {
            // Created in onStart and dismissed by onSuccess and by each onFailure overload.
            Dialog progressDialog;

            @Override
            public void onStart() {
                // called before request is started
                progressDialog = ProgressDialog.show(RptBeliActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // called when response HTTP status is "200 OK"
                try {
                    myJSON = response.toString();
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

                    // success is compared as the string "1"; any other value goes to the message
                    // branch, and a missing key throws into the catch below.
                    if (response.getString("success").equals("1")) {

                        hasil = response.getJSONArray("hasil");
                        // warna flips on every row: rows 0, 1, 2 get "0", "1", "0", which getView
                        // turns into alternating background colours.
                        String warna="0";
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject cr = hasil.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            bara.add(cr.getString("bara"));
                            nama.add(cr.getString("nama"));
                            map.put("nota",cr.getString("nota"));
                            map.put("bara",cr.getString("bara"));
                            map.put("nama",cr.getString("nama"));
                            map.put("tgl",cr.getString("tgl"));
                            map.put("qty",cr.getString("qty"));
                            map.put("harga",cr.getString("harga"));
                            map.put("hbeli",cr.getString("hbeli"));
                            map.put("bruto",cr.getString("bruto"));
                            map.put("netto",cr.getString("netto"));
                            map.put("rabat",cr.getString("rabat"));
                            // grup is taken from satuan when the response arrives, not when the
                            // request was built; getView uses it to choose which sections to show.
                            map.put("grup", satuan);
                            map.put("warna", warna);
                            list.add(map);

                            if (warna.equals("0")) warna="1";
                            else warna="0";
                        }

                        // Totals come from top-level response fields, not from summing rows, and
                        // change only when success is "1".
                        txtBruto.setText("Rp. "+response.getString("bruto"));
                        txtNetto.setText("Rp. "+response.getString("netto"));
                        txtRabat.setText("Rp. "+response.getString("rabat"));
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    // In the non-success branch the list is empty, so this clears the list view.
                    // An exception above skips this line and keeps the previous adapter.
                    final MyAdapter adapter = new MyAdapter(RptBeliActivity.this, list);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // The dismiss below is outside the try, so the dialog closes even when parsing
                    // fails.
                    Log.e("error", e.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), responseString+" - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the row maps to list_rptjual views, reading from its own reference to the list passed
     * in.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context mContext;

        private ArrayList<HashMap<String, String>> list;

        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_rptjual, list);
            mContext = context;
            this.list = list;
        }

        // View lookup cache
        private class Holder {
            public final TextView txtNota;
            public final TextView txtTgl;
            public final TextView txtNama;
            public final TextView txtHbeli;
            public final TextView txtHjual;
            public final TextView txtQty;
            public final TextView txtBruto;
            public final TextView txtNetto;
            public final TextView txtRabat;
            public final LinearLayout laySaldo;
            public final LinearLayout layNota;
            public final LinearLayout layNama;
            public final LinearLayout layHarga;
            public final LinearLayout layTotal;

            private Holder(TextView txtNota, TextView txtTgl, TextView txtNama, TextView txtHbeli,TextView txtHjual,
                           TextView txtQty, TextView txtBruto, TextView txtNetto, TextView txtRabat, LinearLayout laySaldo,
                           LinearLayout layNota, LinearLayout layNama, LinearLayout layHarga, LinearLayout layTotal) {
                this.txtNota = txtNota;
                this.txtTgl = txtTgl;
                this.txtNama = txtNama;
                this.txtHbeli = txtHbeli;
                this.txtHjual = txtHjual;
                this.txtQty = txtQty;
                this.txtBruto = txtBruto;
                this.txtNetto = txtNetto;
                this.txtRabat = txtRabat;
                this.laySaldo = laySaldo;
                this.layNota = layNota;
                this.layNama = layNama;
                this.layHarga = layHarga;
                this.layTotal = layTotal;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check if an existing view is being reused, otherwise inflate the view
            View rowView = convertView;

            // Inflates and looks up child views only when there is no recycled row; the Holder
            // stored as the tag lets reused rows skip findViewById.
            if (convertView == null) {
                // Get the layout inflater
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflate the layout
                rowView = inflater.inflate(R.layout.list_rptjual, parent, false);

                // View lookup cache
                TextView txtNota = (TextView) rowView.findViewById(R.id.txtNota);
                TextView txtTgl = (TextView) rowView.findViewById(R.id.txtTgl);
                TextView txtNama = (TextView) rowView.findViewById(R.id.txtNama);
                TextView txtHbeli = (TextView) rowView.findViewById(R.id.txtHbeli);
                TextView txtHjual = (TextView) rowView.findViewById(R.id.txtHjual);
                TextView txtQty = (TextView) rowView.findViewById(R.id.txtQty);
                TextView txtBruto = (TextView) rowView.findViewById(R.id.txtBruto);
                TextView txtNetto = (TextView) rowView.findViewById(R.id.txtNetto);
                TextView txtRabat = (TextView) rowView.findViewById(R.id.txtRabat);
                LinearLayout laySaldo = (LinearLayout) rowView.findViewById(R.id.laySaldo);
                LinearLayout layNota = (LinearLayout) rowView.findViewById(R.id.layNota);
                LinearLayout layNama = (LinearLayout) rowView.findViewById(R.id.layNama);
                LinearLayout layHarga = (LinearLayout) rowView.findViewById(R.id.layHarga);
                LinearLayout layTotal = (LinearLayout) rowView.findViewById(R.id.layTotal);

                // Cache view fields into the holder
                rowView.setTag(new Holder(txtNota, txtTgl, txtNama, txtHbeli, txtHjual, txtQty, txtBruto, txtNetto, txtRabat, laySaldo, layNota, layNama, layHarga, layTotal));

            }
            // A recycled row carries the Holder set when it was inflated above.
            Holder viewHolder = (Holder) rowView.getTag();
            // Fill data into the template view using the data object

            viewHolder.txtNota.setText(list.get(position).get("nota"));
            viewHolder.txtTgl.setText(list.get(position).get("tgl"));
            // For example, bara 123 and nama X show as "[123] - X".
            viewHolder.txtNama.setText("[" + list.get(position).get("bara") + "] - " + list.get(position).get("nama"));
            viewHolder.txtHbeli.setText("HB: " + list.get(position).get("hbeli"));
            viewHolder.txtHjual.setText("HJ: " + list.get(position).get("harga"));
            viewHolder.txtQty.setText("Q: " + list.get(position).get("qty"));
            viewHolder.txtBruto.setText("B: " + list.get(position).get("bruto"));
            viewHolder.txtNetto.setText("N: " + list.get(position).get("netto"));
            viewHolder.txtRabat.setText("R: " + list.get(position).get("rabat"));

            // Row maps with warna "0" get fourColor and all others get warna7, giving alternate
            // shading.
            if (list.get(position).get("warna").equals("0"))
                viewHolder.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));
            else
                viewHolder.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));

            // Both branches set visibility because rows are recycled across calls. The block below
            // runs last and keeps layHarga hidden for judul.
            if(list.get(position).get("grup").equals("judul")){
                viewHolder.layNota.setVisibility(View.GONE);
                viewHolder.layHarga.setVisibility(View.GONE);
            }else{
                viewHolder.layNota.setVisibility(View.VISIBLE);
                viewHolder.layHarga.setVisibility(View.VISIBLE);
            }

            // Trace for hari or bulan: layNota stays visible from the block above, while txtNota,
            // layNama and layHarga are hidden. For nota, every section shows. For judul, layNota
            // and layHarga are hidden and the name shows.
            if(list.get(position).get("grup").equals("hari") || list.get(position).get("grup").equals("bulan")){
                viewHolder.txtNota.setVisibility(View.GONE);
                viewHolder.layNama.setVisibility(View.GONE);
                viewHolder.layHarga.setVisibility(View.GONE);
            }else{
                viewHolder.txtNota.setVisibility(View.VISIBLE);
                viewHolder.layNama.setVisibility(View.VISIBLE);
                viewHolder.layHarga.setVisibility(list.get(position).get("grup").equals("judul") ? View.GONE : View.VISIBLE);
            }

            // The returned view, with its Holder tag, can come back later as convertView for
            // another position.
            return rowView;
        }
    }
}
