/*
 * Fetches a profit report for a date range from the session's server URL and shows one row per day
 * or per month, plus totals for the whole range. onCreate reads the location and level from the
 * session and fills the two date fields. It then wires the date pickers, the unit radio group and
 * the search button, and makes one first request. getData posts the current field values and the
 * unit in satuan. On success it fills the total views and hands a list of row maps to MyAdapter
 * for rendering. satuan is shared state: the radio listener writes it, while getData and the row
 * building read it.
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

public class RptLabaActivity extends AppCompatActivity {

    /**
     * Configured once in onCreate and reused for every getData call.
     */
    AsyncHttpClient client;
    private ListView lv;
    /**
     * Start and end of the range as yyyy-MM-dd text, sent verbatim as tgl1 and tgl2.
     */
    private EditText edtBulan, edtBulan2;
    private TextView txtCari, txtBruto, txtNetto, txtRabat, txtPakai, txtMasuk, txtKeluar, txtLaba, txtTotal;
    RadioButton rbSatuan;
    RadioGroup rgSatuan;
    /**
     * Shared by both date pickers, so either picker opens at the last date chosen in either field,
     * not at that field's own text.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * satuan is the grouping unit, "hari" or "bulan", sent as grup and copied into every row map;
     * lokasi and level are read from the session once, in onCreate.
     */
    String myJSON, lokasi, id_user, satuan, level;
    JSONArray hasil = null;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_laba);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // At most one retry, with 13000 ms between retries as loopj defines the second argument.
        client.setMaxRetriesAndTimeout(1, 13000);
        // Waiting for the server's answer may take up to 30000 ms before the request fails.
        client.setResponseTimeout(30000);

        lv = (ListView)findViewById(R.id.lv);
        edtBulan = (EditText)findViewById(R.id.edtBulan);
        edtBulan2 = (EditText)findViewById(R.id.edtBulan2);
        txtCari = (TextView)findViewById(R.id.txtCari);
        txtBruto = (TextView)findViewById(R.id.txtBruto);
        txtNetto = (TextView)findViewById(R.id.txtNetto);
        txtRabat = (TextView)findViewById(R.id.txtRabat);
        txtPakai = (TextView)findViewById(R.id.txtPakai);
        txtMasuk = (TextView)findViewById(R.id.txtMasuk);
        txtKeluar = (TextView)findViewById(R.id.txtKeluar);
        txtLaba = (TextView)findViewById(R.id.txtLaba);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        rgSatuan = (RadioGroup)findViewById(R.id.rgSatuan);

        // These values are read only here, so a session change after the activity is created does
        // not reach later requests.
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        level = user.get("level");
        // Default unit; the radio listener only fires on a change, so the first request always
        // asks for daily grouping.
        satuan = "hari";

        // The literal 01 in the pattern sets the start to the first day of the current month; the
        // end below is today, so the first load covers month-to-date.
        edtBulan.setText(new SimpleDateFormat("yyyy-MM-01", Locale.US).format(new Date()));
        edtBulan2.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // One listener serves both pickers; it picks its target field by the tag set on the
        // DatePicker before show, 1 for the start field and anything else for the end field.
        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, like Calendar.MONTH, so no offset is needed.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                // Unboxing the tag needs every picker using this listener to have an Integer tag,
                // or it throws.
                if((Integer) view.getTag() == 1){
                    edtBulan.setText(sdf.format(myCalendar.getTime()));
                }
                else{
                    edtBulan2.setText(sdf.format(myCalendar.getTime()));
                }
            }
        };

        // Maps the checked button's label to the unit string; a label other than these two leaves
        // satuan unchanged. A change does not refetch: it applies on the next search tap.
        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rbSatuan = (RadioButton) findViewById(checkedId);
                if(rbSatuan.getText().equals("Perhari")){
                    satuan = "hari";
                }
                else if(rbSatuan.getText().equals("Perbulan")){
                    satuan = "bulan";
                }
            }
        });

        edtBulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at myCalendar's date, which starts as today.
                DatePickerDialog datePickerDialog = new DatePickerDialog(RptLabaActivity.this, tgl, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setTag(1);
                datePickerDialog.show();
            }
        });

        edtBulan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(RptLabaActivity.this, tgl, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Tag 2 routes the chosen date to the end field.
                datePickerDialog.getDatePicker().setTag(2);
                datePickerDialog.show();
            }
        });

        // Search button: refetches with whatever the fields and unit hold now.
        txtCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // Initial load with the default range and unit.
        getData();
    }

    /**
     * Posts the report request and, in the async callbacks, refreshes the totals and the list.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        // reqID names the server operation; scode and the URL come from the session.
        params.put("reqID", "rptLaba");
        params.put("scode", session.scode());
        params.put("lokasi",lokasi);
        params.put("grup",satuan);
        // The field text is sent as-is, with no check that the start date precedes the end date.
        params.put("tgl1", edtBulan.getText().toString());
        params.put("tgl2", edtBulan2.getText().toString());
        params.put("level", level);

        // loopj delivers these callbacks on the thread that made the call, here the UI thread, so
        // the handlers update views directly.
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            // Shown in onStart and dismissed on the success path and on both failure paths.
            Dialog progressDialog;
            @Override
            public void onStart() { progressDialog = ProgressDialog.show(RptLabaActivity.this, "Mengambil Data", "Loading.."); }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    // Stays empty when success isn't "1", so the new adapter below then clears the
                    // list.
                    final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // Compared as a string; getString also turns a numeric 1 into "1".
                    if(response.getString("success").equals("1")){
                        hasil = response.getJSONArray("hasil");
                        // warna alternates between "0" and "1" for each row so the adapter can stripe
                        // rows. Row 0 gets "0", row 1 gets "1", row 2 gets "0", and so on.
                        String warna = "0";
                        for (int a = 0; a < hasil.length(); a++) {
                            // getString throws if any row lacks a key, which skips the rest of the
                            // block, including the totals and the adapter, so the screen keeps its
                            // previous data.
                            JSONObject c = hasil.getJSONObject(a);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("tgl", c.getString("tgl"));
                            map.put("bruto", c.getString("bruto"));
                            map.put("netto", c.getString("netto"));
                            map.put("rabat", c.getString("rabat"));
                            map.put("masuk", c.getString("masuk"));
                            map.put("keluar", c.getString("keluar"));
                            map.put("pakai", c.getString("pakai"));
                            map.put("laba_net", c.getString("laba_net"));
                            map.put("laba",c.getString("laba"));
                            // The unit at the time the response arrives, not at the time of the
                            // request, is copied into each row.
                            map.put("grup",satuan);
                            map.put("warna",warna);
                            list.add(map);
                            if(warna.equals("0")){
                                warna = "1";
                            }
                            else{
                                warna = "0";
                            }
                        }
                        // Totals come from top-level keys of the response; txtTotal shows "uang".
                        txtBruto.setText(response.getString("bruto"));
                        txtNetto.setText(response.getString("netto"));
                        txtRabat.setText(response.getString("rabat"));
                        txtPakai.setText(response.getString("pakai"));
                        txtMasuk.setText(response.getString("masuk"));
                        txtKeluar.setText(response.getString("keluar"));
                        txtLaba.setText(response.getString("laba"));
                        txtTotal.setText(response.getString("uang"));

                    } else {
                        // The server's message is shown when success isn't "1".
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    // A new adapter is built for each response instead of updating the old one.
                    MyAdapter adapter = new MyAdapter(RptLabaActivity.this, list);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Parse errors are only logged.
                    Log.e("error",e.getMessage());
                }
                // Placed after the try so the dialog closes even when parsing failed.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String jsonResponse, Throwable e) {
                super.onFailure(statusCode, headers, jsonResponse, e);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), jsonResponse + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders report rows into the list_rptjual row layout; several views there show values other
     * than their ids suggest, as mapped in getView.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_rptjual, list);
            mContext = context;
            this.list = list;
        }

        /**
         * Caches the row's view lookups so recycled rows skip findViewById.
         */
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

            private Holder(TextView txtNota, TextView txtTgl, TextView txtNama, TextView txtHbeli, TextView txtHjual, TextView txtQty, TextView txtBruto, TextView txtNetto, TextView txtRabat,  LinearLayout laySaldo, LinearLayout layNota, LinearLayout layNama, LinearLayout layHarga, LinearLayout layTotal)
            {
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

        private Context mContext;
        private ArrayList<HashMap<String, String>> list;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // ListView passes a recycled row when one is available; lookups run only for a newly
            // inflated row, and the holder is stored in its tag.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                rowView = inflater.inflate(R.layout.list_rptjual, parent, false);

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
                Holder viewHolder = new Holder(txtNota,txtTgl,txtNama,txtHbeli,txtHjual,txtQty,txtBruto,txtNetto,txtRabat,laySaldo,layNota,layNama,layHarga,layTotal);
                rowView.setTag(viewHolder);
            }

            // Every field is set on each call because a recycled row still shows the previous
            // row's values.
            Holder holder = (Holder) rowView.getTag();
            // txtNama holds gross and net profit, as "Lb : laba / NET : laba_net".
            holder.txtNama.setText("Lb : "+list.get(position).get("laba")+" / NET : "+list.get(position).get("laba_net"));
            holder.txtTgl.setText(list.get(position).get("tgl"));
            // Prefix letters match keys: B bruto, N netto, R rabat, M masuk, P pakai, K keluar.
            holder.txtHbeli.setText("B: "+list.get(position).get("bruto"));
            holder.txtHjual.setText("N: "+list.get(position).get("netto"));
            holder.txtQty.setText("R: "+list.get(position).get("rabat"));
            holder.txtBruto.setText("M: "+list.get(position).get("masuk"));
            holder.txtNetto.setText("P: "+list.get(position).get("pakai"));
            holder.txtRabat.setText("K: "+list.get(position).get("keluar"));
            // A stored "0" gives fourColor and "1" gives warna7, so consecutive rows alternate.
            if(list.get(position).get("warna").equals("0")){
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));
            }
            else{
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));
            }
            // satuan is only ever set to "hari" or "bulan" in this class, so this branch keeps txtNota
            // hidden for every row this activity builds.
            if(list.get(position).get("grup").equals("hari") || list.get(position).get("grup").equals("bulan")){
                holder.txtNota.setVisibility(View.GONE);
            }
            else{
                holder.txtNota.setVisibility(View.VISIBLE);
            }
            return rowView;
        }
    }
}
