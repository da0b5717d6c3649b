/*
 * Drives a purchase ("beli") entry form that reads and writes one item line at a time through a
 * JSON web service. onCreate reads the user id, location and prefix from SessionManager, asks the
 * server for the next nota and wires the listeners. Enter on the nota field loads an existing
 * transaction, and Enter on the item code loads that item's four unit prices. The unit radio group
 * and the qty and price watchers keep bruto equal to harga times qty. Simpan validates and posts
 * the form, Hapus confirms and posts a delete for the current nota, and every request goes through
 * the one AsyncHttpClient to session.url() with a reqID and session.scode(). The fields satuan,
 * harga1..harga4, harga, qty and bruto are shared by the listeners and the response handlers, so a
 * reply that writes a price or checks a unit also sets off those listeners.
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

/**
 * Its fields are read and written from several anonymous listeners and response handlers, which is
 * why they are instance fields and not locals of onCreate.
 */
public class BeliActivity extends AppCompatActivity {

    /**
     * Supplies the user details read once in onCreate, and the service URL and scode value sent
     * with every request.
     */
    SessionManager session;

    EditText edtNota, edtTgl, edtKode, edtNama, edtHarga, edtQty, edtBruto,
            edtRemark;
    Button btnSimpan, btnHapus, btnBatal;
    RadioGroup rgSatuan;
    /**
     * Set by the unit listener to the button just checked, and read only there.
     */
    RadioButton rbSatuan;

    AsyncHttpClient client;
    /**
     * satuan is the unit code sent on save. The unit listener sets it to "kilo", "5kg", "10kg" or
     * "25kg", and getBara sets it to whatever string the server returns.
     */
    String id_user,lokasi, prefix, satuan;
    /**
     * double keeps whole amounts exact far beyond any bruto, where float would already round them
     * above 16,777,216.
     */
    double bruto, qty, harga, harga1, harga2, harga3, harga4;
    /**
     * Holds the raw text of the latest JSON reply; every response handler overwrites it.
     */
    String myJSON;

    /**
     * Keeps the last date picked so the picker reopens on it. It starts at the current date and is
     * not updated from the dates the server writes into edtTgl.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Rows of the latest getData or getBara reply; each of those handlers replaces it.
     */
    JSONArray hasil = null;
    JSONObject job = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // One retry after a failed attempt, with 13000 ms between attempts. The next line caps the
        // wait for a reply at 30000 ms.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);

        //Casting Object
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

        // id_user, lokasi and prefix are assigned only here, so every later request sends the
        // values read when the activity was created.
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        prefix = user.get("prefix");
        // Default unit code, so a save made before any unit is chosen or any item is loaded sends
        // "kilo".
        satuan = "kilo";

        // Asynchronous: edtNota and edtTgl are filled when the reply arrives, after the listeners
        // below are already attached.
        getNota();

