/*
 * Drives the deposit screen: setor1 arrives as an intent extra, and typing setor2 or setor1
 * recomputes sisa. Simpan and Hapus go to the test server. Results are checked both on the form
 * and through getTrans, so a test sees the screen and the stored row.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.fenvavo.sr.Transaksi.SetorActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;

/** Job 10: the deposit screen. */
public class SetorTest extends ShopTest {

    /**
     * The recommended deposit setor1 comes only from this intent extra.
     */
    private static SetorActivity screen(String setor1) {
        return open(SetorActivity.class, new Intent().putExtra("setor1", setor1));
    }

    /**
     * setor1, setor2 and sisa as shown, separated by spaces.
     */
    private static String amounts(SetorActivity s) {
        return text(s, R.id.edtSetor1) + " " + text(s, R.id.edtSetor2) + " " + text(s, R.id.edtSisa);
    }

    /**
     * Reads the stored deposit back. A failed lookup returns the server's message instead, so
     * tests can assert "Nota tidak ditemukan".
     */
    private String trans(String nota) throws Exception {
        JSONObject r = post("reqID", "getTrans", "nota", nota, "trans", "setor");
        if (!r.getString("success").equals("1")) return r.getString("message");
        JSONObject c = r.getJSONArray("hasil").getJSONObject(0);
        // The stored sisa has no thousands separator.
        return c.getString("setor1") + " " + c.getString("setor2") + " " + c.getString("sisa");
    }

    /** Job 10: typing setor2 gives sisa; the deposit is saved, loaded back by its nota and deleted. */
    @Test
    public void aDepositIsSavedLoadedAndDeleted() throws Exception {
        login();
        SetorActivity s = screen("150000");
        // With no deposits saved yet, the screen proposes AS0001.
        assertEquals("AS0001", text(s, R.id.edtNota));
        assertEquals(LocalDate.now().toString(), text(s, R.id.edtTgl));
        type(s, R.id.edtSetor2, "200000");
        // sisa is setor2 - setor1 with grouping: 200000 - 150000 = 50,000, and then 100000 -
        // 150000 = -50,000.
        assertEquals("150000 200000 50,000", amounts(s));
        type(s, R.id.edtSetor2, "100000");
        assertEquals("150000 100000 -50,000", amounts(s));
        click(s, R.id.btnSimpan);
        assertEquals("Setoran sudah disimpan", toast());
        // After a save, the next nota is proposed and all three amounts reset to 0.
        assertEquals("AS0002 0 0 0", text(s, R.id.edtNota) + " " + amounts(s));
        assertEquals("150000 100000 -50000", trans("AS0001"));

        // Typing a nota and pressing Enter loads it; the amounts come back without separators.
        type(s, R.id.edtNota, "AS0001");
        enter(s, R.id.edtNota);
        assertEquals("150000 100000 -50000", amounts(s));
        click(s, R.id.btnHapus);
        confirm();
        assertEquals("Setoran sudah dihapus", toast());
        // After the delete, the form shows AS0001 again.
        assertEquals("AS0001", text(s, R.id.edtNota));
        assertEquals("Nota tidak ditemukan", trans("AS0001"));
    }

    /** Job 10: a cleared amount crashes neither watcher; sisa of large amounts is exact to the rupiah. */
    @Test
    public void clearedAmountsDoNotCrashAndLargeOnesStayExact() throws Exception {
        login();
        SetorActivity s = screen("150000");
        // Each step leaves one amount empty while the other changes, which both watchers must
        // tolerate.
        type(s, R.id.edtSetor2, "");
        type(s, R.id.edtSetor1, "160000");
        type(s, R.id.edtSetor1, "");
        type(s, R.id.edtSetor2, "20000000");
        type(s, R.id.edtSetor1, "20000001");
        // 20000000 - 20000001 = -1, exact to the rupiah and without a separator since it has under
        // four digits.
        assertEquals("20000001 20000000 -1", amounts(s));
    }

    /** Job 10: setor1 "0" and setor2 "0" are refused unsent; typing setor1 recomputes sisa. */
    @Test
    public void zeroAmountsAreRefusedAndSetor1RecomputesSisa() throws Exception {
        login();
        // A recommended amount of "0" makes Simpan fail with an error on edtSetor1.
        SetorActivity s = screen("0");
        type(s, R.id.edtSetor2, "50000");
        click(s, R.id.btnSimpan);
        assertEquals("Rekomendasi Setor masih 0.", error(s, R.id.edtSetor1).toString());
        type(s, R.id.edtSetor2, "0");
        type(s, R.id.edtSetor1, "150000");
        // 0 - 150000 = -150,000: editing setor1 recomputes sisa too.
        assertEquals("150000 0 -150,000", amounts(s));
        click(s, R.id.btnSimpan);
        assertEquals("Masukan Jumlah yg akan disetor kan..", error(s, R.id.edtSetor2).toString());
        // No toast and no stored nota show that neither refused Simpan reached the server.
        assertNull(toast());
        assertEquals("Nota tidak ditemukan", trans("AS0001"));
    }
}
