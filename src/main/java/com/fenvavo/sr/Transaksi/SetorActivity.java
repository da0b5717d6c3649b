/*
 * Runs a deposit entry screen. It fills a form from the session and the launching intent, keeps a
 * remaining-balance field in step with two amount fields, and sends four kinds of POST request to
 * the session's server URL. On start getNota fetches a note number and date. Enter in the note
 * field loads an existing note with getData, Simpan saves the form after field checks, and Hapus
 * deletes the shown note after a confirmation. All requests share one client and session and show
 * a progress dialog from onStart. Each writes its reply back into the same EditTexts, so the reply
 * that arrives last decides what the form shows.
 */
package com.fenvavo.sr.Transaksi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * The amounts setor1 and setor2 and their difference sisa live both as EditText text and as
 * doubles, and either text watcher rewrites the doubles from the current texts.
 */
public class SetorActivity extends AppCompatActivity {

    /**
     * Shared by all four requests, so the retry and timeout settings made in onCreate apply to
     * each of them.
     */
    AsyncHttpClient client;
    SessionManager session;
    /**
     * Read once from the session's user details in onCreate. lokasi and id_user go only to the
     * save request, and prefix goes to getNota, save and delete but not to getData.
     */
    String id_user, lokasi, prefix;
    EditText edtNota, edtTgl, edtSetor1, edtSetor2, edtSisa, edtRemark;
    Button btnSimpan, btnHapus, btnBatal;
    /**
     * Whichever watcher fired last wrote these. sisa is setor2 minus setor1, so depositing more
     * than the recommended amount gives a positive sisa.
     */
    double setor1, setor2, sisa;
    String myJSON;
    JSONArray hasil = null;
    JSONObject job = null;

