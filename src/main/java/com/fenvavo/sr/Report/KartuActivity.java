/*
 * Screen that only inflates the activity_kartu layout when created, with no further behaviour
 * defined here.
 */
package com.fenvavo.sr.Report;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvavo.sr.R;

public class KartuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kartu);
    }
}
