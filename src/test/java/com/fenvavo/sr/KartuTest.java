package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;

import com.fenvavo.sr.Report.KartuActivity;

import org.junit.Test;

/** Job 19: the stock card screen. */
public class KartuTest extends ShopTest {

    /** It opens its layout, titled Kartu Stock. */
    @Test
    public void opensTitledKartuStock() {
        KartuActivity a = open(KartuActivity.class);
        assertEquals("Kartu Stock", shown(a.findViewById(android.R.id.content)));
    }
}
