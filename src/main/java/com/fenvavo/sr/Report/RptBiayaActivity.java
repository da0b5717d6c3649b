/*
 * Shows a cost ("biaya") transaction report fetched from the server in the session. On creation it
 * reads the user's location and level from the session, sets the date range from the first of the
 * current month to today, and loads data at once. Each search posts the grouping, the date range
 * and fixed report keys to the session URL. The JSON reply becomes a list of string maps, which
 * the inner adapter binds to recycled rows. The fields satuan and waktu carry the chosen options
 * into each request, and one Calendar backs both date pickers.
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

public class RptBiayaActivity extends AppCompatActivity {

    /**
     * satuan is sent as "grup" and also copied into every row map, where the adapter uses it to
     * decide row layout; the code here only assigns "nota", "hari" or "bulan".
     */
    String id_user, lokasi, level, satuan, waktu;
    String myJSON;
    /**
     * Shared by both date pickers, so each picker opens on the last date picked in either field,
     * starting from the current date.
     */
    Calendar myCalendar = Calendar.getInstance();

    AsyncHttpClient client;
    SessionManager session;
    /**
     * Holds the result array of the most recent successful response.
     */
    JSONArray hasil = null;

    private ListView lv;
    private EditText edtBulan, edtBulan2;
    private TextView txtCari, txtBruto, txtNetto;
    RadioButton rbSatuan, rbWaktu;
    RadioGroup rgSatuan, rgWaktu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_biaya);
        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // Allows one retry, and the response timeout is 30000 ms (30 s).
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);

        lv = findViewById(R.id.lv);
        edtBulan =  findViewById(R.id.edtBulan);
        edtBulan2 =  findViewById(R.id.edtBulan2);
        txtCari =  findViewById(R.id.txtCari);
        txtBruto =  findViewById(R.id.txtBruto);
        txtNetto =  findViewById(R.id.txtNetto);

        rgSatuan = findViewById(R.id.rgSatuan);
        rgWaktu = findViewById(R.id.rgWaktu);

        final HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        level = user.get("level");

        // These defaults match the per-note grouping and daily period before the user picks
        // anything.
        satuan = "nota";
        waktu = "hari";
        // The day part of the pattern is the literal 01, so the start field always shows the first
        // of the current month. The end field below shows today's full date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-01", Locale.US);
        edtBulan.setText(sdf.format(new Date()));
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        edtBulan2.setText(sdf.format(new Date()));

        // One listener serves both fields. monthOfYear is zero-based like Calendar.MONTH, so it is
        // stored without adjustment.
        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The tag is set on the picker before it is shown: 1 fills the start field and 2
                // fills the end field.
                if ((int) view.getTag() == 1)
                    edtBulan.setText(sdf.format(myCalendar.getTime()));
                else
                    edtBulan2.setText(sdf.format(myCalendar.getTime()));
            }
        };

        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The grouping is chosen by the checked button's label. A label other than these
                // three leaves satuan unchanged, and the new value is only sent on the next
                // search.
                rbSatuan = findViewById(checkedId);
                if(rbSatuan.getText().equals("Pernota"))
                    satuan="nota";
                else if(rbSatuan.getText().equals("Perhari"))
                    satuan="hari";
                else if(rbSatuan.getText().equals("Perbulan"))
                    satuan="bulan";
            }
        });

        edtBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar rather than on the field's text, so on first use
                // it shows today even for the start field.
                DatePickerDialog dd =  new DatePickerDialog(RptBiayaActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dd.getDatePicker().setTag(1);
                dd.show();
            }
        });

        edtBulan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dd =  new DatePickerDialog(RptBiayaActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dd.getDatePicker().setTag(2);
                dd.show();
            }
        });

        txtCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // Loads the report once on open, using the default grouping and the month-to-date range.
        getData();
    }

    /**
     * Reads the current field values on every call, so the latest edits are sent without any
     * separate state.
     */
    private void getData(){
        RequestParams params = new RequestParams();
        params.put("reqID", "rptTransaksi");
        params.put("scode", session.scode());
        params.put("lokasi", lokasi);
        params.put("grup", satuan);
        params.put("waktu", waktu);
        // The start date is sent twice, as "bulan" and as "tgl1".
        params.put("bulan", edtBulan.getText().toString());
        params.put("tgl1", edtBulan.getText().toString());
        params.put("tgl2", edtBulan2.getText().toString());
        params.put("level", level);
        params.put("trans", "biaya");

        // loopj delivers callbacks to the looper of the calling thread, here the UI thread, so
        // views are updated directly in the handler.
        client.post(session.url(), params, new JsonHttpResponseHandler(){
            // The dialog is created in onStart and dismissed on each completion path below.
            Dialog dialog;
            @Override
            public void onStart(){
                dialog = ProgressDialog.show(RptBiayaActivity.this, "Mengambil Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                    // The flag alternates per row for striping: rows 0, 2 and 4 get "0", and rows
                    // 1, 3 and 5 get "1".
                    String flag = "0";
                    // A "success" value other than "1" shows the server message and leaves the
                    // list empty. The bruto and netto totals keep their previous text.
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject c = hasil.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();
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
                            map.put("remark", c.getString("remark"));
                            // satuan is read when the reply arrives, not when the request was
                            // sent. A grouping change made while the request is pending therefore
                            // shapes the rows.
                            map.put("grup", satuan);
                            map.put("warna", flag);
                            list.add(map);

                            if(flag.equals("0")) flag="1";
                            else flag="0";
                        }
                        // The totals come from top-level fields of the response, not from summing
                        // the rows.
                        txtBruto.setText("Rp. "+response.getString("bruto"));
                        txtNetto.setText("Rp. "+response.getString("netto"));
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    // The adapter is set even when the list is empty, which clears rows from any
                    // earlier search.
                    MyAdapter adapter = new MyAdapter(RptBiayaActivity.this, list);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
                // Placed after the catch so the progress dialog closes even when parsing fails.
                dialog.dismiss();
            }

            // Covers failures that arrive with a JSON body or with none. The same connection
            // message is shown whatever the status code.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject object) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        res+" - Response cannot be parsed as JSON data",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps its own reference to the row list for lookups by position.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String,String>> {
        private Context mContext;
        private ArrayList<HashMap<String, String>> list;

        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_rptjual, list);
            this.mContext = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already carries its Holder in the tag, so view lookups happen only
            // when a row is first inflated.
            View row = convertView;
            final Holder holder;
            if (row == null) {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                row = mInflater.inflate(R.layout.list_rptjual, parent, false);
                holder = new Holder(row.findViewById(R.id.txtNota),
                        row.findViewById(R.id.txtTgl),
                        row.findViewById(R.id.txtNama),
                        row.findViewById(R.id.txtHbeli),
                        row.findViewById(R.id.txtHjual),
                        row.findViewById(R.id.txtQty),
                        row.findViewById(R.id.txtBruto),
                        row.findViewById(R.id.txtNetto),
                        row.findViewById(R.id.txtRabat),
                        row.findViewById(R.id.laySaldo),
                        row.findViewById(R.id.layNota),
                        row.findViewById(R.id.layNama),
                        row.findViewById(R.id.layHarga),
                        row.findViewById(R.id.layTotal)
                );
                row.setTag(holder);
            } else {
                holder = (Holder) row.getTag();
            }

            // Not every view shows its own key: the name view shows "remark", and the rabat view
            // shows the netto value labelled "Keluar".
            holder.textNota.setText(list.get(position).get("nota"));
            holder.textTgl.setText(list.get(position).get("tgl"));
            holder.textNama.setText(list.get(position).get("remark"));
            holder.textBruto.setText("Masuk: "+list.get(position).get("bruto"));
            holder.textRabat.setText("Keluar: "+list.get(position).get("netto"));

            // These are hidden on every bind, which also covers recycled rows.
            holder.textNetto.setVisibility(View.GONE);
            holder.layHarga.setVisibility(View.GONE);

            // A "warna" value of "0" gives fourColor and any other value gives warna7, so rows
            // alternate in colour.
            if(list.get(position).get("warna").equals("0"))
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));
            else
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));

            // For daily or monthly grouping the note number and name area are hidden. The else
            // branch shows them again explicitly, because a recycled row may have been hidden by
            // an earlier bind.
            if(list.get(position).get("grup").equals("hari") || list.get(position).get("grup").equals("bulan")){
                holder.textNota.setVisibility(View.GONE); holder.layNama.setVisibility(View.GONE);
            }
            else{
                holder.textNota.setVisibility(View.VISIBLE); holder.layNama.setVisibility(View.VISIBLE);
            }

            return row;
        }

        /**
         * Caches the row's views so that getView only sets values on them.
         */
        private class Holder{
            public final TextView textNota, textTgl, textNama, textHbeli, textHjual, textQty;
            public final TextView textBruto, textNetto, textRabat;
            public final LinearLayout laySaldo, layNota, layNama, layHarga, layTotal;

            private Holder(TextView txtNota, TextView txtTgl, TextView txtNama, TextView txtHbeli, TextView txtHjual,
                           TextView txtQty, TextView txtBruto, TextView txtNetto, TextView txtRabat, LinearLayout laySaldo,
                           LinearLayout layNota, LinearLayout layNama, LinearLayout layHarga, LinearLayout layTotal) {
                textNota = txtNota;
                textTgl = txtTgl;
                textNama = txtNama;
                textHbeli = txtHbeli;
                textHjual = txtHjual;
                textQty = txtQty;
                textBruto = txtBruto;
                textNetto = txtNetto;
                textRabat = txtRabat;
                this.laySaldo = laySaldo;
                this.layNota = layNota;
                this.layNama = layNama;
                this.layHarga = layHarga;
                this.layTotal = layTotal;
            }
        }
    }

}
