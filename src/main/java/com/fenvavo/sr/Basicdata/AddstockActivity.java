/*
 * Lets the user look up, save or delete one stock master item through POST requests to the
 * session's server URL, each sending a reqID plus the session scode and location. onCreate reads
 * the user details and the barcode extra, and when that barcode is more than the bare session
 * prefix it calls getData to fill the form. The radio-group listener keeps the shared satuan field
 * in step with the chosen unit, which simpan then sends. Save runs only after the field checks
 * pass, and delete only after a confirmation dialog. Both end the activity with RESULT_OK once the
 * server returns a JSON reply.
 */
package com.fenvavo.sr.Basicdata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddstockActivity extends AppCompatActivity {
    SessionManager session;
    AsyncHttpClient client;
    EditText edtKode, edtNama, edtHbeli, edtHjual, edtHKarung;
    Button btnHapus, btnBatal, btnSimpan;
    RadioGroup rgSatuan;
    RadioButton rbSatuan;
    /**
     * bara is the barcode passed in by the caller and stays fixed, so getData and hapus target
     * that item whatever is typed into edtKode later; satuan is the unit code sent by simpan and
     * starts as "kilo".
     */
    String myJSON, bara, id_user, lokasi, prefix, satuan, nama;
    JSONArray hasil = null;
    JSONObject job = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstock);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // Allows one retry per request; the separate 30-second response timeout bounds how long a
        // reply may take.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);

        edtKode = (EditText) findViewById(R.id.edtKode);
        edtNama = (EditText) findViewById(R.id.edtNama);
        edtHbeli = (EditText) findViewById(R.id.edtHbeli);
        edtHjual = (EditText) findViewById(R.id.edtHJual);
        edtHKarung = (EditText) findViewById(R.id.edtHKarung);
        btnHapus = (Button) findViewById(R.id.btnHapus);
        btnBatal = (Button) findViewById(R.id.btnBatal);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        rgSatuan = (RadioGroup) findViewById(R.id.rgSatuan);

        // id_user, lokasi and prefix come from the stored login session; lokasi goes with every
        // request so lookups and deletes are scoped to the user's location.
        HashMap<String, String> user = session.getUserDetails();
        id_user = user.get("id_user");
        lokasi = user.get("lokasi");
        prefix = user.get("prefix");
        /**Default Satuan barang adalah kilo*/
        satuan = "kilo";

        Intent i = getIntent();
        // Barcode dan nama barang dari activity pemanggil
        bara = i.getStringExtra("bara");
        nama = i.getStringExtra("nama");
        edtKode.setText(bara);
        // A barcode equal to the session prefix marks a new item with nothing to load, so the form
        // keeps its layout defaults and no request is made.
        if (!bara.equals(prefix)) {
            getData();
        }

        rgSatuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button's label to the unit code the server expects, e.g. "10Kg"
                // becomes "10kg"; a label matching none of the four leaves satuan unchanged.
                rbSatuan = (RadioButton) findViewById(checkedId);
                if (rbSatuan.getText().equals("Kiloan")) {
                    satuan = "kilo";
                } else if (rbSatuan.getText().equals("5Kg")) {
                    satuan = "5kg";

                } else if (rbSatuan.getText().equals("10Kg")) {
                    satuan = "10kg";
                } else if (rbSatuan.getText().equals("25Kg")) {
                    satuan = "25kg";
                }

            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the form to its blank state: the code back to the bare prefix, all prices
                // to "0" and the unit to the kilo button, with no request sent.
                edtKode.setText(prefix);
                edtNama.setText("");
                edtHjual.setText("0");
                edtHbeli.setText("0");
                edtHKarung.setText("0");
                rgSatuan.check(R.id.rbKilo);
                edtKode.requestFocus();
            }
        });

        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by tapping outside, so the user must answer Ya,
                // which runs hapus, or Tidak, which only closes the dialog.
                new AlertDialog.Builder(AddstockActivity.this)
                        .setTitle("Konfirmasi")
                        .setMessage("Apakah nota ini akan dihapus?")
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                hapus();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failing field gets an error. The
                // buy-price check matches the exact text "0", so an empty or "00" buy price still
                // reaches simpan.
                if (edtKode.getText().toString().trim().equals("")) {
                    edtKode.setError("Masukan Kode Barang..");
                } else if (edtNama.getText().toString().trim().equals("")) {
                    edtNama.setError("Masukan Nama Barang..");
                } else if (edtHbeli.getText().toString().trim().equals("0")) {
                    edtHbeli.setError("Masukan Harga Beli..");
                } else {
                    simpan();
                }
            }
        });
    }

    /**
     * Looks up the item for bara at the user's location; on success it copies each row of hasil
     * into the form, so if several rows come back the last one's values stay on screen.
     */
    private void getData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "getBara");
        requestParams.put("scode", session.scode());
        requestParams.put("bara", bara);
        requestParams.put("lokasi", lokasi);

        client.post(session.url(), requestParams, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(AddstockActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    // Any success value other than "1" shows the server's message and leaves the
                    // form as it was.
                    if (response.getString("success").equals("1")) {
                        hasil = response.getJSONArray("hasil");
                        for (int i = 0; i < hasil.length(); i++) {
                            JSONObject c = hasil.getJSONObject(i);
                            edtKode.setText(c.getString("bara"));
                            edtNama.setText(c.getString("nama"));
                            edtHbeli.setText(c.getString("hbeli1"));
                            edtHjual.setText(c.getString("hjual1"));

                            // The unit decides which price column fills the sack-price field: kilo
                            // and 25kg both read hjual4, 5kg reads hjual2, and 10kg reads hjual3.
                            // A unit outside these four leaves the radio choice and the sack price
                            // as they were.
                            if (c.getString("satuan").equals("kilo")) {
                                rgSatuan.check(R.id.rbKilo);
                                edtHKarung.setText(c.getString("hjual4"));
                            } else if (c.getString("satuan").equals("5kg")) {
                                rgSatuan.check(R.id.rbKarung5);
                                edtHKarung.setText(c.getString("hjual2"));
                            } else if (c.getString("satuan").equals("10kg")) {
                                rgSatuan.check(R.id.rbKarung10);
                                edtHKarung.setText(c.getString("hjual3"));
                            } else if (c.getString("satuan").equals("25kg")) {
                                rgSatuan.check(R.id.rbKarung25);
                                edtHKarung.setText(c.getString("hjual4"));
                            }

                            edtKode.requestFocus();
                        }
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
                // Sits outside the try so the progress dialog closes even when a key is missing
                // and the JSON read throws.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Koneksi Internet Terputus..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Reached when the server's body is not valid JSON; the raw text is shown so the
                // reply can be seen.
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), responseString + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends the form exactly as typed plus the current satuan; hkarung is a single value, and the
     * unit sent with it tells the server which sack size it prices.
     */
    private void simpan() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "setStock");
        requestParams.put("scode", session.scode());
        // Sends the code from the text field rather than bara, so a code edited after loading is
        // saved under the new code.
        requestParams.put("bara", edtKode.getText().toString());
        requestParams.put("nama", edtNama.getText().toString());
        requestParams.put("hbeli1", edtHbeli.getText().toString());
        requestParams.put("hjual1", edtHjual.getText().toString());
        requestParams.put("hkarung", edtHKarung.getText().toString());
        requestParams.put("satuan", satuan);
        requestParams.put("lokasi", lokasi);
        requestParams.put("id_user", id_user);

        client.post(session.url(), requestParams, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(AddstockActivity.this, "Menyimpan Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    // On success the form is cleared as Cancel does, though the activity finishes
                    // right after.
                    if (response.getString("success").equals("1")) {
                        edtKode.setText(prefix);
                        edtNama.setText("");
                        edtHjual.setText("0");
                        edtHbeli.setText("0");
                        edtHKarung.setText("0");
                        rgSatuan.check(R.id.rbKilo);
                        edtKode.requestFocus();

                        Toast.makeText(getApplicationContext(), "Master Stock sudah disimpan", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
                // Runs after any JSON reply, including one whose success flag is not "1", so the
                // caller gets RESULT_OK either way; only the two onFailure paths keep the screen
                // open.
                dialog.dismiss();
                Intent in = new Intent();
                setResult(RESULT_OK, in);
                finish();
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

    /**
     * Deletes the item for bara, the barcode the activity was opened with, not whatever code is in
     * edtKode now.
     */
    private void hapus() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("reqID", "delStock");
        requestParams.put("scode", session.scode());
        requestParams.put("bara", bara);
        requestParams.put("lokasi", lokasi);

        client.post(session.url(), requestParams, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(AddstockActivity.this, "Menghapus Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    myJSON = response.toString();
                    if (response.getString("success").equals("1")) {
                        edtKode.setText(prefix);
                        edtNama.setText("");
                        edtHjual.setText("0");
                        edtHbeli.setText("0");
                        edtHKarung.setText("0");
                        rgSatuan.check(R.id.rbKilo);
                        edtKode.requestFocus();

                        Toast.makeText(getApplicationContext(), "Master stock sudah dihapus", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }
                // As in simpan, the activity closes with RESULT_OK after any JSON reply, whether
                // or not the delete succeeded.
                dialog.dismiss();
                Intent in = new Intent();
                setResult(RESULT_OK, in);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On a network failure the progress dialog closes and the screen stays open, so
                // the user can try the delete again.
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
}
