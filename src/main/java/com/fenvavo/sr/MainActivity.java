/*
 * Main menu screen: fourteen buttons each start a fixed screen through buka, Setor first fetches a
 * figure from the server, and Logout ends the session. The location and level are read from the
 * session once in onCreate and later sent with the Setor request. setor posts an "rptLaba" request
 * for today, grouped by day. On success it opens SetorActivity with the reply's "uang" value as
 * the "setor1" extra; a reply without success toasts the server's message instead. Requests use
 * one AsyncHttpClient and a progress dialog that the ending callback dismisses.
 */
package com.fenvavo.sr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvavo.sr.Basicdata.MasterActivity;
import com.fenvavo.sr.Koneksi.SessionManager;
import com.fenvavo.sr.Report.KartuActivity;
import com.fenvavo.sr.Report.RptBeliActivity;
import com.fenvavo.sr.Report.RptBiayaActivity;
import com.fenvavo.sr.Report.RptJualActivity;
import com.fenvavo.sr.Report.RptLabaActivity;
import com.fenvavo.sr.Report.RptPakaiActivity;
import com.fenvavo.sr.Report.RptSetorActivity;
import com.fenvavo.sr.Report.SaldoActivity;
import com.fenvavo.sr.Transaksi.BeliActivity;
import com.fenvavo.sr.Transaksi.BiayaActivity;
import com.fenvavo.sr.Transaksi.JualActivity;
import com.fenvavo.sr.Transaksi.PakaiActivity;
import com.fenvavo.sr.Transaksi.SetorActivity;
import com.fenvavo.sr.Transaksi.SoActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Main menu: one button per screen, and Logout.
 */
public class MainActivity extends AppCompatActivity {
    SessionManager session;
    AsyncHttpClient client;
    String lokasi, level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);

        // lokasi and level are taken once here and are not reread when Setor is pressed.
        HashMap<String, String> user = session.getUserDetails();
        lokasi = user.get(SessionManager.KEY_LOKASI);
        level = user.get(SessionManager.KEY_LEVEL);

        // Each call only attaches a click listener; the screen starts when the button is pressed.
        buka(R.id.btnMaster, MasterActivity.class);
        buka(R.id.btnBeli, BeliActivity.class);
        buka(R.id.btnJual, JualActivity.class);
        buka(R.id.btnPakai, PakaiActivity.class);
        buka(R.id.btnBiaya, BiayaActivity.class);
        buka(R.id.btnSo, SoActivity.class);
        buka(R.id.btnRptBeli, RptBeliActivity.class);
        buka(R.id.btnRptJual, RptJualActivity.class);
        buka(R.id.btnRptPakai, RptPakaiActivity.class);
        buka(R.id.btnRptBiaya, RptBiayaActivity.class);
        buka(R.id.btnRptSetor, RptSetorActivity.class);
        buka(R.id.btnRptLaba, RptLabaActivity.class);
        buka(R.id.btnSaldo, SaldoActivity.class);
        buka(R.id.btnKartu, KartuActivity.class);

        findViewById(R.id.btnSetor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setor();
            }
        });

        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before LoginActivity starts, and finish removes this menu
                // so Back does not return to it.
                session.logoutUser();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Binds the view with this id to start the given activity class. The id must be present in
     * activity_main, or findViewById returns null and the call fails.
     */
    private void buka(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * Asks the server for today's cash at hand ("uang" of rptLaba) and opens SetorActivity with it
     * as the recommended deposit.
     */
    private void setor() {
        // Locale.US keeps the digits Latin whatever the device locale, so the server always gets
        // the plain yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        RequestParams params = new RequestParams();
        params.put("reqID", "rptLaba");
        params.put("scode", session.scode());
        params.put("lokasi", lokasi);
        params.put("grup", "hari");
        // Using the same start and end date with grup "hari" asks for a single day's figures.
        params.put("tgl1", today);
        params.put("tgl2", today);
        params.put("level", level);

        client.post(session.url(), params, new JsonHttpResponseHandler() {
            Dialog dialog;

            @Override
            public void onStart() {
                dialog = ProgressDialog.show(MainActivity.this, "Mengambil Data", "Loading..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("success").equals("1")) {
                        Intent i = new Intent(MainActivity.this, SetorActivity.class);
                        // Passed on as the string the server sent, with no parsing here. With a
                        // sale of 37,500 and an expense of 5,000 today, the tests expect 32500.
                        i.putExtra("setor1", response.getString("uang"));
                        startActivity(i);
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key is only logged, so no screen opens and the menu stays; the
                    // dialog is still dismissed below.
                    Log.e("error", e.getMessage());
                }
                dialog.dismiss();
            }

            // Covers failures such as a lost connection. Any JSON the server sent is ignored and a
            // fixed connection-lost message is shown.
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
