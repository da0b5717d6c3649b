package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.fenvavo.sr.Transaksi.PakaiActivity;

import java.time.LocalDate;

import org.junit.Test;

/** Job 8: usage entry (PakaiActivity), priced from hbeli1..4, qty starting at 0. */
public class PakaiTest extends ShopTest {

    /** AP nota, lookup at hbeli with qty 0 refused, save, load back, delete; qty resets to 0. */
    @Test
    public void aUsageIsSavedLoadedBackAndDeleted() throws Exception {
        Activity a = lookedUp(PakaiActivity.class);
        String today = LocalDate.now().toString();
        assertEquals("AP0001|" + today, text(a, R.id.edtNota) + "|" + text(a, R.id.edtTgl));
        assertEquals("K5|Beras|50000.0|0|0|5Kg", form(a));
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Qty..", error(a, R.id.edtQty).toString());
        type(a, R.id.edtQty, "3");
        assertEquals("150,000", text(a, R.id.edtBruto));
        click(a, R.id.rbKarung10);
        assertEquals("K5|Beras|100000.0|3|300,000|10Kg", form(a));

        click(a, R.id.btnSimpan);
        assertEquals("Pemakaian sudah disimpan", toast());
        assertEquals("AP0002", text(a, R.id.edtNota));
        assertEquals("", text(a, R.id.edtKode));
        assertEquals("0", text(a, R.id.edtQty));
        assertTrue(((RadioButton) a.findViewById(R.id.rbKilo)).isChecked());

        type(a, R.id.edtNota, "AP0001");
        enter(a, R.id.edtNota);
        assertEquals("K5|Beras|100000.0|3|300000|10Kg", form(a));
        click(a, R.id.btnHapus);
        confirm();
        assertEquals("Pemakaian sudah dihapus", toast());
        assertEquals("AP0001|0", text(a, R.id.edtNota) + "|" + text(a, R.id.edtQty));
        assertEquals("Nota tidak ditemukan",
                post("reqID", "getTrans", "nota", "AP0001", "trans", "pakai").getString("message"));
    }

    /** A cleared price or qty crashes no watcher nor the unit change, and is refused. */
    @Test
    public void clearedFieldsAreRefused() throws Exception {
        Activity a = lookedUp(PakaiActivity.class);
        type(a, R.id.edtHarga, "");
        type(a, R.id.edtQty, "2");
        type(a, R.id.edtQty, "");
        type(a, R.id.edtHarga, "45000");
        click(a, R.id.rbKilo);
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Qty..", error(a, R.id.edtQty).toString());
        assertNull(toast());
    }

    /** After saving a 5kg line the form clears its price too. */
    @Test
    public void savingA5kgLineClearsThePrice() throws Exception {
        Activity a = lookedUp(PakaiActivity.class);
        type(a, R.id.edtQty, "2");
        click(a, R.id.btnSimpan);
        assertEquals("||0|0|0|Kiloan", form(a));
    }

    /** A nota opened on a fresh screen shows the price it was saved with. */
    @Test
    public void aLoadedNotaShowsItsStoredPrice() throws Exception {
        Activity a = lookedUp(PakaiActivity.class);
        type(a, R.id.edtQty, "2");
        click(a, R.id.btnSimpan);
        Activity b = open(PakaiActivity.class);
        type(b, R.id.edtNota, "AP0001");
        enter(b, R.id.edtNota);
        assertEquals("K5|Beras|50000.0|2|100000|5Kg", form(b));
    }
}
