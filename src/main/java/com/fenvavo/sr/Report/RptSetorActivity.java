/*
 * Shows a report that the server returns for request rptTransaksi with trans setor, limited to the
 * session's location and filtered by a date range and a grouping per nota, per day or per month.
 * onCreate reads the user details from SessionManager and fills the two date fields with the first
 * of the current month and today. It then wires the date pickers and the grouping radio buttons
 * and calls getData once; tapping txtCari calls getData again. getData posts the filters, turns
 * the JSON hasil array into row maps and three total labels, and hands the rows to MyAdapter.
 * Listeners write satuan and myCalendar, which getData and the pickers read later.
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RptSetorActivity extends AppCompatActivity {

    /**
     * Configured once in onCreate and reused for every getData call.
     */
    AsyncHttpClient client;
    SessionManager session;
    String id_user, level, lokasi, myJSON;
    RadioGroup rgSatuan, rgWaktu;
    RadioButton rbSatuan, rbWaktu;
    String satuan, waktu;
    private ListView lv;
    private TextView txtCari, txtBruto, txtNetto, txtRabat;
    private EditText edtBulan, edtBulan2;

    /**
     * Shared by both date pickers, so each picker opens at the date last picked in either field,
     * not at the text its own field shows; onDateSet overwrites it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Holds the hasil array from the last successful reply and is replaced on each load.
     */
    JSONArray hasil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_setor);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // One retry per request with 13000 ms between attempts; setResponseTimeout waits up to
        // 30000 ms for a reply.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);

        lv = findViewById(R.id.lv);
        edtBulan = findViewById(R.id.edtBulan);
        edtBulan2 = findViewById(R.id.edtBulan2);
        txtCari = findViewById(R.id.txtCari);
        txtBruto = findViewById(R.id.txtBruto);
        txtNetto = findViewById(R.id.txtNetto);
        txtRabat = findViewById(R.id.txtRabat);
        rgSatuan = findViewById(R.id.rgSatuan);
        rgWaktu = findViewById(R.id.rgWaktu);

        // Session values are read once here; getData sends these copies on every request.
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        level = user.get("level");
        // Defaults for the first request are per-nota grouping and waktu hari; waktu is not
        // reassigned anywhere in this class, so every request sends hari.
        satuan = "nota";
        waktu = "hari";

        // The day part of the pattern is the literal 01, so the start field always holds the first
        // of the current month; Locale.US keeps the digits Western whatever the device locale.
        SimpleDateFormat sdfTgl = new SimpleDateFormat("yyyy-MM-01", Locale.US);
        edtBulan.setText(sdfTgl.format(new Date()));
        // The end field holds today's date in the same yyyy-MM-dd form as the picker writes.
        sdfTgl = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        edtBulan2.setText(sdfTgl.format(new Date()));

        // One listener serves both pickers: it stores the picked day in myCalendar, then writes it
        // to the field chosen by the picker's tag.
        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                // the picker's tag tells which date field opened it
                if((Integer)view.getTag() == 1){
                    edtBulan.setText(sdf.format(myCalendar.getTime()));
                }else{
                    // Tag 2, set by edtBulan2's listener, lands here, as would any tag other than
                    // 1.
                    edtBulan2.setText(sdf.format(myCalendar.getTime()));
                }
            }
        };

        // Maps the checked button's label to the grup value that getData sends; a label other than
        // the three leaves satuan unchanged, and the change only takes effect at the next getData.
        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rbSatuan = (RadioButton) findViewById(checkedId);
                if(rbSatuan.getText().equals("Pernota")){
                    satuan = "nota";
                }else
                if(rbSatuan.getText().equals("Perhari")){
                    satuan = "hari";
                }else
                if(rbSatuan.getText().equals("Perbulan")){
                    satuan = "bulan";
                }
            }
        });

        edtBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(RptSetorActivity.this,
                        tgl,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                );
                // Tag 1 makes onDateSet write the start field.
                dpd.getDatePicker().setTag(1);
                dpd.show();
            }
        });

        edtBulan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(RptSetorActivity.this,
                        tgl,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                );
                // Tag 2 makes onDateSet write the end field.
                dpd.getDatePicker().setTag(2);
                dpd.show();
            }
        });

        txtCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // Loads the report once with the default filters as the screen opens.
        getData();
    }

    /**
     * Reads satuan, waktu and both date fields at call time, so each request carries the choices
     * made before txtCari was tapped.
     */
    private void getData() {
        RequestParams rp = new RequestParams();
        rp.put("reqID", "rptTransaksi");
        rp.put("scode", session.scode());
        rp.put("lokasi", lokasi);
        rp.put("grup", satuan);
        rp.put("waktu", waktu);
        // bulan and tgl1 both carry the start field's text; tgl2 carries the end field's text.
        rp.put("bulan", edtBulan.getText().toString());
        rp.put("tgl1", edtBulan.getText().toString());
        rp.put("tgl2", edtBulan2.getText().toString());
        rp.put("level", level);
        rp.put("trans", "setor");
        client.post(session.url(), rp, new JsonHttpResponseHandler() {
            // Created in onStart and dismissed in onSuccess and in both onFailure overloads.
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(RptSetorActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // success is compared as the string 1; any other value shows the server's
                    // message and leaves list empty.
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");
                        // Alternates per row: row 0 gets 0, row 1 gets 1, row 2 gets 0 again;
                        // MyAdapter turns these into two background colours.
                        String warna = "0";
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject c = hasil.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("nota", c.getString("nota"));
                            map.put("bara", c.getString("bara"));
                            map.put("nama", c.getString("nama"));
                            map.put("tgl", c.getString("tgl"));
                            map.put("qty", c.getString("qty"));
                            map.put("harga", c.getString("harga"));
                            map.put("hbeli", c.getString("hbeli"));
                            map.put("bruto", c.getString("bruto"));
                            map.put("netto", c.getString("netto"));
                            map.put("rabat", c.getString("rabat"));
                            // satuan is read when the reply arrives, so MyAdapter shows or hides
                            // the nota text by the grouping selected at that moment.
                            map.put("grup", satuan);
                            map.put("warna", warna);
                            list.add(map);
                            // alternate the row colour
                            if(warna.equals("0")){
                                warna = "1";
                            }else{
                                warna = "0";
                            }
                        }
                        // Totals come from the top level of the response, not from summing rows; a
                        // refusal skips this, so the previous totals stay on screen.
                        txtBruto.setText("Rp. "+response.getString("bruto"));
                        txtNetto.setText("Rp. "+response.getString("netto"));
                        txtRabat.setText("Rp. "+response.getString("rabat"));
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both branches, so a refusal replaces the old rows with an empty
                    // list; an exception thrown earlier skips this and keeps the old rows.
                    final MyAdapter adapter = new MyAdapter(RptSetorActivity.this, list);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A missing key or parse error lands here; the dialog is still dismissed
                    // below.
                    Log.e("error", e.getMessage());
                }
                dialog.dismiss();
            }

            // Called with a JSON error body, or with null when no body arrived; shows a fixed
            // connection message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            // Called when the body is text that is not a JSON object; the raw text is shown in the
            // toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                super.onFailure(statusCode, headers, response, t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), response + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds each row map to a list_rptjual row, reusing recycled views through Holder.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context mContext;
        /**
         * Replaced by the constructor argument; the same list is passed to ArrayAdapter, which
         * uses it for the row count.
         */
        private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_rptjual, list);
            mContext = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            Holder holder;
            // Inflates and looks up child views only for a new row; a recycled row already carries
            // its Holder in the tag.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.list_rptjual, parent, false);

                TextView txtNota = v.findViewById(R.id.txtNota);
                TextView txtTgl = v.findViewById(R.id.txtTgl);
                TextView txtNama = v.findViewById(R.id.txtNama);
                TextView txtHbeli = v.findViewById(R.id.txtHbeli);
                TextView txtHjual = v.findViewById(R.id.txtHjual);
                TextView txtQty = v.findViewById(R.id.txtQty);
                TextView txtBruto = v.findViewById(R.id.txtBruto);
                TextView txtNetto = v.findViewById(R.id.txtNetto);
                TextView txtRabat = v.findViewById(R.id.txtRabat);
                LinearLayout laySaldo = v.findViewById(R.id.laySaldo);
                LinearLayout layNota = v.findViewById(R.id.layNota);
                LinearLayout layNama = v.findViewById(R.id.layNama);
                LinearLayout layHarga = v.findViewById(R.id.layHarga);
                LinearLayout layTotal = v.findViewById(R.id.layTotal);

                v.setTag(holder = new Holder(txtNota, txtTgl, txtNama, txtHbeli, txtHjual, txtQty, txtBruto, txtNetto, txtRabat, laySaldo, layNota, layNama, layHarga, layTotal));
            }
            holder = (Holder) v.getTag();
            holder.txtNota.setText(list.get(position).get("nota"));
            holder.txtTgl.setText(list.get(position).get("tgl"));
            // Re:, St: and L/K: label the bruto, netto and rabat values.
            holder.txtBruto.setText("Re: "+list.get(position).get("bruto"));
            holder.txtNetto.setText("St: "+list.get(position).get("netto"));
            holder.txtRabat.setText("L/K: "+list.get(position).get("rabat"));
            // Name and price blocks are hidden on every bind for this report.
            holder.layNama.setVisibility(View.GONE);
            holder.layHarga.setVisibility(View.GONE);

            // Both branches set a colour, so a recycled row never keeps the colour of its previous
            // position.
            if(list.get(position).get("warna").equals("0")){
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));
            }else{
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));
            }

            // Per-day and per-month rows hide the nota text and per-nota rows show it; both
            // branches are needed because views are recycled.
            if (list.get(position).get("grup").equals("hari") || list.get(position).get("grup").equals("bulan")){
                holder.txtNota.setVisibility(View.GONE);
            }else {
                holder.txtNota.setVisibility(View.VISIBLE);
            }

            return v;
        }

        /**
         * Caches one row's child views so getView does not search the layout on each bind.
         */
        private class Holder {
            public final TextView txtNota, txtTgl, txtNama, txtHbeli, txtHjual, txtQty, txtBruto, txtNetto, txtRabat;
            public final LinearLayout laySaldo, layNota, layNama, layHarga, layTotal;

            private Holder(final TextView txtNota, final TextView txtTgl, final TextView txtNama, final TextView txtHbeli, final TextView txtHjual, final TextView txtQty, final TextView txtBruto, final TextView txtNetto, final TextView txtRabat, final LinearLayout laySaldo, final LinearLayout layNota, final LinearLayout layNama, final LinearLayout layHarga, final  LinearLayout layTotal) {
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
    }
}
