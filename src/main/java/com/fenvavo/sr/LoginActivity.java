/*
 * Collects a user id and password, checks that neither is blank, and posts a "login" request with
 * the session's scode to the session's URL. When the reply's success is "1", it stores the user
 * and the whole reply in SessionManager and keeps the password there too. It then starts
 * MainActivity and finishes this screen. Any other reply toasts the server's message. A progress
 * dialog opened in onStart is dismissed by whichever callback ends the request.
 */
package com.fenvavo.sr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvavo.sr.Koneksi.SessionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs a user in with id and password. On success the session is saved and MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity {
    SessionManager session;
    AsyncHttpClient client;
    EditText edtUser, edtPass;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // Allows at most one retry with a 13000 ms retry timeout, and waits up to 30 s for the
        // response; MainActivity sets up its client the same way.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);

        edtUser = (EditText) findViewById(R.id.edtUser);
        edtPass = (EditText) findViewById(R.id.edtPass);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so with both fields empty only the user field gets an
                // error. A field counts as blank when it trims to nothing.
                if (edtUser.getText().toString().trim().equals("")) {
                    edtUser.setError("Masukan User ID..");
                } else if (edtPass.getText().toString().trim().equals("")) {
                    edtPass.setError("Masukan Password..");
                } else {
                    // The id is sent trimmed, but the password is sent exactly as typed, spaces
                    // included.
                    login(edtUser.getText().toString().trim(), edtPass.getText().toString());
                }
            }
        });
    }

    private void login(final String id_user, final String password) {
        RequestParams params = new RequestParams();
        params.put("reqID", "login");
        params.put("scode", session.scode());
        params.put("id_user", id_user);
        params.put("password", password);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            // Set in onStart, which the library calls before any result callback, so each callback
            // below can dismiss it.
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(LoginActivity.this, "Login", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("success").equals("1")) {
                        String nama = "";
                        JSONArray hasil = response.getJSONArray("hasil");
                        // Each entry overwrites nama, so the name of the last entry in hasil is
                        // kept, and an empty hasil leaves it empty.
                        for (int i = 0; i < hasil.length(); i++) {
                            nama = hasil.getJSONObject(i).getString("nama");
                        }
                        session.createLoginSession(id_user, nama, response.toString());
                        session.setPass(password);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key or other exception is only logged. The dialog is still
                    // dismissed below and the login screen stays open.
                    Log.e("error", e.getMessage());
                }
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
                Toast.makeText(getApplicationContext(), res + " - Response cannot be parsed as JSON data", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
