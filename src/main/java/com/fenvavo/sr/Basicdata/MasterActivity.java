/*
 * Fetches a stock list from the server, shows it in a ListView, and opens AddstockActivity either
 * for a tapped row or for a new entry. onCreate reads lokasi, level and prefix from SessionManager
 * before calling getData. getData posts a listStock request and, on success, fills the parallel
 * lists bara and nama and binds a new MyAdapter. Both the row click and the floating button start
 * AddstockActivity for a result, and a RESULT_OK return calls getData again. bara and nama must
 * stay index-aligned with the adapter rows, because clicks look them up by position.
 */
package com.fenvavo.sr.Basicdata;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class MasterActivity extends AppCompatActivity {
    /**
     * Codes of the listed rows, kept in the same order as nama and the adapter rows; getData swaps
     * in new lists before each request and fills them on success.
     */
    private List<String> bara = new ArrayList<String>();
    private List<String> nama = new ArrayList<String>();
    /**
     * The four session values are copied in onCreate; prefix becomes the starting bara of a new
     * entry, and myJSON keeps the text of the last successful response.
     */
    String myJSON, id_user, prefix, level, lokasi;
    /**
     * Holds the array from the last successful listStock response.
     */
    JSONArray hasil = null;
    JSONObject job = null;
    private ListView lv;
    SessionManager session;
    AsyncHttpClient client;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        session = new SessionManager(getApplicationContext());
        client  = new AsyncHttpClient();
        // Allows one retry with a 13000 ms pause before it, and lets a response take up to 30000
        // ms.
        client.setMaxRetriesAndTimeout(1,13000);
        client.setResponseTimeout(30000);

        lv=(ListView) findViewById(R.id.lv);
        // These reads must happen before getData, because the request sends lokasi and level.
        HashMap<String, String> user = session.getUserDetails();
        id_user=user.get(SessionManager.KEY_USER);
        lokasi=user.get(SessionManager.KEY_LOKASI);
        level=user.get(SessionManager.KEY_LEVEL);
        prefix=user.get(SessionManager.KEY_PREF);

        getData();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i= new Intent(MasterActivity.this, AddstockActivity.class);
                // position matches the index in bara and nama, since getData appends to both lists
                // in the same loop step as the adapter row.
                i.putExtra("bara", bara.get(position));
                i.putExtra("nama", nama.get(position));
                // Request code 1 is not checked on return; onActivityResult looks only at the
                // result code.
                startActivityForResult(i, 1);
            }
        });


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Tambah baru master stock..", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                Intent i= new Intent(MasterActivity.this, AddstockActivity.class);
                // A new entry starts with the session prefix as its bara and an empty nama.
                i.putExtra("bara", prefix);
                i.putExtra("nama", "");
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; a cancelled or back-pressed AddstockActivity leaves the current
        // list as it is.
        if (resultCode==RESULT_OK){
            getData();
        }
    }

    //list view data
    private void getData(){
        // New lists are made so a reload never appends to the rows of an earlier load.
        bara = new ArrayList<String>();
        nama = new ArrayList<String>();
        RequestParams params = new RequestParams();
        params.put("reqID", "listStock");
        params.put("scode", session.scode());
        params.put("lokasi", lokasi);
        params.put("level", level);
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            // Each request gets its own dialog; onStart creates it, and each of the three outcomes
            // below dismisses it.
            Dialog dialog;
            @Override
            public void onStart() {
                dialog= ProgressDialog.show(MasterActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    ArrayList<HashMap<String, String>> myArrayList = new ArrayList<HashMap<String, String>>();
                    // success is compared as the string "1"; any other value shows the server's
                    // message field instead of rows.
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");
                        // warna starts at "0" and flips on each row, so three rows get "0", "1",
                        // "0"; getView uses it to alternate row backgrounds.
                        String warna="0";
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject job = hasil.getJSONObject(i);
                            HashMap<String,String> map = new HashMap<String, String>();
                            // The code and name are appended in the same step as the row map, so
                            // index i in bara and nama is row i of the adapter.
                            bara.add(job.getString("bara"));
                            nama.add(job.getString("nama"));
                            map.put("bara", job.getString("bara"));
                            map.put("nama", job.getString("nama"));
                            map.put("barcode", job.getString("barcode"));
                            map.put("satuan", job.getString("satuan"));
                            map.put("hbeli1", job.getString("hbeli1"));
                            map.put("hjual1", job.getString("hjual1"));
                            map.put("hjual2", job.getString("hjual2"));
                            map.put("hjual3", job.getString("hjual3"));
                            map.put("hjual4", job.getString("hjual4"));
                            map.put("warna", warna);
                            myArrayList.add(map);
                            if (warna.equals("0")){
                                warna="1";
                            }else{
                                warna="0";
                            }
                        }

                        // Set after the loop, so an empty list also replaces the old rows.
                        MyAdapter myAdapter = new MyAdapter(MasterActivity.this, myArrayList);
                        lv.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged();
                    }
                    else{
                        String msg=response.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception j){
                    Log.e("error", j.getMessage());
                }
                // Reached after both branches and after a caught exception, so the dialog closes
                // in each case.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), res+" - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }

        });

    }


    /**
     * Binds each row map to a list_saldo view, reusing recycled views through a Holder kept in the
     * view's tag.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context mContext;
        /**
         * Set to the same list object that is passed to super, so ArrayAdapter's count and this
         * class's lookups read the same rows.
         */
        private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.list_saldo, list);
            mContext = context;
            this.list = list;

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up only when no recycled view is offered; later calls
            // reuse the Holder stored in the tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_saldo, parent, false);
                //cari id
                TextView txtNama = (TextView) convertView.findViewById(R.id.txtNama);
                TextView txtNominal = (TextView) convertView.findViewById(R.id.txtNominal);
                TextView txtMasuk = (TextView) convertView.findViewById(R.id.txtMasuk);
                TextView txtKeluar = (TextView) convertView.findViewById(R.id.txtKeluar);
                TextView txtSaldo = (TextView) convertView.findViewById(R.id.txtSaldo);
                LinearLayout laySaldo=(LinearLayout) convertView.findViewById(R.id.laySaldo);
                // holder
                convertView.setTag(new Holder(txtNama, txtNominal, txtMasuk, txtKeluar, txtSaldo, laySaldo));
            }

            Holder holder= (Holder) convertView.getTag();
            holder.txtNama.setText("["+list.get(position).get("bara")+"] - "+list.get(position).get("nama"));
            holder.txtNominal.setText(list.get(position).get("satuan"));
            holder.txtMasuk.setText("Hbeli : "+list.get(position).get("hbeli1"));
            holder.txtKeluar.setText("Hjual : "+list.get(position).get("hjual1"));
            // satuan picks the price shown: "5kg" shows hjual2, "10kg" shows hjual3, and any other
            // value shows hjual4, so a row with satuan "10kg" and hjual3 "90000" shows "HKarung :
            // 90000".
            if (list.get(position).get("satuan").equals("5kg")){
                holder.txtSaldo.setText("HKarung : "+list.get(position).get("hjual2"));
            }else if (list.get(position).get("satuan").equals("10kg")){
                holder.txtSaldo.setText("HKarung : "+list.get(position).get("hjual3"));
            }else{
                holder.txtSaldo.setText("HKarung : "+list.get(position).get("hjual4"));
            }
            // Both branches set a color, because a recycled view would otherwise keep the
            // background of the row it showed before.
            if (list.get(position).get("warna").equals("0")){holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));}
            else {holder.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));}

            return convertView;
        }

        /**
         * Caches the row's views so that getView skips findViewById on recycled rows.
         */
        private class Holder {

            public final TextView txtNama;
            public final TextView txtNominal;
            public final TextView txtMasuk;
            public final TextView txtKeluar;
            public final TextView txtSaldo;
            public final LinearLayout laySaldo;
            private Holder(TextView txtNama, TextView txtNominal, TextView txtMasuk,TextView txtKeluar,TextView txtSaldo, LinearLayout laySaldo) {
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
