/*
 * Drives BeliActivity through the shared ShopTest helpers against the server. Each test starts
 * from a screen where item K5 has already been looked up, then types, clicks and checks the form
 * and the toasts. The asserted form string reads code|name|price|qty|bruto|unit. Stored results
 * are checked with a direct getTrans request, so a save or delete is proven on the server side. A
 * refusal is proven by nota AB0001 still being absent.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.fenvavo.sr.Transaksi.BeliActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

/** Job 6: purchase entry (BeliActivity). */
public class BeliTest extends ShopTest {

    /**
     * Returns the server's getTrans reply for a purchase nota; a nota that is not stored answers
     * with the message "Nota tidak ditemukan".
     */
    private JSONObject stored(String nota) throws Exception {
        return post("reqID", "getTrans", "nota", nota, "trans", "beli");
    }

    /** Nota on opening, lookup at hbeli of the item's unit, qty and unit change bruto, save, load back, delete. */
    @Test
    public void aPurchaseIsSavedLoadedBackAndDeleted() throws Exception {
        Activity a = lookedUp(BeliActivity.class);
        String today = LocalDate.now().toString();
        assertEquals("AB0001|" + today, text(a, R.id.edtNota) + "|" + text(a, R.id.edtTgl));
        // K5 opens in its 5Kg unit at 50000.0 with qty 1, so bruto is 50,000. Qty 3 gives 150,000,
        // and switching to 10Kg reprices to 100000.0, giving 3 × 100000 = 300,000.
        assertEquals("K5|Beras|50000.0|1|50,000|5Kg", form(a));
        type(a, R.id.edtQty, "3");
        assertEquals("150,000", text(a, R.id.edtBruto));
        click(a, R.id.rbKarung10);
        assertEquals("K5|Beras|100000.0|3|300,000|10Kg", form(a));

        click(a, R.id.btnSimpan);
        assertEquals("Pembelian sudah disimpan", toast());
        // After a save the nota advances from AB0001 to AB0002 and the date stays today. The line
        // fields reset, with the Kilo unit checked again.
        assertEquals("AB0002|" + today, text(a, R.id.edtNota) + "|" + text(a, R.id.edtTgl));
        assertEquals("", text(a, R.id.edtKode));
        assertEquals("", text(a, R.id.edtNama));
        assertEquals("1", text(a, R.id.edtQty));
        assertTrue(((RadioButton) a.findViewById(R.id.rbKilo)).isChecked());
        JSONObject line = stored("AB0001").getJSONArray("hasil").getJSONObject(0);
        // The server keeps the unit in lower case as 10kg and bruto without separators as 300000,
        // while the form showed 10Kg and 300,000.
        assertEquals("3|100000.0|300000|10kg", line.getString("qty_asli") + "|" + line.getString("harga_asli")
                + "|" + line.getString("bruto") + "|" + line.getString("satuan"));

        type(a, R.id.edtNota, "AB0001");
        enter(a, R.id.edtNota);
        assertEquals(today, text(a, R.id.edtTgl));
        // Loaded back, bruto shows unformatted as 300000, unlike the 300,000 produced by typing.
        assertEquals("K5|Beras|100000.0|3|300000|10Kg", form(a));

        click(a, R.id.btnHapus);
        confirm();
        assertEquals("Pembelian sudah dihapus", toast());
        // Deleting leaves the deleted nota in the field rather than advancing it.
        assertEquals("AB0001", text(a, R.id.edtNota));
        assertEquals("Nota tidak ditemukan", stored("AB0001").getString("message"));
    }

    /** An unknown code toasts the server's message and zeroes the price; Simpan checks code, qty, price in order. */
    @Test
    public void anUnknownCodeAndMissingFieldsAreRefused() throws Exception {
        Activity a = lookedUp(BeliActivity.class);
        type(a, R.id.edtKode, "ZZ");
        enter(a, R.id.edtKode);
        assertEquals("Kode barang tidak ditemukan", toast());
        assertEquals("", text(a, R.id.edtNama));
        // An unknown code blanks the name and sets the price to 0, which later fails the price
        // check.
        assertEquals("0", text(a, R.id.edtHarga));

        type(a, R.id.edtKode, "");
        type(a, R.id.edtQty, "0");
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Kode Barang..", error(a, R.id.edtKode).toString());
        assertNull(error(a, R.id.edtQty));
        type(a, R.id.edtKode, "K5");
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Qty..", error(a, R.id.edtQty).toString());
        assertNull(error(a, R.id.edtHarga));
        type(a, R.id.edtQty, "2");
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Harga..", error(a, R.id.edtHarga).toString());
        // The latest toast is still the lookup's, so no save message appeared. K5 was typed but
        // not entered, so the price stayed 0.
        assertEquals("Kode barang tidak ditemukan", toast());
        assertEquals("Nota tidak ditemukan", stored("AB0001").getString("message"));
    }

    /** A cleared price or qty crashes no watcher nor the unit change, and is refused; large bruto stays exact. */
    @Test
    public void clearedFieldsAreRefusedAndLargeAmountsStayExact() throws Exception {
        Activity a = lookedUp(BeliActivity.class);
        type(a, R.id.edtHarga, "");
        type(a, R.id.edtQty, "3");
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Harga..", error(a, R.id.edtHarga).toString());
        type(a, R.id.edtQty, "");
        type(a, R.id.edtHarga, "40000");
        click(a, R.id.rbKarung10);
        click(a, R.id.btnSimpan);
        assertEquals("Masukan Qty..", error(a, R.id.edtQty).toString());
        assertEquals("Nota tidak ditemukan", stored("AB0001").getString("message"));

        type(a, R.id.edtQty, "21");
        type(a, R.id.edtHarga, "1000001");
        // 21 × 1000001 = 21,000,021 shows all eight digits, with no rounding of the large product.
        assertEquals("21,000,021", text(a, R.id.edtBruto));
    }

    /** After saving a 5kg line the form clears its price and bruto too. */
    @Test
    public void savingA5kgLineClearsThePrice() throws Exception {
        Activity a = lookedUp(BeliActivity.class);
        click(a, R.id.btnSimpan);
        // After saving a 5Kg line, the reset form shows empty code and name, price 0, qty 1, bruto
        // 0 and unit Kiloan.
        assertEquals("||0|1|0|Kiloan", form(a));
    }

    /** A nota opened on a fresh screen shows the price it was saved with, here a typed one. */
    @Test
    public void aLoadedNotaShowsItsStoredPrice() throws Exception {
        Activity a = lookedUp(BeliActivity.class);
        type(a, R.id.edtHarga, "45000");
        assertEquals("45,000", text(a, R.id.edtBruto));
        click(a, R.id.btnSimpan);
        Activity b = open(BeliActivity.class);
        type(b, R.id.edtNota, "AB0001");
        enter(b, R.id.edtNota);
        // A typed price is stored and shown as 45000, without the .0 that a looked-up price
        // carries.
        assertEquals("K5|Beras|45000|1|45000|5Kg", form(b));
    }
}