        //Date Picker
        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker passes a zero-based month, the same base Calendar.MONTH uses, so it
                // is stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Locale.US keeps the yyyy-MM-dd text in ASCII digits whatever the device locale.
                // This text is what simpan sends as tgl.
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                edtTgl.setText(sdf.format(myCalendar.getTime()));
            }

        };

        //EditText on Key Listener
        edtNota.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only ACTION_DOWN is acted on, so one Enter press sends one getTrans request and
                // not a second on key release. Returning true keeps the Enter key from reaching
                // the field.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                            getData();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        //Date Picker Click
        edtTgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at myCalendar's date, which is the last one picked or today, not the date
                // currently shown in edtTgl.
                new DatePickerDialog(BeliActivity.this, tgl, myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        //EditText on Key Listener
        edtKode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode){
                        case KeyEvent.KEYCODE_ENTER:
                            // On success getBara fills the name and prices for the typed code and
                            // checks the unit.
                            getBara();

                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        //On Check Change Listener
        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is the id of the newly checked button. The unit is then chosen by that
                // button's label, so the four labels below must match the layout text exactly. Any
                // other label leaves satuan and the price as they were.
                rbSatuan = (RadioButton) findViewById(checkedId);
                switch (rbSatuan.getText().toString()){
                    case "Kiloan":
                        satuan = "kilo";
                        // ""+harga1 gives Java's double text, so 12500 becomes "12500.0". Setting
                        // it fires the price watcher, which computes bruto once before the block
                        // below computes it again.
                        edtHarga.setText(""+harga1);
                        break;
                    case "5Kg":
                        satuan = "5kg";
                        edtHarga.setText(""+harga2);
                        break;
                    case "10Kg":
                        satuan = "10kg";
                        edtHarga.setText(""+harga3);
                        break;
                    case "25Kg":
                        satuan = "25kg";
                        edtHarga.setText(""+harga4);
                        break;
                }

                // Double.valueOf throws NumberFormatException on empty or non-numeric text, such as
                // a cleared qty; bruto then keeps its previous value.
                try {
                    harga = Double.valueOf(edtHarga.getText().toString());
                    qty = Double.valueOf(edtQty.getText().toString());
                    bruto = harga * qty;
                    // Bruto is a double product shown with grouping and no decimals in the default
                    // locale. For example, harga 12500.0 and qty 3 give 37500, shown as "37,500"
                    // under a US locale. This grouped text is what simpan() later sends as "bruto".
                    DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                    edtBruto.setText(formatter.format(bruto));
                } catch (NumberFormatException e) {
                    Log.e("error", e.getMessage());
                }
            }
        });

        //EditText on Text changed Listener
        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The empty and "0" cases are skipped. In those cases, and when either field holds
                // no number (a cleared price), bruto keeps its previous value instead of dropping
                // to zero.
                if(!charSequence.toString().equals("") && !charSequence.toString().equals("0")){
                    // Takes the price from edtHarga and the quantity from charSequence, the new
                    // qty text. For example, price "7500.0" and qty "4" give bruto 30000.0, shown
                    // as "30,000" under a US locale.
                    try {
                        harga = Double.valueOf(edtHarga.getText().toString());
                        qty = Double.valueOf(charSequence.toString());
                        bruto = harga * qty;
                        DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                        edtBruto.setText(formatter.format(bruto));
                    } catch (NumberFormatException e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //EditText on Text changed Listener
        edtHarga.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirror of the qty watcher: here the new text is the price and the quantity is
                // read from edtQty. A non-numeric qty lands in the catch, and bruto is left as it
                // was.
                if(!charSequence.toString().equals("") && !charSequence.toString().equals("0")) {
                    try {
                        harga = Double.valueOf(charSequence.toString());
                        qty = Double.valueOf(edtQty.getText().toString());
                        bruto = harga * qty;
                        DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                        edtBruto.setText(formatter.format(bruto));
                    } catch (NumberFormatException e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Button Click
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server for a fresh nota and date. The field resets below run at once,
                // before that reply arrives.
                getNota();
                edtKode.setText("");
                edtNama.setText("");
                // Order matters here. qty "1" fires the qty watcher, which recomputes bruto from
                // the old price. The price watcher skips price "0". Bruto is then forced to "0"
                // last, so the screen ends at zero. The checked unit and satuan are left as they
                // were.
                edtQty.setText("1");
                edtHarga.setText("0");
                edtBruto.setText("0");
                edtRemark.setText("");
                edtKode.requestFocus();
            }
        });

        //Button Click
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only through the Ya button. setCancelable(false) stops back or an
                // outside touch from closing the dialog, so one of the two buttons must be chosen.
                new AlertDialog.Builder(BeliActivity.this)
                        .setTitle("Konfirmasi")
                        .setMessage("Apakah nota ini akan dihapus?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // hapus deletes by the nota currently in edtNota, whatever item
                                // line is shown below it.
                                hapus();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

        //Button Click
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, which gets an inline
                // error. simpan runs only when nota, tgl and kode are non-blank and qty and harga
                // are neither blank nor the exact text "0".
                if(edtNota.getText().toString().trim().equals("")){
                    edtNota.setError("Masukan nota..");
                }else if(edtTgl.getText().toString().trim().equals("")){
                    edtTgl.setError("Masukan Tanggal..");
                }else if(edtKode.getText().toString().trim().equals("")){
                    edtKode.setError("Masukan Kode Barang..");
                }else if(edtQty.getText().toString().trim().equals("0") || edtQty.getText().toString().trim().isEmpty()){
                    edtQty.setError("Masukan Qty..");
                }else if(edtHarga.getText().toString().trim().equals("0") || edtHarga.getText().toString().trim().isEmpty()){
                    edtHarga.setError("Masukan Harga..");
                }else{
                    // The snackbar is only a notice; simpan's handler reports the outcome in a
                    // toast.
                    Snackbar.make(v, "Proses Simpan...", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();

                    simpan();
                }
            }
        });
    }

    /**
     * Requests the next nota number and date for a purchase under this user's prefix. On success
     * it fills edtNota and edtTgl and moves focus to the item code; otherwise it shows the
     * server's message.
     */
    private void getNota(){
        RequestParams params = new RequestParams();
        params.put("reqID", "getNota");
        params.put("scode", session.scode());
        params.put("prefix",prefix);
        params.put("trans", "beli");

        // Each handler keeps its own dialog field, created in onStart. The library calls onStart
        // before the request is sent, so dialog is set by the time the later callbacks dismiss it.
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog= ProgressDialog.show(BeliActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON = response.toString();
                    String status = response.getString("success");
                    // The service signals success with the string "1" in success. Any other value
                    // counts as failure, and its message is shown. A missing key throws and lands
                    // in the catch.
                    if (status.equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));

                        edtKode.requestFocus();
                    }else{
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("error",e.getMessage());
                }
                // Placed after the try/catch so the progress dialog closes even when a key is
                // missing and getString throws.
                dialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse){
                // Called for an error status or a failed connection, with a JSON body when one
                // could be parsed. The toast reports a lost connection in every case.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                // Called when the reply body is not JSON; res is the raw body text and goes into
                // the toast.
                super.onFailure(statusCode, headers, res, error);

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), res + " - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads an existing purchase by the nota typed in edtNota and fills the whole form from it.
     * The dialog and failure handling are the same as in getNota.
     */
    private void getData(){
        RequestParams params = new RequestParams();
        params.put("reqID", "getTrans");
        params.put("scode", session.scode());
        params.put("nota", edtNota.getText().toString());
        params.put("trans","beli");

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog= ProgressDialog.show(BeliActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON = response.toString();
                    String status = response.getString("success");
                    if (status.equals("1")){
                        // getJSONArray throws when hasil is absent, which jumps to the catch and
                        // leaves the form unchanged.
                        hasil = response.getJSONArray("hasil");

                        // Every row writes the same fields, so with several rows the form ends up
                        // showing the last one. The local job shadows the field of the same name.
                        for (int i=0; i<hasil.length(); i++){
                            JSONObject job = hasil.getJSONObject(i);

                            edtNota.setText(job.getString("nota"));
                            edtTgl.setText(job.getString("tgl"));
                            edtKode.setText(job.getString("bara"));
                            edtNama.setText(job.getString("nama"));

                            // RadioGroup.check() fires onCheckedChanged only when the checked
                            // button changes. When it fires, the listener writes edtHarga from
                            // harga1..harga4, so harga_asli and qty_asli are set after it.
                            if(job.getString("satuan").equals("kilo")){
                                //Kiloan
                                rgSatuan.check(R.id.rbKilo);
                            }else if(job.getString("satuan").equals("5kg")){
                                //Karung 5
                                rgSatuan.check(R.id.rbKarung5);
                            }else if(job.getString("satuan").equals("10kg")){
                                //Karung 10
                                rgSatuan.check(R.id.rbKarung10);
                            }else if(job.getString("satuan").equals("25kg")){
                                //Karung 25
                                rgSatuan.check(R.id.rbKarung25);
                            }

                            // The price text is shown as the server sent it, and simpan sends it
                            // back unchanged unless it is edited.
                            edtHarga.setText(job.getString("harga_asli"));
                            edtQty.setText(job.getString("qty_asli"));

                            // Bruto from the server is written last. The unit listener and the
                            // watchers recomputed bruto, and this line puts the stored value back.
                            edtBruto.setText(job.getString("bruto"));
                            // Focus returns to the item code, so the next Enter there runs getBara
                            // for whatever code is typed.
                            edtRemark.setText(job.getString("remark"));

                            edtKode.requestFocus();
                        }
                    }else{
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse){
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                super.onFailure(statusCode, headers, res, error);

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), res + " - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the code in edtKode at this user's location and loads the item's name, its four
     * purchase prices (one per unit) and the unit the server returns for it.
     */
    private void getBara(){
        RequestParams params = new RequestParams();
        params.put("reqID", "getBara");
        params.put("scode", session.scode());
        params.put("bara", edtKode.getText().toString());
        params.put("lokasi", lokasi);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog= ProgressDialog.show(BeliActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON = response.toString();
                    String status = response.getString("success");
                    if (status.equals("1")){
                        hasil = response.getJSONArray("hasil");

                        for (int i=0; i<hasil.length(); i++){
                            JSONObject job = hasil.getJSONObject(i);

                            edtNama.setText(job.getString("nama"));
                            // getString throws on a missing key and Double.valueOf throws on
                            // non-numeric text. Either way the catch stops the load midway, with
                            // only the earlier fields set.
                            harga1 = Double.valueOf(job.getString("hbeli1"));
                            harga2 = Double.valueOf(job.getString("hbeli2"));
                            harga3 = Double.valueOf(job.getString("hbeli3"));
                            harga4 = Double.valueOf(job.getString("hbeli4"));
                            satuan = job.getString("satuan");

                            // The price is written before the unit is checked. If the check
                            // changes the button, the unit listener runs and writes the price for
                            // that button's label. Example: satuan "5kg" and hbeli2 "60000" put
                            // "60000.0" in edtHarga and check rbKarung5; with qty 2 the price
                            // watcher shows bruto "120,000" under a US locale. A unit outside
                            // these four leaves the price and the checked button unchanged, while
                            // satuan keeps the server's string.
                            if (satuan.equals("kilo")){
                                edtHarga.setText(""+harga1);
                                rgSatuan.check(R.id.rbKilo);
                            }else if (satuan.equals("5kg")){
                                edtHarga.setText(""+harga2);
                                rgSatuan.check(R.id.rbKarung5);
                            }else if (satuan.equals("10kg")){
                                edtHarga.setText(""+harga3);
                                rgSatuan.check(R.id.rbKarung10);
                            }else if (satuan.equals("25kg")){
                                edtHarga.setText(""+harga4);
                                rgSatuan.check(R.id.rbKarung25);
                            }

                            // Reads the price back from the field, so harga matches whatever text
                            // the branch above or the unit listener left there.
                            harga = Double.valueOf(edtHarga.getText().toString());
                        }
                    }else{
                        // On a failed lookup the name is cleared and the price is set to "0". The
                        // price watcher skips "0", so bruto keeps its last value.
                        String message = response.getString("message");
                        edtNama.setText("");
                        edtHarga.setText("0");
                        edtKode.requestFocus();
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse){
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                super.onFailure(statusCode, headers, res, error);

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), res + " - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the whole form as a setBeli request. Every value is the screen text, so harga goes as
     * text such as "12500.0". satuan comes from the field, not from the radio group.
     */
    private void simpan(){
        RequestParams params = new RequestParams();
        params.put("reqID", "setBeli");
        params.put("scode", session.scode());
        params.put("nota", edtNota.getText().toString());
        params.put("tgl", edtTgl.getText().toString());
        params.put("lokasi", lokasi);
        params.put("bara", edtKode.getText().toString());
        params.put("nama", edtNama.getText().toString());
        params.put("qty", edtQty.getText().toString());
        params.put("harga", edtHarga.getText().toString());
        params.put("bruto", edtBruto.getText().toString());
        params.put("remark", edtRemark.getText().toString());
        params.put("satuan", satuan);
        params.put("id_user", id_user);
        params.put("trans", "beli");
        params.put("prefix", prefix);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog= ProgressDialog.show(BeliActivity.this, "Menyimpan Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON = response.toString();
                    String status = response.getString("success");
                    // On success the reply's nota and tgl replace the form's, and the item line is
                    // reset for the next entry.
                    if (status.equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        // When another unit was checked, this fires the listener, which sets
                        // satuan back to "kilo" and writes its price; the resets below clear it.
                        rgSatuan.check(R.id.rbKilo);
                        // These resets follow the same order as Batal. qty "1" fires the qty
                        // watcher, the price watcher skips price "0", and bruto is written last so
                        // it ends at "0".
                        edtKode.setText("");
                        edtNama.setText("");
                        edtQty.setText("1");
                        edtHarga.setText("0");
                        edtBruto.setText("0");
                        edtRemark.setText("");

                        edtKode.requestFocus();
                        Toast.makeText(getApplicationContext(),"Pembelian sudah disimpan",Toast.LENGTH_SHORT).show();
                    }else{
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse){
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                super.onFailure(statusCode, headers, res, error);

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), res + " - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes the purchase whose nota is in edtNota. The server's reply supplies the nota and date
     * the form shows next.
     */
    private void hapus(){
        RequestParams params = new RequestParams();
        params.put("reqID", "delBeli");
        params.put("scode", session.scode());
        params.put("nota", edtNota.getText().toString());
        params.put("trans", "beli");
        params.put("prefix", prefix);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog= ProgressDialog.show(BeliActivity.this, "Menghapus Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try{
                    myJSON = response.toString();
                    String status = response.getString("success");
                    if (status.equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        // rbKilo is checked and the line is cleared in the same order as after a
                        // save, so bruto ends at "0".
                        rgSatuan.check(R.id.rbKilo);
                        edtKode.setText("");
                        edtNama.setText("");
                        edtQty.setText("1");
                        edtHarga.setText("0");
                        edtBruto.setText("0");
                        edtRemark.setText("");

                        edtKode.requestFocus();
                        Toast.makeText(getApplicationContext(),"Pembelian sudah dihapus",Toast.LENGTH_SHORT).show();
                    }else{
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    Log.e("error",e.getMessage());
                }
                // As in the other handlers, the dialog closes after the try/catch, whatever the
                // reply held.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  JSONObject errorResponse){
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                super.onFailure(statusCode, headers, res, error);

                dialog.dismiss();
                Toast.makeText(getApplicationContext(), res + " - Response cannot be parsed as JSON data",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
