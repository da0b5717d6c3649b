/*
 * Shows a report of "pakai" transactions fetched from a server for a chosen date range and
 * grouping, listing each returned row and the bruto, netto and rabat totals. onCreate reads the
 * user details from the session, sets both date fields to today, wires the radio groups that set
 * satuan and waktu, the date pickers that fill the two fields and the txtCari tap, then loads
 * once. getData posts these values as form parameters to the session URL and, when success is "1",
 * turns each element of "hasil" into a string map. MyAdapter renders those maps, choosing which
 * blocks to show from each row's stored grup value.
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

public class RptPakaiActivity extends AppCompatActivity {
    /**
     * Shared by every getData call; its retry and timeout settings are applied once in onCreate.
     */
    AsyncHttpClient client;
    private ListView lv;
    String myJSON;
    private EditText edtBulan, edtBulan2;
    private TextView txtBruto, txtNetto, txtRabat, txtCari;
    /**
     * satuan and waktu are read each time getData builds its request, so a radio change only takes
     * effect on the next load; id_user, lokasi and level are copied from the session once in
     * onCreate.
     */
    String satuan, waktu, id_user, lokasi, level;
    RadioButton rbSatuan, rbWaktu;
    RadioGroup rgSatuan, rgWaktu;
    /**
     * bara and nama are replaced with fresh lists at the start of each getData and filled in
     * server order as rows are parsed.
     */
    private List<String> bara = new ArrayList<String>();
    private List<String> nama = new ArrayList<String>();
    SessionManager session;
    /**
     * One calendar serves both date pickers, so the date last picked in either field becomes the
     * starting date of the next dialog for both.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Holds the "hasil" array from the last response whose success was "1".
     */
    JSONArray hasil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_pakai);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // Allows at most one retry; the separate 30000 ms response timeout on the next line bounds
        // how long a single reply may take.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);
        lv = (ListView) findViewById(R.id.lv);
        edtBulan = (EditText) findViewById(R.id.edtBulan);
        edtBulan2 = (EditText) findViewById(R.id.edtBulan2);
        txtCari = (TextView) findViewById(R.id.txtCari);
        txtBruto = (TextView) findViewById(R.id.txtBruto);
        txtNetto = (TextView) findViewById(R.id.txtNetto);
        txtRabat = (TextView) findViewById(R.id.txtRabat);
        rgSatuan = (RadioGroup) findViewById(R.id.rgSatuan);
        rgWaktu = (RadioGroup) findViewById(R.id.rgWaktu);

        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        level = user.get("level");

        // Defaults used until a radio listener fires; those listeners run only when the checked
        // button changes.
        satuan = "nota";
        waktu = "hari";

        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale, since the text
        // is sent to the server as is.
        edtBulan.setText(new SimpleDateFormat("yyyy-MM-dd",
                Locale.US).format(new Date()));
        edtBulan2.setText(new SimpleDateFormat("yyyy-MM-dd",
                Locale.US).format(new Date()));

        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year,
                                  int month, int day) {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged;
                // picking month 0 formats as "-01-" in the text.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.US);
                // the picker's tag tells which date field opened it
                if ((int) datePicker.getTag() == 1)
                    edtBulan.setText(sdf.format(myCalendar.getTime()));
                else
                    edtBulan2.setText(sdf.format(myCalendar.getTime()));
            }
        };

        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check
                // state
                rbSatuan = (RadioButton) findViewById(checkedId);

                // Matches the button's visible label; a label other than these four leaves satuan
                // at its previous value.
                if (rbSatuan.getText().equals("Perjudul")) {
                    satuan = "judul";
                } else if (rbSatuan.getText().equals("Pernota")) {
                    satuan = "nota";
                } else if (rbSatuan.getText().equals("Perhari")) {
                    satuan = "hari";
                } else if (rbSatuan.getText().equals("Perbulan")) {
                    satuan = "bulan";
                }
            }
        });

        edtBulan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens at myCalendar's date, not at the date currently shown in the
                // field.
                DatePickerDialog dpDialog = new DatePickerDialog(
                        RptPakaiActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));
                // Tag 1 routes the chosen date to edtBulan in the shared listener; any other tag
                // goes to edtBulan2.
                dpDialog.getDatePicker().setTag(1);
                dpDialog.show();
            }
        });

        edtBulan2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dpDialog = new DatePickerDialog(
                        RptPakaiActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar
                        .get(Calendar.MONTH), myCalendar
                        .get(Calendar.DAY_OF_MONTH));
                dpDialog.getDatePicker().setTag(2);
                dpDialog.show();
            }
        });

        rgWaktu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check
                // state
                rbWaktu = (RadioButton) findViewById(checkedId);

                // Only these two labels change waktu; any other label keeps the previous value.
                if (rbWaktu.getText().equals("Harian")) {
                    waktu = "hari";
                } else if (rbWaktu.getText().equals("Bulanan")) {
                    waktu = "bulan";
                }
            }
        });

        txtCari.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // First load uses the defaults "nota" and "hari" and today as both start and end date.
        getData();

    }

    /**
     * Builds the request from the current field values and posts it asynchronously, so the method
     * returns before any data arrives; the response handler then replaces the list adapter and the
     * totals.
     */
    private void getData() {
        bara = new ArrayList<String>();
        nama = new ArrayList<String>();

        RequestParams params = new RequestParams();
        params.put("reqID", "rptTransaksi");
        params.put("scode", session.scode());
        params.put("lokasi", lokasi);
        params.put("grup", satuan);
        params.put("waktu", waktu);
        // "bulan" and "tgl1" both carry the start field's text; "tgl2" carries the end field's
        // text.
        params.put("bulan", edtBulan.getText().toString());
        params.put("tgl1", edtBulan.getText().toString());
        params.put("tgl2", edtBulan2.getText().toString());
        params.put("level", level);
        params.put("trans", "pakai");

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            // One progress dialog per request, shown in onStart and dismissed in the success
            // handler and in both failure overloads.
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(RptPakaiActivity.this,
                        "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {

                try {
                    myJSON = response.toString();
                    // alternating row colour flag
                    String warna = "0";
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // success is compared as a string; any other value shows the server's
                    // "message" in a toast, the totals keep their old text, and the list below
                    // still gets an adapter over an empty list, clearing the old rows.
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");

                        for (int i = 0; i < hasil.length(); i++) {
                            // getString throws when a key is missing, which jumps to the catch;
                            // the adapter is then not replaced, so the rows parsed so far are
                            // dropped and the old list stays.
                            JSONObject c = hasil.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // storing each json item in variable
                            bara.add(c.getString("bara"));
                            nama.add(c.getString("nama"));
                            map.put("nota", c.getString("nota"));
                            map.put("bara", c.getString("bara"));
                            map.put("nama", c.getString("nama"));
                            map.put("tgl", c.getString("tgl"));
                            map.put("qty", c.getString("qty"));
                            map.put("harga", c.getString("harga"));
                            map.put("hbeli", c.getString("hbeli"));

                            map.put("bruto",
                                    c.getString("bruto"));
                            map.put("netto",
                                    c.getString("netto"));
                            map.put("rabat",
                                    c.getString("rabat"));
                            // Each row records satuan as it stands when the response is processed,
                            // and getView reads it to pick the layout.
                            map.put("grup", satuan);
                            // warna flips after each row, so rows 0, 2, 4 get "0" and rows 1, 3 get
                            // "1".
                            map.put("warna", warna);
                            list.add(map);
                            if (warna.equals("0"))
                                warna = "1";
                            else
                                warna = "0";
                        }

                        // Totals come from top-level keys of the response, not from summing the
                        // rows.
                        txtBruto.setText("Rp. "
                                + response.getString("bruto"));
                        txtNetto.setText("Rp. "
                                + response.getString("netto"));
                        txtRabat.setText("Rp. "
                                + response.getString("rabat"));

                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }

                    // A new adapter is built on every response rather than updating the old one.
                    MyAdapter adapter = new MyAdapter(
                            RptPakaiActivity.this, list);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
                // Placed after the try/catch so the dialog closes whether parsing succeeded or
                // threw.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, JSONObject response) {
                // Called when the failure body parsed as JSON; shows a fixed connection message
                // and ignores the body.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Koneksi Internet Terputus..", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseBody, Throwable error) {
                // Called when the body is not JSON; the toast shows the raw body text followed by
                // the parse notice.
                super.onFailure(statusCode, headers, responseBody, error);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), responseBody + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Renders each map with the list_rptjual layout; it keeps its own reference to the same list
     * it hands to the base class.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {

        // declaring our ArrayList of items
        private ArrayList<HashMap<String, String>> list;
        private Context mContext;

        public MyAdapter(Context context,
                         ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_rptjual, list);
            this.mContext = context;

            this.list = list;
        }

        /*
         * we are overriding the getView method here - this is what defines how each
         * list item will look.
        */
        public View getView(final int position, View convertView, ViewGroup parent) {

            // first check to see if the view is null. if so, we have to inflate it.
            // to inflate it basically means to render, or show, the view.
            View row = convertView;
            Holder holder;
            // Inflation and the fourteen findViewById lookups happen only for a new row view; a
            // recycled view gets its cached Holder back from the tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(R.layout.list_rptjual, parent, false);

                TextView txtNota = (TextView) row.findViewById(R.id.txtNota);
                TextView txtTgl = (TextView) row.findViewById(R.id.txtTgl);
                TextView txtNama = (TextView) row.findViewById(R.id.txtNama);
                TextView txtHbeli = (TextView) row.findViewById(R.id.txtHbeli);
                TextView txtHjual = (TextView) row.findViewById(R.id.txtHjual);
                TextView txtQty = (TextView) row.findViewById(R.id.txtQty);
                TextView txtBruto = (TextView) row.findViewById(R.id.txtBruto);
                TextView txtNetto = (TextView) row.findViewById(R.id.txtNetto);
                TextView txtRabat = (TextView) row.findViewById(R.id.txtRabat);
                LinearLayout laySaldo = (LinearLayout) row.findViewById(R.id.laySaldo);
                LinearLayout layNota = (LinearLayout) row.findViewById(R.id.layNota);
                LinearLayout layNama = (LinearLayout) row.findViewById(R.id.layNama);
                LinearLayout layHarga = (LinearLayout) row.findViewById(R.id.layHarga);
                LinearLayout layTotal = (LinearLayout) row.findViewById(R.id.layTotal);

                holder = new Holder(txtNota, txtTgl, txtNama, txtHbeli, txtHjual, txtQty, txtBruto, txtNetto, txtRabat, laySaldo, layNota, layNama, layHarga, layTotal);
                row.setTag(holder);
            } else {
                holder = (Holder) row.getTag();
            }
            holder.txtNota.setText(list.get(position).get("nota"));
            holder.txtTgl.setText(list.get(position).get("tgl"));
            // Example: bara "A1" and nama "Buku" display as "[A1] - Buku".
            holder.txtNama.setText("[" + list.get(position).get("bara") + "] - " + list.get(position).get("nama"));
            holder.txtHbeli.setText("HB: " + list.get(position).get("hbeli"));
            holder.txtHjual.setText("HJ: " + list.get(position).get("harga"));
            holder.txtQty.setText("Q: " + list.get(position).get("qty"));
            holder.txtBruto.setText("B: " + list.get(position).get("bruto"));
            holder.txtNetto.setText("N: " + list.get(position).get("netto"));
            holder.txtRabat.setText("R: " + list.get(position).get("rabat"));

            // Rows flagged "0" get fourColor and all others warna7, giving the alternating
            // stripes.
            if (list.get(position).get("warna").equals("0")) {
                holder.laySaldo.setBackgroundColor(getResources()
                        .getColor(R.color.fourColor));
            } else {
                holder.laySaldo.setBackgroundColor(getResources()
                        .getColor(R.color.warna7));
            }

            // Both branches set visibility explicitly because a recycled row keeps whatever
            // visibility its previous item left.
            if (list.get(position).get("grup").equals("judul")) {
                holder.layNota.setVisibility(View.GONE);
                holder.layHarga.setVisibility(View.GONE);
            } else {
                holder.layNota.setVisibility(View.VISIBLE);
                holder.layHarga.setVisibility(View.VISIBLE);
            }

            // Runs after the judul check, so layHarga's final visibility is decided here, hidden for
            // judul. Day and month grouping hide the nota text, the name block and the price block.
            if (list.get(position).get("grup").equals("hari")
                    || list.get(position).get("grup").equals("bulan")) {
                // For hari and bulan, layNota stays VISIBLE from the check above, and only txtNota
                // is hidden here.
                holder.txtNota.setVisibility(View.GONE);
                holder.layNama.setVisibility(View.GONE);
                holder.layHarga.setVisibility(View.GONE);
            } else {
                holder.txtNota.setVisibility(View.VISIBLE);
                holder.layNama.setVisibility(View.VISIBLE);
                // Repeats the judul test so this else branch does not undo the hiding of layHarga
                // for judul rows; for nota rows every block ends up visible.
                holder.layHarga.setVisibility(list.get(position).get("grup").equals("judul") ? View.GONE : View.VISIBLE);
            }

            return row;
        }

        /**
         * Caches one row's view references so rebinding a recycled row needs no lookups; each
         * field is set once in the constructor.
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

            /**
             * Stores the arguments in order; the call that builds it must pass the views in this
             * same order, since several share a type.
             */
            private Holder(TextView txtNota, TextView txtTgl, TextView txtNama, TextView txtHbeli, TextView txtHjual,
                           TextView txtQty, TextView txtBruto, TextView txtNetto, TextView txtRabat,
                           LinearLayout laySaldo, LinearLayout layNota, LinearLayout layNama, LinearLayout layHarga, LinearLayout layTotal) {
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
