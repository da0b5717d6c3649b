/*
 * Screen for one stock-count nota: it loads the nota's header and rows from the server, lets the
 * user enter a physical count per row, and saves, deletes or reloads the whole nota. Every server
 * call is an AsyncHttpClient POST to session.url() with a reqID, the session's scode, the prefix
 * and the trans value "so", and each shows a progress dialog from onStart until a reply or failure
 * arrives. Replies that carry a full nota (getSo, setSoRow, delSoRow) go through listData, which
 * rebuilds the list and sets the is_so flag, while save and delete replies reset the list and
 * totals themselves. While is_so is true, saving and the per-row OK and delete actions send
 * nothing. The nota field, the date field and the adapter's row maps are shared state that the
 * requests read.
 */
package com.fenvavo.sr.Transaksi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoActivity extends AppCompatActivity {
    /**
     * Source of the user details, the request URL and scode; it is created in onCreate before any
     * request is made.
     */
    SessionManager session;
    /**
     * Read from the session once in onCreate and sent with requests; id_user goes only with the
     * save request, and lokasi with every request except delete.
     */
    String id_user, lokasi;
    AsyncHttpClient client;
    /**
     * Set only by listData from the reply's is_so field (false for "0", true for any other value)
     * and cleared at the start of simpan; while true it blocks saving and row edits.
     */
    boolean is_so=false;
    EditText edtNota,edtTgl;
    TextView txtSqty,txtSBruto;
    Button btnSimpan,btnHapus,btnBatal;
    String prefix;
    String myJSON;
    /**
     * Seeds the date picker with the last picked date and starts at the current time; a tgl loaded
     * from the server does not change it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Row array of the last successful nota reply handled by listData.
     */
    JSONArray hasil = null;
    JSONObject job=null;
    /**
     * Rebuilt by listData with each row's bara and nama, in row order.
     */
    private List<String> bara = new ArrayList<String>();
    private List<String> nama = new ArrayList<String>();
    private ListView lv;
    /**
     * Binds the views, builds the HTTP client and reads the user details, then requests the
     * current nota with baru "0" before wiring the listeners. getData reads edtNota, so this first
     * request sends whatever that field holds at startup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_so);
        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // At most one retry; the next line gives each response up to 30000 ms before the request
        // fails.
        client.setMaxRetriesAndTimeout(1,13000);
        client.setResponseTimeout(30000);

        edtNota=(EditText)findViewById(R.id.edtNota);
        edtTgl=(EditText)findViewById(R.id.edtTgl);
        lv = (ListView) findViewById(R.id.lv);
        txtSqty =(TextView)findViewById(R.id.txtSelisihQty);
        txtSBruto =(TextView)findViewById(R.id.txtSelisihBr);
        btnSimpan=(Button)findViewById(R.id.btnSimpan);
        btnHapus=(Button)findViewById(R.id.btnHapus);
        btnBatal=(Button)findViewById(R.id.btnBatal);


        HashMap<String, String> user = session.getUserDetails();// get user data from session
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        prefix = user.get("prefix");

        // First load with baru "0"; the reply fills nota, date, rows and totals through listData.
        getData("0");

        // Stores the picked day in myCalendar and shows it in edtTgl as yyyy-MM-dd. monthOfYear is
        // zero-based like Calendar.MONTH, so it goes in unchanged, and the format pads month and
        // day to two digits; Locale.US keeps the digits ASCII whatever the device locale.
        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                edtTgl.setText(sdf.format(myCalendar.getTime()));
            }
        };

        // Reloads the nota typed into edtNota with baru "0" when Enter is pressed. Acting on key
        // down only stops one press from loading twice, and returning true consumes the key.
        edtNota.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    getData("0");
                    return true;
                }
                return false;
            }
        });
        // Opens the picker at the date held in myCalendar.
        edtTgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(SoActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Reloads with baru "1" instead of "0"; the reply is handled like any other load.
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData("1");
            }
        });
        // Deletion needs a confirmation. Because the dialog is not cancelable, back or an outside
        // tap does not close it, only a button does.
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(SoActivity.this)
                        .setTitle("Konfirmasi")
                        .setMessage("Apakah nota ini akan dihapus?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                hapus();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
        // Checks the nota first and then the date, flagging only the first empty field; text made
        // only of spaces counts as empty. With both fields filled, it saves only when is_so is
        // false; otherwise nothing happens.
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(edtNota.getText().toString().trim().equals("")){
                    edtNota.setError("Masukan nota..");
                }else if(edtTgl.getText().toString().trim().equals("")){
                    edtTgl.setError("Masukan Tanggal..");
                }
                else{
                    if(!is_so){
                        Snackbar.make(view, "Proses Simpan...", Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show();

                        simpan();
                    }
                }
            }
        });
    }
    /**
     * Asks the server (reqID getSo) for the nota now in edtNota, passing baru as given, and hands
     * a JSON reply to listData. A failure only closes the dialog and shows a toast, so the screen
     * keeps its earlier rows.
     */
    private void getData(String baru) {
        RequestParams params = new RequestParams();
        params.put("reqID","getSo");
        params.put("scode",session.scode());
        params.put("prefix",prefix);
        params.put("lokasi",lokasi);
        params.put("nota",edtNota.getText().toString());
        params.put("baru",baru);
        params.put("trans","so");
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            // Kept by the handler so that onSuccess and both onFailure overrides can close the
            // dialog opened in onStart.
            Dialog dialog;
            @Override
            public void onStart() {
                // called before request is started
                dialog= ProgressDialog.show(SoActivity.this, "Mengambil Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // listData catches its own exceptions, so the dismiss after it is still reached.
                listData(response);
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),"Koneksi Internet Terputus..",Toast.LENGTH_SHORT).show();
            }

            // Called when the body cannot be parsed as JSON; res is the raw body and is shown in
            // the toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Rebuilds the screen from a nota reply. With success "1" it fills nota and date, turns each
     * hasil element into a map of its seven fields plus warna, replaces the adapter, shows both
     * totals and sets is_so; otherwise it shows the reply's message. A missing key throws, is
     * logged and stops the work at that point, so fields set before it keep their new values and,
     * if it fails inside the loop, the old adapter stays.
     */
    private void listData(JSONObject jsonOb) {
        // Cleared before the success check, so a failed reply also leaves them empty.
        bara=new ArrayList<String>();
        nama=new ArrayList<String>();
        try {
            myJSON=jsonOb.toString();
            ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
            if(jsonOb.getString("success").equals("1")){
                edtNota.setText(jsonOb.getString("nota"));
                edtTgl.setText(jsonOb.getString("tgl"));
                hasil = jsonOb.getJSONArray("hasil");
                // alternating row colour flag
                String warna="0";
                // warna alternates per row: three rows get "0", "1", "0", which getView turns into
                // two alternating background colours.
                for (int ix = 0; ix < hasil.length(); ix++) {
                    JSONObject c = hasil.getJSONObject(ix);
                    HashMap<String,String> map = new HashMap<String,String>();
                    bara.add(c.getString("bara"));
                    nama.add(c.getString("nama"));
                    map.put("bara", c.getString("bara"));
                    map.put("nama", c.getString("nama"));
                    map.put("harga", c.getString("harga"));
                    map.put("qty", c.getString("qty"));
                    map.put("fisik", c.getString("fisik"));
                    map.put("selisih", c.getString("selisih"));
                    map.put("bruto", c.getString("bruto"));
                    map.put("warna", warna);
                    list.add(map);
                    if(warna.equals("0")){
                        warna="1";
                    }else{
                        warna="0";
                    }
                }
                // Set after the loop, so a nota without rows also empties the list.
                MyAdapter adapter = new MyAdapter(this, list);

                lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                txtSqty.setText("Selisih Qty : "+jsonOb.getString("selisih"));
                txtSBruto.setText("Selisih Bruto : "+jsonOb.getString("bruto"));
                if(jsonOb.getString("is_so").equals("0")){
                    is_so=false;
                }else{
                    is_so=true;
                }
            }else{
                String pesan = jsonOb.getString("message");
                Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("error",e.getMessage());
        }
    }

    /**
     * Saves the nota shown (reqID setSo) with its date, user and location. On success the server's
     * nota and tgl replace the fields, and the list and both totals are cleared locally rather
     * than reloaded.
     */
    private void simpan() {
        // Cleared before sending; the save reply does not set it again, only a later listData call
        // can.
        is_so=false;
        RequestParams params = new RequestParams();
        params.put("reqID","setSo");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("tgl",edtTgl.getText().toString());
        params.put("lokasi",lokasi);
        params.put("id_user",id_user);
        params.put("trans","so");
        params.put("prefix",prefix);
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;
            @Override
            public void onStart() {
                // called before request is started
                dialog=ProgressDialog.show(SoActivity.this, "Menyimpan Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON=response.toString();
                    if(response.getString("success").equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        txtSqty.setText("Selisih Qty : 0");
                        txtSBruto.setText("Selisih Bruto : 0");

                        // An adapter over an empty list has no rows, which clears the list view.
                        ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();

                        MyAdapter adapter = new MyAdapter(SoActivity.this, list);

                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(),"Stock Opname sudah disimpan",Toast.LENGTH_SHORT).show();
                    }else{
                        String pesan = response.getString("message");
                        Toast.makeText(getApplicationContext(),pesan,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("error",e.getMessage());
                }
                // Dismissed after the try block so the dialog also closes when the reply lacks an
                // expected key.
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),"Koneksi Internet Terputus..",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Deletes the nota in edtNota. On success nota and tgl are replaced, and the deleted nota's
     * rows and totals are cleared as after a save.
     */
    private void hapus() {
        // Only nota, scode, trans and prefix are sent; unlike the other requests, no lokasi goes
        // with it.
        RequestParams params = new RequestParams();
        params.put("reqID","delSo");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("trans","so");
        params.put("prefix",prefix);
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                // called before request is started
                dialog= ProgressDialog.show(SoActivity.this, "Menghapus Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON=response.toString();
                    if(response.getString("success").equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        txtSqty.setText("Selisih Qty : 0");
                        txtSBruto.setText("Selisih Bruto : 0");
                        lv.setAdapter(new MyAdapter(SoActivity.this, new ArrayList<HashMap<String,String>>()));

                        Toast.makeText(getApplicationContext(),"Stock Opname sudah dihapus",Toast.LENGTH_SHORT).show();
                    }else{
                        String pesan = response.getString("message");
                        Toast.makeText(getApplicationContext(),pesan,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),"Koneksi Internet Terputus..",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends one row change for the nota in edtNota: action "hapus" posts delSoRow and any other
     * value posts setSoRow, and both carry bara and the typed fisik. The reply goes to listData,
     * so the whole list, the totals and is_so are rebuilt from the server rather than patched
     * locally.
     */
    private void actRow(final String action,final String bara,String fisik) {
        RequestParams params = new RequestParams();
        if(action.equals("hapus")){
            params.put("reqID","delSoRow");
        }else{
            params.put("reqID","setSoRow");
        }
        params.put("scode",session.scode());
        params.put("prefix",prefix);
        params.put("lokasi",lokasi);
        params.put("nota",edtNota.getText().toString());
        params.put("trans","so");
        params.put("bara",bara);
        params.put("fisik",fisik);
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                // called before request is started
                dialog= ProgressDialog.show(SoActivity.this, "Proses Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listData(response);
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),"Koneksi Internet Terputus..",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the row maps built by listData with layout list_so. It keeps its own reference to the
     * list it was given, and the count watchers write typed values back into those maps, so when
     * listData installs a new adapter, any count not yet sent is replaced by the server's values.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String,String>> {
        private Context mContext;
        private ArrayList<HashMap<String,String>> list;

        public MyAdapter(Context context, ArrayList<HashMap<String,String>> list) {
            super(context, R.layout.list_so, list);

            mContext = context;
            this.list = list;
        }


        /**
         * Inflates a row only when no view is offered for reuse; only then are the views looked
         * up, the count watcher attached and the Holder stored as the view's tag. Every call,
         * fresh or reused, then rebinds the text, fisik, colour and both click listeners from the
         * map at position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.list_so, parent, false);

                TextView txtNamaBar = (TextView) view.findViewById(R.id.txtNama);
                TextView txtBruto = (TextView) view.findViewById(R.id.txtNominal);
                TextView txtQty = (TextView) view.findViewById(R.id.txtQty);
                TextView txtSelisih = (TextView) view.findViewById(R.id.txtSelisih);
                TextView txtOk = (TextView) view.findViewById(R.id.txtOk);
                TextView txtHapus = (TextView) view.findViewById(R.id.txtHapus);
                final EditText edtFisik = (EditText) view.findViewById(R.id.edtFisik);
                LinearLayout lay = (LinearLayout) view.findViewById(R.id.laySaldo);
                // A typed count goes into the map of the row the field shows (its tag), so it
                // stays when the row is bound again.
                edtFisik.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The position is read from the field's tag when the text changes, so a
                        // reused view writes into whichever row it shows at that moment.
                        list.get((Integer) edtFisik.getTag()).put("fisik", s.toString());
                    }
                });

                view.setTag(new Holder(txtNamaBar,txtBruto,txtQty,txtSelisih,txtOk,txtHapus,edtFisik,lay));
            }
            final Holder h;
            h=(Holder) view.getTag();

            h.txtNama.setText("["+list.get(position).get("bara")+"] - "+list.get(position).get("nama"));
            h.txtNominal.setText("Rp. "+list.get(position).get("bruto"));
            h.txtQty.setText("Qty : "+list.get(position).get("qty"));
            h.txtSelisih.setText("Sel : "+list.get(position).get("selisih"));
            // fisik is rewritten from the list on every bind. The field's watcher keeps a count
            // typed but not yet sent with OK in the list, so a rebound row still shows it.
            h.edtF.setTag(position);
            h.edtF.setText(list.get(position).get("fisik"));
            // warna "0" gives fourColor; any other value, including "1", gives warna7.
            if(list.get(position).get("warna").equals("0")){
                h.laySaldo.setBackgroundColor(getResources().getColor(R.color.fourColor));
            }else{
                h.laySaldo.setBackgroundColor(getResources().getColor(R.color.warna7));
            }
            // Listeners are replaced on every bind so they use this bind's position. OK sends the
            // field's current text as fisik and does nothing while is_so is true.
            h.tOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!is_so){
                        actRow("simpan",list.get(position).get("bara"),h.edtF.getText().toString());
                    }
                }
            });
            // Deleting a row also needs a confirmation and is blocked while is_so is true; the
            // field's text goes along as fisik, as with any row request.
            h.tDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!is_so){
                        new AlertDialog.Builder(SoActivity.this)
                                .setTitle("Konfirmasi")
                                .setMessage("Hapus Baris?")
                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        actRow("hapus",list.get(position).get("bara"),h.edtF.getText().toString());
                                    }
                                })
                                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }

                }
            });
            return view;
        }

        /**
         * Views of one inflated row, looked up once and kept in the view's tag so that a reused
         * row is rebound without findViewById; tOk, tDel and edtF are the OK text, the delete text
         * and the count field.
         */
        private class Holder {
            public final TextView txtNama;
            public final TextView txtNominal;
            public final TextView txtQty;
            public final TextView txtSelisih;
            public final TextView tOk;
            public final TextView tDel;
            public final EditText edtF;
            public final LinearLayout laySaldo;

            private Holder(TextView txtNama, TextView txtNominal, TextView txtQty, TextView txtSelisih, TextView tOk, TextView tDel, EditText edtF, LinearLayout laySaldo) {
                this.txtNama = txtNama;
                this.txtNominal = txtNominal;
                this.txtQty = txtQty;
                this.txtSelisih = txtSelisih;
                this.tOk = tOk;
                this.tDel = tDel;
                this.edtF = edtF;
                this.laySaldo = laySaldo;
            }
        }
    }
}
