package com.fenvavo.sr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.fenvavo.sr.Koneksi.SessionManager;
import com.loopj.android.http.AsyncHttpClient;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the next screen opens, so the splash layout stays visible for
     * 700 ms.
     */
    private static int SPLASH_INTERVAL = 700;
    SessionManager session;
    AsyncHttpClient client;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        session = new SessionManager(getApplicationContext());
        client = new AsyncHttpClient();
        // Allows one retry with a 13000 ms timeout. The separate response timeout below allows up
        // to 30000 ms.
        client.setMaxRetriesAndTimeout(1, 13000);
        client.setResponseTimeout(30000);
        // Runs before the timer is posted, so it happens on every launch whether or not a user is
        // logged in.
        session.ClearCache();

        handler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start the main activity, or the login screen if not logged in
                Intent i;
                // Login state is read when the timer fires, not when onCreate runs.
                if (session.isLoggedIn()) {
                    i = new Intent(SplashActivity.this, MainActivity.class);
                } else {
                    i = new Intent(SplashActivity.this, LoginActivity.class);
                }
                // Finishing after starting the next screen keeps Back from returning to the
                // splash.
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        // A splash left before its timer fires (Back, or a rotation that builds a new one) opens
        // nothing itself.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * True only when an active connected network exists and the host lookup returns a non-empty
     * address. The get() call blocks the calling thread until the lookup ends, and any exception
     * while waiting counts as offline.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

            cekNet cek = new cekNet();
            try {

                String hasil = cek.execute().get();
                if (hasil.equals("")) {
                    return false;
                }
            } catch (Exception e) {

                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves one fixed host name off the main thread. The uri arguments are ignored.
     */
    private class cekNet extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... uri) {
            InetAddress addr = null;
            try {
                addr = InetAddress.getByName("net-check.example");
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // An empty result means the host could not be resolved
            return addr == null ? "" : addr.getHostAddress();
        }

    }
}
