/*
 * Checks the income and expense screen end to end: saving under AC notas that advance by one,
 * loading back by nota, deleting, and refusing a zero or empty nominal. Server state is checked
 * through the raw getTrans reply, compared as an exact JSON string.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.fenvavo.sr.Transaksi.BiayaActivity;

import java.time.LocalDate;

import org.junit.Test;

/** Job 9: the cost screen. */
public class BiayaTest extends ShopTest {

    /**
     * Returns the reply as text, so a missing nota can be matched against the whole JSON body.
     */
    private String trans(String nota) throws Exception {
        return post("reqID", "getTrans", "nota", nota, "trans", "biaya").toString();
    }

    /**
     * Types the nota and presses enter, which is what triggers the load.
     */
    private static void load(BiayaActivity b, String nota) {
        type(b, R.id.edtNota, nota);
        enter(b, R.id.edtNota);
    }

    /** Job 9: income and expense are saved under their notas, loaded back with their radio and nominal, and deleted. */
    @Test
    public void incomeAndExpenseAreSavedLoadedAndDeleted() throws Exception {
        login();
        BiayaActivity b = open(BiayaActivity.class);
        assertEquals("AC0001", text(b, R.id.edtNota));
        assertEquals(LocalDate.now().toString(), text(b, R.id.edtTgl));
        type(b, R.id.edtNominal, "25000");
        type(b, R.id.edtRemark, "Sewa");
        // Saved without picking a radio, and loaded back below with rbMasuk checked, so income is
        // the default kind.
        click(b, R.id.btnSimpan);
        assertEquals("Transaksi sudah disimpan", toast());
        assertEquals("AC0002", text(b, R.id.edtNota));
        // After a save, nominal resets to 0 and the nota moves on, here from AC0001 to AC0002.
        assertEquals("0", text(b, R.id.edtNominal));
        click(b, R.id.rbKeluar);
        type(b, R.id.edtNominal, "7500");
        click(b, R.id.btnSimpan);
        assertEquals("AC0003", text(b, R.id.edtNota));

        load(b, "AC0001");
        assertTrue(((RadioButton) b.findViewById(R.id.rbMasuk)).isChecked());
        assertEquals("25000 Sewa", text(b, R.id.edtNominal) + " " + text(b, R.id.edtRemark));
        load(b, "AC0002");
        assertTrue(((RadioButton) b.findViewById(R.id.rbKeluar)).isChecked());
        assertEquals("7500", text(b, R.id.edtNominal));

        click(b, R.id.btnHapus);
        confirm();
        assertEquals("Transaksi sudah dihapus", toast());
        // The deleted nota stays in the field instead of advancing.
        assertEquals("AC0002", text(b, R.id.edtNota));
        assertEquals("{\"success\":\"0\",\"message\":\"Nota tidak ditemukan\"}", trans("AC0002"));
    }

    /** Job 9: an empty nominal or "0" is refused unsent; an unknown nota loads nothing and shows the server's message. */
    @Test
    public void zeroNominalIsRefusedAndAnUnknownNotaLoadsNothing() throws Exception {
        login();
        BiayaActivity b = open(BiayaActivity.class);
        type(b, R.id.edtNominal, "");
        click(b, R.id.btnSimpan);
        assertEquals("Masukan nominal..", error(b, R.id.edtNominal).toString());
        type(b, R.id.edtNominal, "0");
        click(b, R.id.btnSimpan);
        assertEquals("Masukan nominal..", error(b, R.id.edtNominal).toString());
        // No toast at all means the refusal happened before any request, and the nota has not
        // advanced.
        assertNull(toast());
        assertEquals("AC0001", text(b, R.id.edtNota));
        assertEquals("{\"success\":\"0\",\"message\":\"Nota tidak ditemukan\"}", trans("AC0001"));

        type(b, R.id.edtNominal, "5000");
        load(b, "AC0009");
        assertEquals("Nota tidak ditemukan", toast());
        // An unknown nota leaves the typed nominal of 5000 in place.
        assertEquals("5000", text(b, R.id.edtNominal));
    }
}