    /**
     * Starts at the current date and keeps the last date picked, so the picker reopens on it;
     * dates filled in from server replies do not move it.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setor);

        session = new SessionManager(getApplicationContext());

        client = new AsyncHttpClient();
        // Allows at most one retry, and loopj waits 13000 ms before retrying.
        client.setMaxRetriesAndTimeout(1,13000);
        // A request that gets no response data within 30000 ms fails and reaches one of the
        // onFailure handlers.
        client.setResponseTimeout(30000);

        edtNota = (EditText) findViewById(R.id.edtNota);
        edtTgl = (EditText) findViewById(R.id.edtTgl);
        edtSetor1 = (EditText) findViewById(R.id.edtSetor1);
        edtSetor2 = (EditText) findViewById(R.id.edtSetor2);
        edtSisa = (EditText) findViewById(R.id.edtSisa);
        edtRemark = (EditText) findViewById(R.id.edtRemark);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        btnHapus = (Button) findViewById(R.id.btnHapus);
        btnBatal = (Button) findViewById(R.id.btnBatal);

        // A key missing from the map leaves the matching field null, and that null is later put
        // into the request parameters.
        HashMap<String, String> user = session.getUserDetails();

        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        prefix = user.get("prefix");

        Intent intent = getIntent();
        // The "setor1" extra must be a numeric string. A missing or non-numeric value makes
        // Double.valueOf throw here, before the screen finishes setting up.
        setor1 = Double.valueOf(intent.getStringExtra("setor1"));
        // This text is set before the watcher on edtSetor1 is attached below, so it does not
        // recompute sisa; edtSisa keeps its layout value until a later edit or reply.
        edtSetor1.setText(intent.getStringExtra("setor1"));
        // The request is asynchronous. Its reply later overwrites edtNota and edtTgl, so anything
        // typed there before it arrives is replaced.
        getNota();

        final DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
                // Locale.US keeps the digits ASCII on any device locale, matching the yyyy-MM-dd
                // text the server requests send as tgl.
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                edtTgl.setText(sdf.format(myCalendar.getTime()));
            }
        };

        // Pressing Enter in the nota field loads that transaction
        edtNota.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press of Enter loads once; the matching
                // key-up falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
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

        edtTgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on myCalendar's date, which is today until the user picks one.
                new DatePickerDialog(SetorActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        edtSetor1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text and a plain "0" are skipped, so the resets to "0" elsewhere leave
                // sisa alone. When this text or edtSetor2's is no number (empty, "-"), sisa is
                // left alone too.
                if (!s.toString().equals("") && !s.toString().equals("0")) {
                    try {
                        setor1 = Double.valueOf(s.toString());
                        setor2 = Double.valueOf(edtSetor2.getText().toString());
                        // A negative result is possible: setor1 300000 and setor2 250000 give sisa
                        // -50000, which is shown as "-50,000" in a US locale.
                        sisa = setor2 - setor1;

                        // The pattern has no fraction digits, so sisa is rounded to a whole
                        // number. Grouping uses the default locale's separator, so 50000 shows as
                        // "50,000" in a US locale. Double keeps whole amounts exact, so large
                        // deposits come out to the rupiah.
                        DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                        String rupiah = formatter.format(sisa);
                        edtSisa.setText(rupiah);
                    } catch (NumberFormatException e) {
                        // Text such as "12a" lands here. If edtSetor2 is empty, setor1 has already
                        // taken the new value while sisa and edtSisa keep the old one.
                        Log.e("error", e.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtSetor2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This mirrors the setor1 watcher: when edtSetor1 holds no number, sisa is left
                // alone.
                if (!s.toString().equals("") && !s.toString().equals("0")) {
                    try {
                        setor1 = Double.valueOf(edtSetor1.getText().toString());
                        setor2 = Double.valueOf(s.toString());
                        sisa = setor2 - setor1;

                        // Same pattern as the other watcher, so both fields show sisa in the same
                        // rounded, grouped form.
                        DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                        String rupiah = formatter.format(sisa);
                        edtSisa.setText(rupiah);
                    } catch (NumberFormatException e) {
                        Log.e("error", e.getMessage());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getNota only starts a request, so the fields below are cleared at once and the
                // new note number arrives afterwards.
                getNota();
                // The watchers skip "0", so none of these resets recomputes sisa; edtSisa is reset
                // explicitly instead.
                edtSetor1.setText("0");
                edtSetor2.setText("0");
                edtSisa.setText("0");
                edtRemark.setText("");
            }
        });

        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(false) means the dialog closes only through Ya or Tidak. Ya
                // deletes whatever note is in edtNota at that moment.
                new AlertDialog.Builder(SetorActivity.this).setTitle("Konfirmasi")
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

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the first failing check shows an error. The amount checks reject the exact
                // text "0", after trimming, and empty text.
                if (edtNota.getText().toString().trim().equals("")) {
                    edtNota.setError("Masukan nota..");
                } else if (edtTgl.getText().toString().trim().equals("")) {
                    edtTgl.setError("Masukan Tanggal..");
                } else if (edtSetor1.getText().toString().trim().equals("0") || edtSetor1.getText().toString().trim().isEmpty()) {
                    edtSetor1.setError("Rekomendasi Setor masih 0.");
                } else if (edtSetor2.getText().toString().trim().equals("0") || edtSetor2.getText().toString().trim().isEmpty()) {
                    edtSetor2.setError("Masukan Jumlah yg akan disetor kan..");
                } else {
                    Snackbar.make(view, "Proses Simpan...", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                    // Every field is sent as its displayed text, so sisa goes out in the grouped
                    // format the watchers wrote, such as "50,000", or as a getData reply left it.
                    simpan();
                }

            }
        });
    }

    /**
     * Asks the server for a note number and date for this prefix and the setor transaction type.
     * On success it fills both fields and moves focus to the deposit amount; otherwise it shows
     * the server's message as a toast.
     */
    private void getNota() {
        RequestParams params = new RequestParams();
        params.put("reqID", "getNota");
        params.put("scode", session.scode());
        params.put("prefix", prefix);
        params.put("trans", "setor");

        // Every request in this class goes to session.url(), and the reqID parameter selects the
        // action.
        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog progressDialog;

            @Override
            public void onStart() {
                // show dialog
                progressDialog = ProgressDialog.show(SetorActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    // success is read as a string. A reply without that key throws JSONException,
                    // which is only logged, and the dialog still closes because dismiss follows
                    // the catch.
                    if (response.getString("success").equals("1")) {
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        edtSetor2.requestFocus();
                    } else {
                        String mes = response.getString("message");
                        Toast.makeText(SetorActivity.this.getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    Log.e("error", e1.getMessage());
                }
                progressDialog.dismiss();
            }

            // Handles failures whose body is empty or parses as JSON, including lost connections,
            // so each one shows the same connection message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), res + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads an existing deposit note by the number typed in edtNota, sending the note and
     * transaction type but no prefix.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("reqID", "getTrans");
        params.put("scode", session.scode());
        params.put("nota", edtNota.getText().toString());
        params.put("trans", "setor");

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog progressDialog;

            @Override
            public void onStart() {
                // show dialog
                progressDialog = ProgressDialog.show(SetorActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");

                        // Each element overwrites every field, so when several rows come back only
                        // the last stays visible; an empty array changes nothing.
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject c = hasil.getJSONObject(i);
                            edtNota.setText(c.getString("nota"));
                            edtTgl.setText(c.getString("tgl"));
                            // Setting setor1 and setor2 fires the text watchers, which recompute
                            // edtSisa from the field texts. The server's sisa is written after
                            // them and replaces that value.
                            edtSetor1.setText(c.getString("setor1"));
                            edtSetor2.setText(c.getString("setor2"));
                            edtSisa.setText(c.getString("sisa"));
                            edtRemark.setText(c.getString("remark"));
                            edtSetor2.requestFocus();
                        }
                    } else {
                        String mes = response.getString("message");
                        Toast.makeText(SetorActivity.this.getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    Log.e("error", e1.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), res + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves the form as one setor transaction with the user's location and id. On success the
     * server returns the note number and date for the next entry.
     */
    private void simpan() {
        RequestParams params = new RequestParams();
        params.put("reqID", "setSetor");
        params.put("scode", session.scode());
        params.put("nota", edtNota.getText().toString());
        params.put("tgl", edtTgl.getText().toString());
        params.put("lokasi", lokasi);
        params.put("setor1", edtSetor1.getText().toString());
        params.put("setor2", edtSetor2.getText().toString());
        params.put("sisa", edtSisa.getText().toString());
        params.put("remark", edtRemark.getText().toString());
        params.put("id_user", id_user);
        params.put("trans", "setor");
        params.put("prefix", prefix);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog progressDialog;

            @Override
            public void onStart() {
                // show dialog
                progressDialog = ProgressDialog.show(SetorActivity.this, "Menyimpan Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if (response.getString("success").equals("1")) {
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        // The watchers skip "0", so edtSisa is reset explicitly. edtRemark keeps
                        // its text here, unlike after btnBatal.
                        edtSetor1.setText("0");
                        edtSetor2.setText("0");
                        edtSisa.setText("0");
                        edtSetor2.requestFocus();
                        Toast.makeText(SetorActivity.this.getApplicationContext(), "Setoran sudah disimpan", Toast.LENGTH_SHORT).show();
                    } else {
                        String mes = response.getString("message");
                        Toast.makeText(SetorActivity.this.getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    Log.e("error", e1.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), res + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes the note currently in edtNota for this prefix and the setor transaction type.
     */
    private void hapus() {
        RequestParams params = new RequestParams();
        params.put("reqID", "delSetor");
        params.put("scode", session.scode());
        params.put("nota", edtNota.getText().toString());
        params.put("trans", "setor");
        params.put("prefix", prefix);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog progressDialog;

            @Override
            public void onStart() {
                // show dialog
                progressDialog = ProgressDialog.show(SetorActivity.this, "Menghapus Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if (response.getString("success").equals("1")) {
                        // After a delete, the server's nota and tgl replace the deleted note's,
                        // and the amounts reset to 0, leaving the form ready for a new entry.
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        edtSetor1.setText("0");
                        edtSetor2.setText("0");
                        edtSisa.setText("0");
                        edtSetor2.requestFocus();
                        Toast.makeText(SetorActivity.this.getApplicationContext(), "Setoran sudah dihapus", Toast.LENGTH_SHORT).show();
                    } else {
                        String mes = response.getString("message");
                        Toast.makeText(SetorActivity.this.getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    Log.e("error", e1.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                progressDialog.dismiss();
                Toast.makeText(SetorActivity.this.getApplicationContext(), res + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
