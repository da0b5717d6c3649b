/*
 * Lists per-item figures (masuk, keluar, saldo, karung, nominal) for one location and lets the
 * user pick another location from a spinner. onCreate reads the session's lokasi and level and
 * calls getData, which posts reqID getSaldo with either the spinner's chosen entry or the session
 * location. The reply fills two things: the hasil rows, which MyAdapter renders with alternating
 * colours, and list_lokasi, which rebuilds the spinner entries. pos_lokasi indexes llokasi, so
 * onSuccess resets it whenever it replaces llokasi. Tapping txtCari repeats the request.
 */
package com.fenvavo.sr.Report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavo.sr.Koneksi.SessionManager;
import com.fenvavo.sr.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaldoActivity extends AppCompatActivity {
    AsyncHttpClient client;
    SessionManager session;
    String id_user, level, lokasi, myJSON;
    /**
     * Codes and names of the loaded rows, in row order; getData starts both lists empty before
     * each request.
     */
    private List<String> bara = new ArrayList<String>();
    private List<String> nama = new ArrayList<String>();
    /**
     * Location names from the last reply's list_lokasi, in spinner order.
     */
    private ArrayList<String> llokasi = new ArrayList<String>();
    JSONArray hasil = null;
    JSONObject job = null;
    /**
     * -1 means no spinner choice, so getData sends the session location; any other value is an
     * index into llokasi.
     */
    private int pos_lokasi = -1;

    private ListView lv;
    private Spinner cmbLokasi;
    private TextView txtCari;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // One retry per request with 13000 ms between attempts; replies are awaited for up to
        // 30000 ms.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);

        lv = findViewById(R.id.lv);
        txtCari = findViewById(R.id.txtCari);
        cmbLokasi = findViewById(R.id.cmbLokasi);

        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        level = user.get("level");

        // The first load sends the session location, since pos_lokasi is still -1.
        getData();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        cmbLokasi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                // Records the position the spinner reports; getData reads it at the next request.
                pos_lokasi = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * Reads pos_lokasi at call time, so the location sent is the one the spinner last reported.
     */
    private void getData() {
        bara = new ArrayList<String>();
        nama = new ArrayList<String>();
        RequestParams rp = new RequestParams();
        rp.put("reqID", "getSaldo");
        rp.put("scode", session.scode());
        // use the location picked in the spinner, else the user's own
        if(pos_lokasi >= 0){
            // Example: with llokasi holding two names and pos_lokasi 1, the second name is sent.
            rp.put("lokasi", llokasi.get(pos_lokasi));
        }else {
            rp.put("lokasi", lokasi);
        }
        rp.put("level", level);
        client.post(session.url(), rp, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(SaldoActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    // Any value other than the string 1 shows the server's message and leaves list
                    // empty.
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");
                        // Alternates per row: 0, 1, 0, and so on; MyAdapter maps these to two
                        // background colours.
                        String warna = "0";
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject c = hasil.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // bara and nama gather the same values that go into the row maps.
                            bara.add(c.getString("bara"));
                            nama.add(c.getString("nama"));
                            map.put("bara", c.getString("bara"));
                            map.put("nama", c.getString("nama"));
                            map.put("masuk", c.getString("masuk"));
                            map.put("keluar", c.getString("keluar"));
                            map.put("saldo", c.getString("saldo"));
                            map.put("karung", c.getString("karung"));
                            // The server keys nominal_beli, hbeli1 and hjual1 are stored under the
                            // shorter keys nominal, hbeli and hjual.
                            map.put("nominal", c.getString("nominal_beli"));
                            map.put("hbeli", c.getString("hbeli1"));
                            map.put("hjual", c.getString("hjual1"));
                            map.put("warna", warna);
                            list.add(map);
                            // alternate the row colour
                            if(warna.equals("0")){
                                warna = "1";
                            }else{
                                warna = "0";
                            }
                        }
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                    // The adapter is set after the loop and after a refusal too, so an empty
                    // hasil or a failure also replaces the earlier rows.
                    final MyAdapter adapter = new MyAdapter(SaldoActivity.this, list);
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Read whether or not "success" is "1". If list_lokasi is missing, the
                    // exception leaves llokasi as this empty list. The old spinner choice is
                    // dropped with the old list; the spinner's listener sets the new one.
                    llokasi = new ArrayList<String>();
                    pos_lokasi = -1;
                    hasil = response.getJSONArray("list_lokasi");
                    for (int i = 0; i < hasil.length(); i++) {
                        JSONObject kol = hasil.getJSONObject(i);
                        llokasi.add(kol.getString("lokasi"));
                    }
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }

                // Built outside the try, so the spinner is rebuilt even after an error, from
                // whatever llokasi holds: an empty list if list_lokasi was missing, or the
                // previous list if the error came before llokasi was replaced.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SaldoActivity.this,
                        R.layout.spinner_item, llokasi);
                dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                cmbLokasi.setAdapter(dataAdapter);
                // After each load the spinner is set to the entry equal to the session's lokasi,
                // not to the entry that was used for this request.
                cmbLokasi.setSelection(llokasi.indexOf(lokasi));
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
     * Binds each row map to a list_saldo row, reusing recycled views through Holder.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context mContext;
        private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_saldo, list);
            mContext = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            Holder holder;
            // Inflates and looks up child views only for a new row; a recycled row already carries
            // its Holder.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.list_saldo, parent, false);

                TextView txtNama = v.findViewById(R.id.txtNama);
                TextView txtNominal = v.findViewById(R.id.txtNominal);
                TextView txtMasuk = v.findViewById(R.id.txtMasuk);
                TextView txtKeluar = v.findViewById(R.id.txtKeluar);
                TextView txtSaldo = v.findViewById(R.id.txtSaldo);
                LinearLayout laySaldo = v.findViewById(R.id.laySaldo);

                v.setTag(holder = new Holder(txtNama, txtNominal, txtMasuk, txtKeluar, txtSaldo, laySaldo));
            }
            holder = (Holder) v.getTag();
            // Example: a row with bara A1, nama X, saldo 12 and karung 3 shows [A1] - X and S : 12
            // (3Kr).
            holder.txtNama.setText("["+list.get(position).get("bara")+"] - "+list.get(position).get("nama"));
            holder.txtNominal.setText("Rp. "+list.get(position).get("nominal"));
            holder.txtMasuk.setText("M : "+list.get(position).get("masuk"));
            holder.txtKeluar.setText("K : "+list.get(position).get("keluar"));
            holder.txtSaldo.setText("S : "+list.get(position).get("saldo")+" ("+list.get(position).get("karung")+"Kr)");

            // Both branches set a colour, so a recycled row never keeps the colour of its previous
            // position.
            if(list.get(position).get("warna").equals("0")){
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));
            }else{
                holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));
            }

            return v;
        }

        /**
         * Caches one row's child views so getView does not search the layout on each bind.
         */
        private class Holder {
            public final TextView txtNama, txtNominal, txtMasuk, txtKeluar, txtSaldo;
            public final LinearLayout laySaldo;

            private Holder( final TextView txtNama, final TextView txtNominal, final TextView txtMasuk, final TextView txtKeluar, final TextView txtSaldo, final LinearLayout laySaldo) {
                this.txtNama = txtNama;
                this.txtNominal = txtNominal;
                this.txtMasuk = txtMasuk;
                this.txtKeluar = txtKeluar;
                this.txtSaldo = txtSaldo;
                this.laySaldo = laySaldo;
            }
        }
    }
}
