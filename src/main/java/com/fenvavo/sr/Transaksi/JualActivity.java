/*
 * Runs one sales ("jual") entry screen that talks to a server at session.url(), where every
 * request posts a reqID and the session scode. On start it asks for a fresh nota number and date.
 * Enter in the nota field loads a stored sale, and Enter in the code field looks up an item's name
 * and four unit prices. Edits to price, quantity or unit recompute the gross amount. Save
 * validates the form and posts every field, and Delete posts the nota. All five requests share one
 * client, and each shows a progress dialog from onStart until its result callback dismisses it.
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

public class JualActivity extends AppCompatActivity {
    SessionManager session;
    /**
     * Read once from the session in onCreate. prefix goes with getNota, simpan and hapus, lokasi
     * goes with getBara and simpan, and id_user goes only with simpan.
     */
    String id_user,lokasi,prefix;
    /**
     * Shared by all five requests, so its retry and timeout settings from onCreate apply to each
     * of them.
     */
    AsyncHttpClient client;
    EditText edtNota,
            edtTgl,
            edtKode,
            edtNama,
            edtHarga,
            edtQty,
            edtBruto,
            edtRemark;
    Button btnSimpan,
            btnHapus,
            btnBatal;
    /**
     * harga1 to harga4 are the prices for kilo, 5kg, 10kg and 25kg, set only by a successful
     * getBara. They stay 0.0 until then and keep the last item's values afterwards. harga, qty and
     * bruto hold the last values the listeners parsed and multiplied.
     */
    double harga,qty,bruto, harga1,harga2,harga3,harga4;
    /**
     * Unit code sent with a save. The radio listener sets it to "kilo", "5kg", "10kg" or "25kg",
     * but getBara copies the server's string as is, even if it matches none of these.
     */
    String satuan;
    /**
     * The date picker opens at this calendar and the listener writes the picked date into it.
     * Server dates put in edtTgl never update it.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Reused by both getData and getBara for the "hasil" array of the latest response.
     */
    JSONArray hasil = null;
    JSONObject job = null;
    String myJSON;

    RadioGroup rgSatuan;
    RadioButton rbSatuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jual);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // Allows one retry, with 13000 ms as the library's retry timeout, while a response may
        // take up to 30000 ms before it times out.
        client.setMaxRetriesAndTimeout(1,13000);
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

        // The session map supplies the three values keyed "id_user", "lokasi" and "prefix". A
        // missing key leaves the field null.
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        prefix = user.get("prefix");

        // Starts on the kilo unit, the same unit that Batal and a successful save or delete select
        // again through rbKilo.
        satuan = "kilo";

        // Asynchronous. The nota and date fields fill in only when the response arrives, after
        // onCreate has returned and the listeners below are attached.
        getNota();

        // Calendar months are zero-based, so the picker's monthOfYear is stored as given, and
        // SimpleDateFormat prints MM one-based. Locale.US keeps the digits ASCII in the
        // "yyyy-MM-dd" text.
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

        // Only the key-down half of Enter triggers a load, so one press sends one getData request.
        // Returning true consumes the key, so the field gets no newline.
        edtNota.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Perform action on key press
                    getData();
                    return true;
                }
                return false;
            }
        });

        edtTgl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picker at myCalendar's year, month and day: the last picked date, or
                // the current date if none was picked.
                new DatePickerDialog(JualActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Enter in the item code field starts the getBara lookup. It follows the same key-down
        // rule as the nota field.
        edtKode.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // Perform action on key press
                    getBara();
                    return true;
                }
                return false;
            }
        });

        // Fires on user taps and also whenever rgSatuan.check() changes the selection in code. It
        // picks the price by the button's label text, and a label matching none of the four leaves
        // satuan and the price unchanged. Writing edtHarga also runs the price watcher, and the
        // block below then recomputes once more. For example, with harga2 = 62500.0 and qty "2",
        // choosing "5Kg" shows price "62500.0" and bruto "125,000".
        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                rbSatuan = (RadioButton) findViewById(checkedId);

                if (rbSatuan.getText().equals("Kiloan")) {
                    satuan = "kilo";
                    edtHarga.setText(""+harga1);
                }else if (rbSatuan.getText().equals("5Kg")) {
                    satuan = "5kg";
                    edtHarga.setText(""+harga2);
                }else if (rbSatuan.getText().equals("10Kg")) {
                    satuan = "10kg";
                    edtHarga.setText(""+harga3);
                }else if (rbSatuan.getText().equals("25Kg")) {
                    satuan = "25kg";
                    edtHarga.setText(""+harga4);
                }
                // A qty that holds no number (cleared) leaves bruto as it was.
                try {
                    harga = Double.valueOf(edtHarga.getText().toString());
                    qty = Double.valueOf(edtQty.getText().toString());
                    bruto = harga * qty;

                    // The pattern has no fraction digits, so the result is rounded half-even to a
                    // whole number. The grouping separator comes from the default locale: 18750.0
                    // prints as "18,750" under a comma-grouping locale.
                    DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                    edtBruto.setText(formatter.format(bruto));
                } catch (NumberFormatException e) {
                    Log.e("error", e.getMessage());
                }
            }
        });

        // Also runs when code calls setText on edtQty. When Batal writes "1", this computes bruto
        // with whatever price is still showing, before the reset overwrites it.
        edtQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and a lone "0" are skipped, and bruto keeps its previous value, as it
                // does when either field holds no number. Text like "0.0" or "00" is still computed.
                if (!s.toString().equals("") && !s.toString().equals("0")) {
                    try {
                        harga = Double.valueOf(edtHarga.getText().toString());
                        // Reads the new text from s, not from the field. Text such as "1.5"
                        // parses, while "-" or "." throws and is only logged.
                        qty = Double.valueOf(s.toString());
                        bruto = harga * qty;

                        DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                        edtBruto.setText(formatter.format(bruto));
                    } catch (NumberFormatException e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirrors the quantity watcher with the roles swapped. Because a lone "0" is skipped, the
        // resets that write "0" into the price never recompute bruto, so each reset writes bruto
        // itself.
        edtHarga.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !s.toString().equals("0")) {
                    try {
                        harga = Double.valueOf(s.toString());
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the next nota and date asynchronously. The field resets below happen
                // immediately, before that response arrives.
                getNota();
                // Selecting rbKilo can fire the unit listener, which writes harga1 from the last
                // lookup into the price. The "0" written two lines later replaces it.
                rgSatuan.check(R.id.rbKilo);
                edtKode.setText("");
                edtNama.setText("");
                edtQty.setText("1");
                edtHarga.setText("0");
                // Must come after the quantity and price resets. Writing "1" into qty recomputes
                // bruto from the old price, and the "0" price is skipped by its watcher.
                edtBruto.setText("0");
                edtRemark.setText("");
            }
        });

        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not cancelable, so only "Ya" or "Tidak" closes it. "Ya" deletes whatever nota
                // the field holds at that moment.
                new AlertDialog.Builder(JualActivity.this)
                        .setTitle("Konfirmasi")
                        .setMessage("Apakah nota ini akan dihapus?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                hapus();
                            }
                        })
                        .setNegativeButton("Tidak",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).show();
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first failing field gets an error. Qty and price are rejected when they
                // read exactly "0", the value a reset leaves in them, or are empty.
                if (edtNota.getText().toString().trim().equals("")) {
                    edtNota.setError("Masukan nota..");
                } else if (edtTgl.getText().toString().trim().equals("")) {
                    edtTgl.setError("Masukan Tanggal..");
                } else if (edtKode.getText().toString().trim().equals("")) {
                    edtKode.setError("Masukan Kode Barang..");
                } else if (edtQty.getText().toString().trim().equals("0") || edtQty.getText().toString().trim().isEmpty()) {
                    edtQty.setError("Masukan Qty..");
                } else if (edtHarga.getText().toString().trim().equals("0") || edtHarga.getText().toString().trim().isEmpty()) {
                    edtHarga.setError("Masukan Harga..");
                } else {
                    // The snackbar only signals progress. The request itself and its own dialog
                    // start in simpan().
                    Snackbar.make(view, "Proses Simpan...", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                    simpan();
                }
            }
        });

    }

    /**
     * Asks the server for the next sales nota number and date for this prefix. Success puts them
     * in the form and moves focus to the item code field.
     */
    private void getNota() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "getNota");
        requestParams.put("scode", session.scode());
        requestParams.put("prefix", prefix);
        requestParams.put("trans", "jual");

        client.post(session.url(), requestParams, new JsonHttpResponseHandler(){
            // The library calls onStart before any result callback, so dialog is set before every
            // dismiss() below.
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(JualActivity.this,"Mengambil Data","Loading..");
            }

            // Used when the body parses as a JSON object. A missing "success", "nota" or "tgl" key
            // throws inside the try and is logged, and the dialog is still dismissed after the
            // catch.
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    // getString turns a numeric 1 into "1", so the server may send the flag as
                    // either a number or a string.
                    if (response.getString("success").equals("1")) {
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        edtKode.requestFocus();
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(JualActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();
            }

            // Any failure that comes with a JSON body, whatever its status code, is shown as a
            // lost-connection message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            // Called when the body is not JSON. The raw body text is put in front of the fixed
            // message in the toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), responseString+" - " + "Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads a stored sale by the nota typed into edtNota and fills the whole form from it.
     */
    private void getData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "getTrans");
        requestParams.put("scode", session.scode());
        requestParams.put("nota", edtNota.getText().toString());
        requestParams.put("trans", "jual");

        client.post(session.url(), requestParams, new JsonHttpResponseHandler(){
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(JualActivity.this,"Mengambil Data","Loading..");
            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if (response.getString("success").equals("1")) {

                        hasil = response.getJSONArray("hasil");
                        // Every row overwrites every field, so with several rows the last one is
                        // what stays on screen. An empty array changes nothing.
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject hsl = hasil.getJSONObject(i);

                            // The unit is checked before the price is set. The unit listener may
                            // write a price from the last item lookup, and the later "harga_asli"
                            // line replaces it. satuan itself changes only through that listener,
                            // so it follows only when the checked button actually changes.
                            if (hsl.getString("satuan").equals("kilo")) {
                                rgSatuan.check(R.id.rbKilo);
                            } else if (hsl.getString("satuan").equals("5kg")) {
                                rgSatuan.check(R.id.rbKarung5);
                            } else if (hsl.getString("satuan").equals("10kg")) {
                                rgSatuan.check(R.id.rbKarung10);
                            } else if (hsl.getString("satuan").equals("25kg")) {
                                rgSatuan.check(R.id.rbKarung25);
                            }

                            edtNota.setText(hsl.getString("nota"));
                            edtTgl.setText(hsl.getString("tgl"));
                            edtKode.setText(hsl.getString("bara"));
                            edtNama.setText(hsl.getString("nama"));
                            // Each setText here runs the matching watcher, so bruto is recomputed
                            // twice along the way. The server's "bruto" written after them is what
                            // finally shows.
                            edtQty.setText(hsl.getString("qty_asli"));
                            edtHarga.setText(hsl.getString("harga_asli"));
                            edtBruto.setText(hsl.getString("bruto"));
                            edtRemark.setText(hsl.getString("remark"));

                            edtKode.requestFocus();
                        }
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(JualActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), responseString+" - " + "Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up an item by the typed code at this session's lokasi. It stores the four unit prices
     * and shows the price for the item's default unit.
     */
    private void getBara() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "getBara");
        requestParams.put("scode", session.scode());
        requestParams.put("bara", edtKode.getText().toString());
        requestParams.put("lokasi", lokasi);

        client.post(session.url(), requestParams, new JsonHttpResponseHandler(){
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(JualActivity.this,"Mengambil Data","Loading..");
            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if (response.getString("success").equals("1")) {

                        hasil = response.getJSONArray("hasil");
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject hsl = hasil.getJSONObject(i);

                            edtNama.setText(hsl.getString("nama"));
                            // Double.valueOf throws on non-numeric price text. The catch then
                            // skips the rest of this row, leaving satuan and the price as they
                            // were.
                            harga1 = Double.valueOf(hsl.getString("hjual1"));
                            harga2 = Double.valueOf(hsl.getString("hjual2"));
                            harga3 = Double.valueOf(hsl.getString("hjual3"));
                            harga4 = Double.valueOf(hsl.getString("hjual4"));
                            satuan = hsl.getString("satuan");

                            // The price is written before the radio check. The listener then
                            // writes the same price again and recomputes bruto with the current
                            // qty. An unknown unit string leaves both the price and the radio as
                            // they were.
                            if (satuan.equals("kilo")) {
                                edtHarga.setText(""+harga1);
                                rgSatuan.check(R.id.rbKilo);
                            } else if (satuan.equals("5kg")) {
                                edtHarga.setText(""+harga2);
                                rgSatuan.check(R.id.rbKarung5);
                            } else if (satuan.equals("10kg")) {
                                edtHarga.setText(""+harga3);
                                rgSatuan.check(R.id.rbKarung10);
                            } else if (satuan.equals("25kg")) {
                                edtHarga.setText(""+harga4);
                                rgSatuan.check(R.id.rbKarung25);
                            }

                            // Parses the field text just set, for example "12500.0" becomes
                            // 12500.0, so harga matches the displayed price even if no watcher
                            // ran.
                            harga = Double.valueOf(edtHarga.getText().toString());
                        }
                    } else {
                        // Item not found. The price "0" is skipped by the price watcher, so bruto
                        // keeps its old value until the next change.
                        String message = response.getString("message");
                        edtNama.setText("");
                        edtHarga.setText("0");
                        edtKode.requestFocus();
                        Toast.makeText(JualActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), responseString+" - " + "Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the whole form as one sale line. satuan comes from the field rather than from the
     * radio, and id_user and prefix come from the session.
     */
    private void simpan() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "setJual");
        requestParams.put("scode", session.scode());
        requestParams.put("nota", edtNota.getText().toString());
        requestParams.put("tgl", edtTgl.getText().toString());
        requestParams.put("lokasi", lokasi);
        requestParams.put("bara", edtKode.getText().toString());
        requestParams.put("nama", edtNama.getText().toString());
        requestParams.put("qty", edtQty.getText().toString());
        requestParams.put("harga", edtHarga.getText().toString());
        // This is the formatted display text, with grouping separators, for example "18,750", not
        // the double.
        requestParams.put("bruto", edtBruto.getText().toString());
        requestParams.put("remark", edtRemark.getText().toString());
        // Whatever value satuan last received, from the radio listener or from getBara.
        requestParams.put("satuan", satuan);
        requestParams.put("id_user", id_user);
        requestParams.put("trans", "jual");
        requestParams.put("prefix", prefix);

            client.post(session.url(), requestParams, new JsonHttpResponseHandler(){
                Dialog dialog;

                @Override
                public void onStart() {
                    dialog = ProgressDialog.show(JualActivity.this,"Menyimpan Data","Loading..");
                }

                // A successful save returns the next nota and date, so the form resets without
                // another getNota request.
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        myJSON = response.toString();
                        if (response.getString("success").equals("1")) {
                            edtNota.setText(response.getString("nota"));
                            edtTgl.setText(response.getString("tgl"));
                            // As in Batal, this check can write harga1 into the price before the
                            // "0" below replaces it. bruto is set last, so the watchers cannot
                            // leave a computed value there.
                            rgSatuan.check(R.id.rbKilo);

                            edtKode.setText("");
                            edtNama.setText("");
                            edtQty.setText("1");
                            edtHarga.setText("0");
                            edtBruto.setText("0");
                            edtRemark.setText("");

                            edtKode.requestFocus();
                            Toast.makeText(JualActivity.this.getApplicationContext(), "Penjualan sudah disimpan", Toast.LENGTH_SHORT).show();
                        } else {
                            String message = response.getString("message");
                            Toast.makeText(JualActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("error",e.getMessage());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    dialog.dismiss();
                    Toast.makeText(JualActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(JualActivity.this.getApplicationContext(), responseString+" - " + "Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Deletes the sale identified by the nota field together with the session prefix.
     */
    private void hapus() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "delJual");
        requestParams.put("scode", session.scode());
        requestParams.put("nota", edtNota.getText().toString());
        requestParams.put("trans", "jual");
        requestParams.put("prefix", prefix);

        client.post(session.url(), requestParams, new JsonHttpResponseHandler(){
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(JualActivity.this,"Menghapus Data","Loading..");
            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    // On success the server also returns a nota and date to show next, and the
                    // form resets the same way as after a save.
                    if (response.getString("success").equals("1")) {
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        rgSatuan.check(R.id.rbKilo);

                        edtKode.setText("");
                        edtNama.setText("");
                        edtQty.setText("1");
                        edtHarga.setText("0");
                        edtBruto.setText("0");
                        edtRemark.setText("");

                        edtKode.requestFocus();
                        Toast.makeText(JualActivity.this.getApplicationContext(), "Penjualan sudah dihapus", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(JualActivity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("error",e.getMessage());
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(JualActivity.this.getApplicationContext(), responseString+" - " + "Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
