package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.fenvavo.sr.Transaksi.JualActivity;

import java.time.LocalDate;

import org.junit.Test;

/** Job 7: sale entry (JualActivity), priced from hjual1..4. */
public class JualTest extends ShopTest {

    /** AJ nota, lookup at hjual of the unit, save, load back on a fresh screen, delete. */
    @Test
    public void aSaleIsSavedLoadedBackAndDeleted() throws Exception {
        Activity a = lookedUp(JualActivity.class);
        String today = LocalDate.now().toString();
        assertEquals("AJ0001|" + today, text(a, R.id.edtNota) + "|" + text(a, R.id.edtTgl));
        assertEquals("K5|Beras|55000.0|1|55,000|5Kg", form(a));
        type(a, R.id.edtQty, "2");
        click(a, R.id.rbKarung10);
        assertEquals("K5|Beras|120000.0|2|240,000|10Kg", form(a));

        click(a, R.id.btnSimpan);
        assertEquals("Penjualan sudah disimpan", toast());
        assertEquals("AJ0002", text(a, R.id.edtNota));
        assertEquals("", text(a, R.id.edtKode));
        assertEquals("1", text(a, R.id.edtQty));
        assertTrue(((RadioButton) a.findViewById(R.id.rbKilo)).isChecked());

        Activity b = open(JualActivity.class);
        type(b, R.id.edtNota, "AJ0001");
        enter(b, R.id.edtNota);
        assertEquals("K5|Beras|120000.0|2|240000|10Kg", form(b));
        click(b, R.id.btnHapus);
        confirm();
        assertEquals("Penjualan sudah dihapus", toast());
        assertEquals("AJ0001", text(b, R.id.edtNota));
        assertEquals("Nota tidak ditemukan",
                post("reqID", "getTrans", "nota", "AJ0001", "trans", "jual").getString("message"));
    }

    /** A cleared qty crashes neither a typed price nor a unit change, and is refused. */
    @Test
    public void aClearedQtyIsRefused() throws Exception {
        Activity a = lookedUp(JualActivity.class);
        type(a, R.id.edtQty, "");
        type(a, R.id.edtHarga, "60000");
        click(a, R.id.rbKarung10);
        assertEquals("K5|Beras|120000.0||55,000|10Kg", form(a));
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Qty..", error(a, R.id.edtQty).toString());
        assertNull(toast());
    }

    /** After saving a 5kg line the form clears its price and bruto too. */
    @Test
    public void savingA5kgLineClearsThePrice() throws Exception {
        Activity a = lookedUp(JualActivity.class);
        click(a, R.id.btnSimpan);
        assertEquals("||0|1|0|Kiloan", form(a));
    }
}
