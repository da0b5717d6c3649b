/*
 * Shows a sales report built from a server query. On open, and whenever the search text is tapped,
 * it posts the chosen grouping, the two dates from the date fields and the session's location and
 * level to the session's server URL. It then fills the list and the three total fields from the
 * JSON reply. Radio buttons set the grouping kept in satuan, and both date fields open a picker
 * that writes back to whichever field opened it. Each response row becomes a string map that
 * MyAdapter turns into a list row, hiding parts of the row according to the grouping stored in
 * that map.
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

public class RptJualActivity extends AppCompatActivity {
    private ListView lv;
    private TextView txtCari, txtBruto, txtNetto, txtRabat;
    RadioGroup rgSatuan, rgWaktu;
    RadioButton rbSatuan, rbWaktu;
    String satuan, waktu;
    SessionManager session;
    private EditText edtBulan, edtBulan2;
    /**
     * Barcodes and names of the rows from the latest fetch, in response order; getData replaces
     * both lists with new empty ones before each request, so rows never pile up across fetches.
     */
    private List<String> bara = new ArrayList<String>();
    private List<String> nama = new ArrayList<String>();
    /**
     * Shared by both date pickers, so each picker opens on the last date picked in either field,
     * or on today if none has been picked yet.
     */
    Calendar myCalendar = Calendar.getInstance();
    AsyncHttpClient client;
    /**
     * myJSON holds the full text of the latest successful response; id_user, lokasi and level come
     * from the session in onCreate.
     */
    String myJSON, id_user, lokasi, level;
    JSONArray hasil = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpt_jual);
        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // Allows one retry with a 13000 ms retry timeout, and lets a response take up to 30000 ms
        // before the request fails.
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

        // Read once here, so lokasi and level stay fixed for every request made while this screen
        // is open.
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        level = user.get("level");

        // Defaults used until a radio button changes them. Both dates start at today in
        // yyyy-MM-dd, the same format the picker writes.
        satuan = "nota";
        waktu = "hari";
        edtBulan.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        edtBulan2.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));

        // One listener serves both fields; the tag set on the picker before showing it decides
        // which field receives the date.
        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based, matching Calendar.MONTH, so a picked month index of 0
                // formats as "01".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Tag 1 is set by the edtBulan click; any other tag, which is 2 here, goes to
                // edtBulan2.
                if ((int) view.getTag() == 1) {
                    edtBulan.setText(sdf.format(myCalendar.getTime()));
                } else {
                    edtBulan2.setText(sdf.format(myCalendar.getTime()));
                }
            }
        };

        // Maps the checked label to the grup value sent to the server. Matching is exact text; a
        // label outside these four leaves satuan unchanged. The change only applies on the next
        // fetch.
        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rbSatuan = (RadioButton) findViewById(checkedId);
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
                DatePickerDialog cal = new DatePickerDialog(RptJualActivity.this, tgl, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                cal.getDatePicker().setTag(1);
                cal.show();
            }
        });
        edtBulan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog cal = new DatePickerDialog(RptJualActivity.this, tgl, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                cal.getDatePicker().setTag(2);
                cal.show();
            }
        });
        txtCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // Fetches once on open with the defaults, so the list shows today's data without a tap.
        getData();
    }

    /*********************************************** mengambil data **********************************************************/
    private void getData() {
        bara = new ArrayList<String>();
        nama = new ArrayList<String>();
        // bulan and tgl1 both take the first date field, and tgl2 takes the second; trans fixes
        // the report to sales.
        RequestParams params = new RequestParams();
        params.put("reqID", "rptTransaksi");
        params.put("scode", session.scode());
        params.put("lokasi", lokasi);
        params.put("grup", satuan);
        params.put("waktu", waktu);
        params.put("bulan", edtBulan.getText().toString());
        params.put("tgl1", edtBulan.getText().toString());
        params.put("tgl2", edtBulan2.getText().toString());
        params.put("level", level);
        params.put("trans", "jual");

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;
            @Override
            public void onStart() {
                // Shown before the request goes out and kept in the handler so every callback
                // below can dismiss it.
                dialog = ProgressDialog.show(RptJualActivity.this, "Mengambil Data", "Loading..");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // success is compared as the string "1". Any other value shows the server's
                    // message and leaves list empty, so the adapter set below clears the previous
                    // rows.
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");
                        // Alternates per row, so rows 0, 1, 2, 3 get "0", "1", "0", "1"; MyAdapter
                        // uses it to stripe the backgrounds.
                        String warna = "0";
                        for (int x = 0; x < hasil.length(); x++) {
                            JSONObject c = hasil.getJSONObject(x);
                            HashMap<String, String> map = new HashMap<String, String>();
                            bara.add(c.getString("bara"));
                            nama.add(c.getString("nama"));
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
                            // Copies the grouping in force when the response arrives. Rows keep
                            // their layout even if the radio selection changes before the next
                            // fetch.
                            map.put("grup", satuan);
                            map.put("warna", warna);
                            list.add(map);

                            if (warna.equals("0"))
                                warna = "1";
                            else
                                warna = "0";
                        }
                        // The totals come from top-level fields of the response, not from summing
                        // rows. They are only updated on success.
                        txtBruto.setText("Rp. " + response.getString("bruto"));
                        txtNetto.setText("Rp. " + response.getString("netto"));
                        txtRabat.setText("Rp. " + response.getString("rabat"));

                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both branches of the success check, so a failed query still
                    // replaces whatever the list showed before.
                    MyAdapter adapter = new MyAdapter(RptJualActivity.this, list);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
                // Placed after the try/catch so the dialog closes whether parsing worked or not.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), responseString + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

/*********************************************** Adapter **********************************************************/
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
        private ArrayList<HashMap<String, String>> list;
        private Context mContext;
        /**
         * Keeps its own reference to the list so getView reads the maps directly by position.
         */
        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_rptjual, list);
            mContext = context;
            this.list = list;
        }

        /**
         * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
         */
        private class Holder {
            public final TextView txtTgl, txtNota, txtNama, txtHbeli, txtHjual, txtQty, txtBruto, txtNetto, txtRabat;
            public final LinearLayout laySaldo, layTotal, layNota, layNama, layHarga;
            /**
             * Parameter order differs from the field declaration order; the call in getView must
             * pass views in exactly this order.
             */
            private Holder(TextView txtNota, TextView txtTgl, TextView txtNama, TextView txtHbeli, TextView txtHjual, TextView txtQty, TextView txtBruto, TextView txtNetto, TextView txtRabat, LinearLayout laySaldo, LinearLayout layNota, LinearLayout layNama, LinearLayout layHarga, LinearLayout layTotal) {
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
        public View getView(int position, View convertview, ViewGroup parent) {
            Holder viewholder;
            View row;
            row = convertview;
            // Inflates and builds a holder only when there is no recycled row; otherwise the
            // holder stored in the row's tag is reused.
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
                viewholder = new Holder(txtNota, txtTgl, txtNama, txtHbeli, txtHjual, txtQty, txtBruto, txtNetto, txtRabat, laySaldo, layNota, layNama, layHarga, layTotal);
                row.setTag(viewholder);
            } else {
                viewholder = (Holder) row.getTag();
            }
            viewholder.txtNota.setText(list.get(position).get("nota"));
            viewholder.txtTgl.setText(list.get(position).get("tgl"));
            // Shows the barcode in brackets before the name, for example "[123] - Pen" for bara
            // "123" and nama "Pen".
            viewholder.txtNama.setText("[" + list.get(position).get("bara") + "] - " + list.get(position).get("nama"));
            viewholder.txtHbeli.setText("HB: " + list.get(position).get("hbeli"));
            viewholder.txtHjual.setText("HJ: " + list.get(position).get("harga"));
            viewholder.txtQty.setText("Q: " + list.get(position).get("qty"));
            viewholder.txtBruto.setText("B: " + list.get(position).get("bruto"));
            viewholder.txtNetto.setText("N: " + list.get(position).get("netto"));
            viewholder.txtRabat.setText("R: " + list.get(position).get("rabat"));

            // Stripes rows by the warna value set in getData, using fourColor for "0" and warna7
            // for "1".
            if (list.get(position).get("warna").equals("0"))
                viewholder.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));
            else
                viewholder.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));

            // Each branch sets visibility explicitly in both directions, because a recycled row
            // may come from a row with a different grup.
            if (list.get(position).get("grup").equals("judul")) {
                viewholder.layNota.setVisibility(View.GONE);
                viewholder.layHarga.setVisibility(View.GONE);
            } else {
                viewholder.layNota.setVisibility(View.VISIBLE);
                viewholder.layHarga.setVisibility(View.VISIBLE);
            }
            // This block runs after the "judul" block and keeps its layHarga, so the final state
            // per grup is: "judul" hides layNota and layHarga; "hari" and "bulan" hide txtNota,
            // layNama and layHarga; anything else shows all. Every branch sets visibility
            // explicitly because recycled rows carry the previous row's state.
            if (list.get(position).get("grup").equals("hari") || list.get(position).get("grup").equals("bulan")) {
                viewholder.txtNota.setVisibility(View.GONE);
                viewholder.layNama.setVisibility(View.GONE);
                viewholder.layHarga.setVisibility(View.GONE);
            } else {
                viewholder.txtNota.setVisibility(View.VISIBLE);
                viewholder.layNama.setVisibility(View.VISIBLE);
                viewholder.layHarga.setVisibility(list.get(position).get("grup").equals("judul") ? View.GONE : View.VISIBLE);
            }
            return row;
        }
    }
}
