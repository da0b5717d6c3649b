/*
 * Android screen for entering, loading, saving and deleting a "biaya" record, where every record
 * is marked "masuk" or "keluar", against a remote endpoint. onCreate reads the user id, location
 * and prefix from the session and at once calls getNota, which asks the server for a nota number
 * and date. Pressing Enter in the nota field calls getData to load an existing record; Simpan
 * validates the form and then calls simpan, and Hapus asks for confirmation and then calls hapus.
 * All four requests post form parameters carrying reqID and scode to session.url() through the one
 * shared AsyncHttpClient, and each treats a JSON "success" of "1" as success. The field satuan
 * holds "masuk" or "keluar" from the radio group and is sent as jenis when saving.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BiayaActivity extends AppCompatActivity {
    EditText edtNota,edtTgl,edtNominal,edtRemark;
    Button btnSimpan,btnHapus,btnBatal;
    SessionManager session;
    /**
     * Filled once in onCreate from the session. prefix is sent by getNota, simpan and hapus, while
     * lokasi and id_user are sent only by simpan.
     */
    String prefix,id_user,lokasi;
    /**
     * Holds the last date picked in the dialog and starts at the current time. It is not updated
     * when the server fills edtTgl, so the picker opens on the last picked date or on today.
     */
    Calendar myCalendar = Calendar.getInstance();
    AsyncHttpClient client;
    /**
     * satuan is the value sent as jenis. It is either "masuk" or "keluar", set by the radio
     * listener.
     */
    String myJSON,satuan;
    /**
     * Keeps the "hasil" array from the most recent successful getData response.
     */
    JSONArray hasil = null;
    JSONObject job = null;
    RadioGroup rgSatuan;
    RadioButton rbSatuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biaya);

        session = new SessionManager(getApplicationContext());

        client = new AsyncHttpClient();
        // One retry per request, with 13000 ms passed as the library's retry timeout. The response
        // timeout of 30000 ms is set separately on the next line.
        client.setMaxRetriesAndTimeout(1,13000);
        client.setResponseTimeout(30000);

        edtNota = (EditText) findViewById(R.id.edtNota);
        edtTgl = (EditText) findViewById(R.id.edtTgl);
        edtNominal = (EditText) findViewById(R.id.edtNominal);
        edtRemark = (EditText) findViewById(R.id.edtRemark);
        rgSatuan = (RadioGroup) findViewById(R.id.rgSatuan);

        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        btnHapus = (Button) findViewById(R.id.btnHapus);
        btnBatal = (Button) findViewById(R.id.btnBatal);

        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        prefix = user.get("prefix");
        // Defaults to the "Pendapatan" value, so a save made without touching the radio group
        // sends jenis "masuk".
        satuan="masuk";
        // Runs immediately, so the form opens with a nota and date supplied by the server.
        getNota();

        DatePickerDialog.OnDateSetListener tgl = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Locale.US keeps the digits ASCII. monthOfYear is zero-based, so a picked month
                // index of 2 with day 5 formats as "-03-05" in the MM and dd positions.
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                edtTgl.setText(sdf.format(myCalendar.getTime()));
            }

        };
        edtNota.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_DOWN so that one Enter press triggers a single getData.
                // Returning true consumes the key, so no newline reaches the field; other keys
                // return false and type normally.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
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
            public void onClick(View v) {
                // The dialog opens on myCalendar's current values and writes the picked date back
                // through the tgl listener.
                new DatePickerDialog(BiayaActivity.this, tgl, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Chooses the value by the button's visible text. Any other label leaves satuan
                // unchanged. This also fires when getData calls rgSatuan.check with a different
                // button, which keeps satuan in step with the loaded record.
                rbSatuan = (RadioButton) findViewById(checkedId);
                if(rbSatuan.getText().equals("Pendapatan")){
                    satuan = "masuk";
                }else if(rbSatuan.getText().equals("Pengeluaran")){
                    satuan = "keluar";
                }
            }
        });
        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for a fresh nota and date and resets the amount and remark. The
                // radio selection and satuan are left as they were.
                getNota();
                edtNominal.setText("0");
                edtRemark.setText("");
            }
        });
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means the dialog can only be closed by choosing Ya or
                // Tidak, so a deletion happens only after an explicit Ya.
                new AlertDialog.Builder(BiayaActivity.this)
                        .setTitle("Konfirmasi")
                        .setMessage("Apakah nota ini akan dihapus?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Deletes whatever nota is currently in edtNota; no empty check is
                                // made here.
                                hapus();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();
            }
        });
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks run in order and stop at the first empty field. For nominal, the exact
                // text "0" is rejected too.
                if(edtNota.getText().toString().trim().equals("")) {
                    edtNota.setError("Masukan nota..");
                }else if (edtTgl.getText().toString().trim().equals("")) {
                    edtTgl.setError("Masukan Tanggal..");
                }else if (edtNominal.getText().toString().trim().equals("0") || edtNominal.getText().toString().trim().isEmpty()) {
                    edtNominal.setError("Masukan nominal..");
                }else{
                    Snackbar.make(view, "Proses Simpan...", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                    // The snackbar only announces the attempt; the result is reported by the
                    // toasts in simpan's handler.
                    simpan();
                }
            }
        });
    }
    /**
     * Requests the next nota for the "biaya" transaction under this user's prefix. On success it
     * fills the nota and date fields and moves focus to the amount field; amount and remark are
     * left as they are.
     */
    private void getNota() {
        RequestParams params = new RequestParams();
        params.put("reqID","getNota");
        params.put("scode",session.scode());
        params.put("prefix",prefix);
        params.put("trans","biaya");

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;
            @Override
            public void onStart() {
                // The progress dialog is created when the request starts, and each success or
                // failure callback dismisses it.
                dialog = ProgressDialog.show(BiayaActivity.this, "Mengambil Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if(response.getString("success").equals("1")){
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        edtNominal.requestFocus();
                    }else {
                        // When success is not "1", the server's "message" text is shown. If that
                        // key is missing, the exception goes to the catch below instead.
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // A missing key or a malformed field is only logged, so the form keeps its
                    // previous values.
                    Log.e("error", ex.getMessage());
                }
                // Placed after the try/catch so the dialog closes even when parsing throws.
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast
                        .LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), responseString+" - Response cannot be parsed as JSON data",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Loads the record whose nota is typed in edtNota and fills every field, including the radio
     * selection, from the server's "hasil" array.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("reqID","getTrans");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("trans","biaya");

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;
            @Override
            public void onStart() {
                dialog = ProgressDialog.show(BiayaActivity.this, "Mengambil Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if(response.getString("success").equals("1")){
                        hasil = response.getJSONArray("hasil");
                        // Each element overwrites the same fields, so if the server returns
                        // several rows the last one stays on screen. An empty array changes
                        // nothing and no message is shown.
                        for(int i=0;i<hasil.length();i++){
                            JSONObject temp = hasil.getJSONObject(i);

                            edtNota.setText(temp.getString("nota"));
                            edtTgl.setText(temp.getString("tgl"));
                            edtNominal.setText(temp.getString("nominal"));
                            edtRemark.setText(temp.getString("remark"));
                            // Any jenis other than "masuk" selects rbKeluar.
                            if(temp.getString("jenis").equals("masuk")){
                                rgSatuan.check(R.id.rbMasuk);
                            }else{
                                rgSatuan.check(R.id.rbKeluar);
                            }
                            edtNominal.requestFocus();
                        }
                    }else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.getMessage());
                }
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast
                        .LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), responseString+" - Response cannot be parsed as JSON data",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Posts the whole form. The date is sent in the yyyy-MM-dd text shown in edtTgl, the amount as
     * the raw typed text, and jenis from satuan.
     */
    private void simpan() {
        RequestParams params = new RequestParams();
        params.put("reqID","setBiaya");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("tgl",edtTgl.getText().toString());
        params.put("lokasi",lokasi);
        params.put("nominal",edtNominal.getText().toString());
        params.put("jenis",satuan);
        params.put("remark",edtRemark.getText().toString());
        params.put("id_user",id_user);
        params.put("trans","biaya");
        params.put("prefix",prefix);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;
            @Override
            public void onStart() {
                dialog = ProgressDialog.show(BiayaActivity.this, "Menyimpan Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if(response.getString("success").equals("1")){
                        // After a successful save the server's nota and date replace the form
                        // values, ready for the next entry. The amount is reset to "0", which the
                        // Simpan check rejects until it is changed.
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        edtNominal.setText("0");
                        edtRemark.setText("");
                        edtNominal.requestFocus();
                        Toast.makeText(getApplicationContext(), "Transaksi sudah disimpan", Toast
                                .LENGTH_SHORT).show();
                    }else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.getMessage());
                }
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast
                        .LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), responseString+" - Response cannot be parsed as JSON data",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Deletes the record for the current nota. The server's reply then refills the form in the
     * same way as a save.
     */
    private void hapus() {
        RequestParams params = new RequestParams();
        params.put("reqID","delBiaya");
        params.put("scode",session.scode());
        params.put("nota",edtNota.getText().toString());
        params.put("trans","biaya");
        params.put("prefix",prefix);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;
            @Override
            public void onStart() {
                dialog = ProgressDialog.show(BiayaActivity.this, "Menghapus Data", "Loading..");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if(response.getString("success").equals("1")){
                        // On success the nota and date come from the response rather than from
                        // what was deleted, so the form moves on to the server's next values.
                        edtNota.setText(response.getString("nota"));
                        edtTgl.setText(response.getString("tgl"));
                        edtNominal.setText("0");
                        edtRemark.setText("");
                        edtNominal.requestFocus();
                        Toast.makeText(getApplicationContext(), "Transaksi sudah dihapus", Toast
                                .LENGTH_SHORT).show();
                    }else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.getMessage());
                }
                dialog.dismiss();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast
                        .LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), responseString+" - Response cannot be parsed as JSON data",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
