/*
 * Records a stock-usage entry of one item per nota. The screen gets the next nota number and date
 * from the server and looks an item up by code to get its four unit prices. It keeps bruto equal
 * to price times quantity while fields change, then posts the entry to save or delete it. Every
 * request goes through one AsyncHttpClient to session.url(), with a reqID naming the operation and
 * the session's scode. Each handler opens a progress dialog in onStart and closes it in its
 * handled success and failure callbacks. harga, qty, bruto, satuan and harga1..harga4 are shared
 * by the listeners and handlers, and setting a field or checking a radio button from code re-runs
 * the recalculation listeners.
 */
package com.fenvavo.sr.Transaksi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenvavo.sr.Koneksi.SessionManager;
import com.fenvavo.sr.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PakaiActivity extends AppCompatActivity {
    /**
     * Read from the session in onCreate. id_user is sent only on save, lokasi with the item lookup
     * and the save, and prefix with the nota request, save and delete.
     */
    String id_user,lokasi,prefix;
    String myJSON;
    JSONArray hasil = null;
    JSONObject job = null;
    /**
     * harga and qty are the last parsed price and quantity, and bruto is their product.
     * harga1..harga4 hold the item's prices for kilo, 5kg, 10kg and 25kg from the last getBara
     * lookup, and stay 0.0 until a lookup sets them.
     */
    double qty,harga,bruto,harga1,harga2,harga3,harga4;
    /**
     * Holds the date last picked in the dialog, starting at the creation time. The picker opens on
     * it, and dates the server writes into edtTgl don't change it.
     */
    Calendar myCalendar = Calendar.getInstance();
    SessionManager session;
    AsyncHttpClient client;
    /**
     * Unit code sent on save. The radio listener sets it to "kilo", "5kg", "10kg" or "25kg", and
     * getBara sets it to whatever unit the server returns for the item.
     */
    String satuan;
    EditText edtNota,edtTgl,edtKode,edtNama,edtHarga,edtQty,edtBruto,edtRemark;
    RadioButton rbSatuan;
    RadioGroup rgSatuan;
    Button btnSimpan,btnHapus,btnBatal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pakai);
        session = new SessionManager(getApplicationContext());
        //buat timeout client
        client = new AsyncHttpClient();
        // One retry with a 13000 ms timeout setting, and up to 30000 ms to wait for a response.
        // This single client is used by all five request methods.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);
        edtNota = (EditText) findViewById(R.id.edtNota);
        edtTgl = (EditText) findViewById(R.id.edtTgl);
        edtKode = (EditText) findViewById(R.id.edtKode);
        edtNama = (EditText) findViewById(R.id.edtNama);
        edtHarga = (EditText) findViewById(R.id.edtHarga);
        edtQty = (EditText) findViewById(R.id.edtQty);
        edtBruto = (EditText) findViewById(R.id.edtBruto);
        edtRemark = (EditText) findViewById(R.id.edtRemark);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        btnHapus = (Button) findViewById(R.id.btnHapus);
        btnBatal = (Button) findViewById(R.id.btnBatal);
        rgSatuan = (RadioGroup) findViewById(R.id.rgSatuan);
        //ambil keterangan login user
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        prefix = user.get("prefix");
        // Starts as "kilo" until the radio listener or an item lookup replaces it.
        satuan="kilo";
        // The reply arrives after onCreate returns, so the listeners registered below are already
        // in place when it fills nota and date.
        getNota();
        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                // adjustment, and SimpleDateFormat prints the month one-based.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                // Locale.US keeps the digits ASCII whatever the device language. simpan sends this
                // same text unchanged as tgl.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                edtTgl.setText(sdf.format(myCalendar.getTime()));
            }

        };
        // Enter in the nota field loads that saved nota with getData. Returning true consumes the
        // key-down so the EditText doesn't handle it too, while other keys and key-up return false
        // and reach the field.
        edtNota.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch(keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                            getData();
                            return true;
                    }
                }
                return false;
            }
        });

        edtTgl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on myCalendar's date, which is the last picked date or the screen's
                // creation time.
                new DatePickerDialog(PakaiActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        // Enter in the code field runs getBara, which fills the name and the four unit prices for
        // that code.
        edtKode.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    switch(keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                            getBara();
                            return true;
                    }
                }
                return false;
            }
        });

        // Maps the checked button's label to a unit and its price: "Kiloan" gives kilo/harga1,
        // "5Kg" gives 5kg/harga2, "10Kg" gives 10kg/harga3 and "25Kg" gives 25kg/harga4. A label
        // matching none leaves satuan and the price text unchanged. Writing edtHarga here also
        // fires its text watcher, so bruto is computed twice with the same inputs.
        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rbSatuan = (RadioButton) findViewById(checkedId);
                if(rbSatuan.getText().equals("Kiloan")){
                    satuan="kilo";
                    edtHarga.setText(""+harga1);
                } else if (rbSatuan.getText().equals("5Kg")){
                    satuan="5kg";
                    edtHarga.setText(""+harga2);
                } else if (rbSatuan.getText().equals("10Kg")){
                    satuan="10kg";
                    edtHarga.setText(""+harga3);
                } else if (rbSatuan.getText().equals("25Kg")){
                    satuan="25kg";
                    edtHarga.setText(""+harga4);
                }
                // ""+harga1 gives text such as "12500.0", which parses back as 12500. A qty that
                // Double.valueOf can't parse (cleared) leaves bruto as it was.
                try {
                    harga = Double.valueOf(edtHarga.getText().toString());
                    qty = Double.valueOf(edtQty.getText().toString());
                    bruto = harga * qty;
                    // The pattern has no fraction digits, so bruto is rounded to a whole number
                    // and grouped by thousands with the default locale's separator. For example,
                    // harga 12500 and qty 2.5 give 31250, shown as "31,250" under comma grouping,
                    // and 3750.5 shows as "3,750" because DecimalFormat rounds half to even.
                    DecimalFormat myFormatter = new DecimalFormat("#,###,###,###");
                    edtBruto.setText(myFormatter.format(bruto));
                } catch (NumberFormatException e) {
                    Log.e("error", e.getMessage());
                }
            }
        });

        // Runs on each keystroke and also when code sets the text, as btnBatal, simpan and hapus
        // do with "0", which the guard below skips. Double.valueOf accepts "2." as 2.0, but a lone
        // "." throws and is logged.
        edtQty.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and "0" are skipped, so bruto keeps its last value until qty becomes
                // a non-zero number and harga holds a number.
                if (!s.toString().equals("") && !s.toString().equals("0")) {
                    try {
                        harga = Double.valueOf(edtHarga.getText().toString());
                        qty = Double.valueOf(s.toString());
                        bruto = harga * qty;
                        DecimalFormat myFormatter = new DecimalFormat("#,###,###,###");
                        edtBruto.setText(myFormatter.format(bruto));
                    } catch (NumberFormatException e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Mirrors the quantity watcher with the two roles swapped. It fires when the user types a
        // price and whenever the radio listener, getBara or getData writes edtHarga. Clearing a
        // price of 12500 with qty 2 leaves bruto showing 25,000, because empty text is skipped.
        edtHarga.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !s.toString().equals("0")) {
                    try {
                        harga = Double.valueOf(s.toString());
                        qty = Double.valueOf(edtQty.getText().toString());
                        bruto = harga * qty;
                        DecimalFormat myFormatter = new DecimalFormat("#,###,###,###");
                        edtBruto.setText(myFormatter.format(bruto));
                    } catch (NumberFormatException e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Discards the form and requests a fresh nota number. The unit radio, satuan and
        // harga1..harga4 keep their current values. Qty and price are set to "0", which both
        // watchers skip, so bruto is zeroed directly afterwards.
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNota();
                edtKode.setText("");
                edtNama.setText("");
                edtQty.setText("0");
                edtHarga.setText("0");
                edtBruto.setText("0");
                edtRemark.setText("");
            }
        });

        // Asks for confirmation first. setCancelable(false) stops back from closing the dialog, so
        // it ends only through Ya, which calls hapus on the nota now in edtNota, or Tidak.
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PakaiActivity.this);
                builder.setTitle("Konfirmasi")
                        .setMessage("Apakah nota ini akan dihapus?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                hapus();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setCancelable(false).show();
            }
        });

        // Checks the fields in order and marks only the first that fails, so an empty nota hides a
        // missing date until the nota is filled. Qty and price are rejected when empty or exactly
        // "0". Name, remark and bruto aren't checked. Only a full pass shows the snackbar and
        // calls simpan.
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(edtNota.getText().toString().trim().equals("")){
                    edtNota.setError("Masukan nota..");
                } else if (edtTgl.getText().toString().trim().equals("")){
                    edtTgl.setError("Masukan Tanggal..");
                } else if (edtKode.getText().toString().trim().equals("")){
                    edtKode.setError("Masukan Kode Barang..");
                } else if (edtQty.getText().toString().trim().equals("0") || edtQty.getText().toString().trim().isEmpty()){
                    edtQty.setError("Masukan Qty..");
                } else if (edtHarga.getText().toString().trim().equals("0") || edtHarga.getText().toString().trim().isEmpty()){
                    edtHarga.setError("Masukan Harga..");
                } else{
                    Snackbar.make(view, "Proses Simpan...", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                    simpan();
                }
            }
        });
    }

    /**
     * Asks for the next nota number for this prefix and trans "pakai", with its date. On success
     * "1" it fills edtNota and edtTgl and moves focus to the code field; any other status shows
     * the server's message.
     */
    private void getNota(){
        RequestParams params=new RequestParams();
        params.put("reqID","getNota");
        params.put("scode",session.scode());
        params.put("prefix",prefix);
        params.put("trans","pakai");
        client.post(session.url(),params,new JsonHttpResponseHandler(){
            // Set in onStart and dismissed at the end of onSuccess and in both failure overloads.
            // In onSuccess the dismiss sits after the try/catch, so a missing key still closes the
            // dialog.
            Dialog dialog;

            @Override
            public void onStart() {
                // called before request is started
                dialog = ProgressDialog.show(PakaiActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON=response.toString();
                    // getString throws JSONException when a key is absent, and the catch only logs
                    // it, so the fields keep their old text.
                    String status=response.getString("success");
                    if(status.equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        edtKode.requestFocus();
                    } else {
                        String err = response.getString("message");
                        Toast.makeText(getApplicationContext(),err,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    Log.e("error", e.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Used when the error body parses as a JSON object. The same lost-connection toast
                // appears whatever the status code.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),"Koneksi Internet Terputus..",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode,headers,res,t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads a saved usage entry by the nota in edtNota. Each element of the returned hasil array
     * is written into the same fields, so with several rows the last one stays on screen, and an
     * empty array changes nothing.
     */
    private void getData(){
        RequestParams params=new RequestParams();
        params.put("reqID","getTrans");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("trans","pakai");
        client.post(session.url(),params,new JsonHttpResponseHandler(){
            Dialog dialog;

            @Override
            public void onStart() {
                // called before request is started
                dialog = ProgressDialog.show(PakaiActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON=response.toString();
                    String status=response.getString("success");
                    if(status.equals("1")){
                        hasil = response.getJSONArray("hasil");
                        for(int i=0;i < hasil.length();i++) {
                            JSONObject job = hasil.getJSONObject(i);
                            edtNota.setText(job.getString("nota"));
                            edtTgl.setText(job.getString("tgl"));
                            edtKode.setText(job.getString("bara"));
                            edtNama.setText(job.getString("nama"));
                            // Maps the stored unit code back to its radio button, and an unknown
                            // code leaves the radio and satuan untouched. RadioGroup.check doesn't
                            // call the listener when that button is already checked, so satuan
                            // then keeps its current value.
                            if(job.getString("satuan").equals("kilo")){
                                rgSatuan.check(R.id.rbKilo);
                            } else if(job.getString("satuan").equals("5kg")){
                                rgSatuan.check(R.id.rbKarung5);
                            } else if (job.getString("satuan").equals("10kg")){
                                rgSatuan.check(R.id.rbKarung10);
                            } else if (job.getString("satuan").equals("25kg")){
                                rgSatuan.check(R.id.rbKarung25);
                            }
                            // Must stay after the radio check. The check runs the listener, which
                            // rewrites harga from harga1..harga4 and recomputes bruto, so the
                            // stored price, qty and bruto set here replace that result.
                            edtHarga.setText(job.getString("harga_asli"));
                            edtQty.setText(job.getString("qty_asli"));
                            edtBruto.setText(job.getString("bruto"));
                            edtRemark.setText(job.getString("remark"));
                            edtKode.requestFocus();
                        }
                    } else {
                        String err = response.getString("message");
                        Toast.makeText(getApplicationContext(),err,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    Log.e("error", e.getMessage());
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
                super.onFailure(statusCode,headers,res,t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the code in edtKode at this user's lokasi and stores the item's four buying prices.
     * The price shown follows the unit the server gives for the item. When success isn't "1", the
     * name is cleared, the price set to "0" and focus returned to the code field for another try.
     */
    private void getBara(){
        RequestParams params=new RequestParams();
        params.put("reqID","getBara");
        params.put("scode",session.scode());
        params.put("bara",edtKode.getText().toString());
        params.put("lokasi",lokasi);
        client.post(session.url(),params,new JsonHttpResponseHandler(){
            Dialog dialog;

            @Override
            public void onStart() {
                // called before request is started
                dialog = ProgressDialog.show(PakaiActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON=response.toString();
                    String status=response.getString("success");
                    if(status.equals("1")){
                        hasil = response.getJSONArray("hasil");
                        // As in getData, each row overwrites the same fields and prices, so only
                        // the last row's values remain.
                        for(int i=0;i < hasil.length();i++) {
                            JSONObject job = hasil.getJSONObject(i);
                            edtNama.setText(job.getString("nama"));
                            // Double.valueOf accepts text such as "12500" or "12500.00". Any other
                            // text throws and jumps to the catch, and prices parsed before it stay
                            // stored.
                            harga1 = Double.valueOf(job.getString("hbeli1"));
                            harga2 = Double.valueOf(job.getString("hbeli2"));
                            harga3 = Double.valueOf(job.getString("hbeli3"));
                            harga4 = Double.valueOf(job.getString("hbeli4"));
                            satuan = job.getString("satuan");
                            if(satuan.equals("kilo")){
                                // The price is written before the radio check, so the watcher
                                // recomputes bruto from it. If the radio then changes, the
                                // listener writes the same hargaN again, so the order doesn't
                                // change the result.
                                edtHarga.setText(""+harga1);
                                rgSatuan.check(R.id.rbKilo);
                            } else if(satuan.equals("5kg")){
                                edtHarga.setText(""+harga2);
                                rgSatuan.check(R.id.rbKarung5);
                            } else if (satuan.equals("10kg")){
                                edtHarga.setText(""+harga3);
                                rgSatuan.check(R.id.rbKarung10);
                            } else if (satuan.equals("25kg")){
                                edtHarga.setText(""+harga4);
                                rgSatuan.check(R.id.rbKarung25);
                            }
                            // Reparses the shown price. With a unit matching none of the four,
                            // this picks up whatever price text was already there, and a blank
                            // field throws and is only logged.
                            harga = Double.valueOf(edtHarga.getText().toString());
                        }
                    } else {
                        String err = response.getString("message");
                        edtNama.setText("");
                        // The watcher skips "0", so bruto keeps the value computed for the
                        // previous item.
                        edtHarga.setText("0");
                        edtKode.requestFocus();
                        Toast.makeText(getApplicationContext(),err,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    Log.e("error", e.getMessage());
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
                super.onFailure(statusCode,headers,res,t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the whole form as one usage entry, sending values as the fields show them. qty goes as
     * typed, harga as its text such as "12500.0", and bruto with DecimalFormat's grouping
     * separators or as getData filled it. satuan comes from the field rather than being re-read
     * from the radio.
     */
    private void simpan(){
        RequestParams params=new RequestParams();
        params.put("reqID","setPakai");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("tgl",edtTgl.getText().toString());
        params.put("lokasi",lokasi);
        params.put("bara",edtKode.getText().toString());
        params.put("nama",edtNama.getText().toString());
        params.put("qty",edtQty.getText().toString());
        params.put("harga",edtHarga.getText().toString());
        params.put("bruto",edtBruto.getText().toString());
        params.put("remark",edtRemark.getText().toString());
        params.put("satuan",satuan);
        params.put("id_user",id_user);
        params.put("trans","pakai");
        params.put("prefix",prefix);
        client.post(session.url(),params,new JsonHttpResponseHandler(){
            Dialog dialog;

            @Override
            public void onStart() {
                // called before request is started
                dialog = ProgressDialog.show(PakaiActivity.this, "Menyimpan Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON=response.toString();
                    String status=response.getString("success");
                    if(status.equals("1")){
                        // On success the reply carries the next nota and date, so the form is
                        // ready for another entry without calling getNota.
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        // If the radio was on another unit, this check fires the listener, which
                        // writes harga1 from the last lookup into harga. It runs before the
                        // resets below, so harga, qty and bruto still end at "0".
                        rgSatuan.check(R.id.rbKilo);
                        edtKode.setText("");
                        edtNama.setText("");
                        edtQty.setText("0");
                        edtHarga.setText("0");
                        edtBruto.setText("0");
                        edtRemark.setText("");
                        edtKode.requestFocus();
                        Toast.makeText(getApplicationContext(),"Pemakaian sudah disimpan",Toast.LENGTH_SHORT).show();
                    } else {
                        String err = response.getString("message");
                        Toast.makeText(getApplicationContext(),err,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    Log.e("error", e.getMessage());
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
                super.onFailure(statusCode,headers,res,t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the nota in edtNota with prefix and trans. On success the reply's nota and date
     * replace the form's, and the other fields are reset as after a save, including the radio
     * going back to kilo.
     */
    private void hapus(){
        RequestParams params=new RequestParams();
        params.put("reqID","delPakai");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("trans","pakai");
        params.put("prefix",prefix);
        client.post(session.url(),params,new JsonHttpResponseHandler(){
            Dialog dialog;

            @Override
            public void onStart() {
                // called before request is started
                dialog = ProgressDialog.show(PakaiActivity.this, "Menghapus Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON=response.toString();
                    String status=response.getString("success");
                    if(status.equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        // Kept before the field resets, so any price the radio listener writes
                        // here is cleared by them.
                        rgSatuan.check(R.id.rbKilo);
                        edtKode.setText("");
                        edtNama.setText("");
                        edtQty.setText("0");
                        edtHarga.setText("0");
                        edtBruto.setText("0");
                        edtRemark.setText("");
                        edtKode.requestFocus();
                        Toast.makeText(getApplicationContext(),"Pemakaian sudah dihapus",Toast.LENGTH_SHORT).show();
                    } else {
                        String err = response.getString("message");
                        Toast.makeText(getApplicationContext(),err,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    Log.e("error", e.getMessage());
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
                super.onFailure(statusCode,headers,res,t);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(),res+" - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
