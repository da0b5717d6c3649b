/*
 * Builds stock at two locations from posted items and notas, then opens the balance screen and
 * reads its rows. It then switches the location spinner and searches again. The first list shows
 * only PUSAT items. CABANG lists K9 until delStock removes it, after which a search lists nothing.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.fenvavo.sr.Report.SaldoActivity;

import org.junit.Test;

/** Job 18: the stock balance. */
public class SaldoTest extends ShopTest {

    /** In, out, balance and sacks per item; the admin's spinner lists every location; a location left empty lists nothing. */
    @Test
    public void balancePerItemAndEveryLocationForAdmin() throws Exception {
        login();
        item("K1", "Beras", "kilo", "10000", "12000", "290000");
        item("K2", "Gula", "5kg", "15000", "16000", "78000");
        // K9 is saved at CABANG rather than PUSAT, so it stays out of the first list.
        post("reqID", "setStock", "bara", "K9", "nama", "Kopi", "hbeli1", "50000", "hjual1", "60000",
                "hkarung", "0", "satuan", "kilo", "lokasi", "CABANG", "id_user", "demo");
        line("setBeli", "AB0001", "K1", "kilo", "50", "0", "500,000");
        line("setJual", "AJ0001", "K1", "kilo", "12.5", "0", "150,000");
        line("setBeli", "AB0002", "K2", "5kg", "4", "0", "300,000");
        SaldoActivity a = open(SaldoActivity.class);
        assertEquals(2, rows(a).size());
        // Rp. is the balance times the buy price, not the typed bruto: 37.5 x 10000 = 375000.
        assertEquals("[K1] - Beras | Rp. 375000 | M : 50 | K : 12.5 | S : 37.5 (1.5Kr)", shown(rows(a).get(0)));
        // Four 5kg sacks give M : 20 kilos, S : 20 and 4Kr; Rp. is 20 x 15000 = 300000.
        assertEquals("[K2] - Gula | Rp. 300000 | M : 20 | K : 0 | S : 20 (4Kr)", shown(rows(a).get(1)));

        Spinner lokasi = a.findViewById(R.id.cmbLokasi);
        assertEquals(2, lokasi.getCount());
        assertEquals("CABANG", lokasi.getItemAtPosition(0));
        // The spinner lists CABANG first yet starts on PUSAT, where the first list came from.
        assertEquals("PUSAT", lokasi.getSelectedItem());

        lokasi.setSelection(0);
        // settle() lets any work the selection sets off end before the search click.
        settle();
        click(a, R.id.txtCari);
        assertEquals(1, rows(a).size());
        assertEquals("[K9] - Kopi | Rp. 0 | M : 0 | K : 0 | S : 0 (0Kr)", shown(rows(a).get(0)));

        // Removing CABANG's only item leaves that location with nothing to list.
        post("reqID", "delStock", "bara", "K9", "lokasi", "CABANG");
        lokasi.setSelection(0);
        settle();
        click(a, R.id.txtCari);
        assertEquals(0, rows(a).size());
    }
}
