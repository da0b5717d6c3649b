/*
 * Drives the stock opname screen over stock built from posted purchases and sales. count() types a
 * physical count and presses the row's OK, and saldo() reads getSaldo to show what a saved or
 * deleted SO books. The tests cover counting, deleting rows, saving, the lock on a loaded SO and
 * the checks made before saving.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenvavo.sr.Transaksi.SoActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: stock opname. */
public class SoTest extends ShopTest {

    /**
     * K1 ends at 25 - 5 = 20 kilos and K2 at 2 x 5 = 10, the Qty each row opens with.
     */
    private SoActivity stock() throws Exception {
        login();
        item("K1", "Beras", "kilo", "10000", "12000", "290000");
        item("K2", "Gula", "5kg", "15000", "16000", "78000");
        line("setBeli", "AB0001", "K1", "kilo", "25", "0", "250,000");
        line("setJual", "AJ0001", "K1", "kilo", "5", "0", "60,000");
        line("setBeli", "AB0002", "K2", "5kg", "2", "0", "150,000");
        return open(SoActivity.class);
    }

    private void count(SoActivity so, int row, String fisik) {
        View v = rows(so).get(row);
        ((TextView) v.findViewById(R.id.edtFisik)).setText(fisik);
        v.findViewById(R.id.txtOk).performClick();
        settle();
    }

    /**
     * Returns masuk/keluar/saldo of one getSaldo row; in these tests K1 comes first and K2 second.
     */
    private String saldo(int row) throws Exception {
        JSONObject r = post("reqID", "getSaldo", "lokasi", "PUSAT", "level", "admin").getJSONArray("hasil").getJSONObject(row);
        return r.getString("masuk") + "/" + r.getString("keluar") + "/" + r.getString("saldo");
    }

    /** A new SO lists the stock; a typed count outlives a rebind; OK changes its row and the totals, a row is deleted, Simpan books the difference. */
    @Test
    public void countDeleteAndSaveBookTheDifference() throws Exception {
        SoActivity so = stock();
        assertEquals("AO0001", text(so, R.id.edtNota));
        assertEquals(LocalDate.now().toString(), text(so, R.id.edtTgl));
        // The count field starts at the book quantity, so Sel and its value start at 0.
        assertEquals("[K1] - Beras | Qty : 20 | 20 | OK | Hapus | Sel : 0 | Rp. 0", shown(rows(so).get(0)));
        assertEquals("[K2] - Gula | Qty : 10 | 10 | OK | Hapus | Sel : 0 | Rp. 0", shown(rows(so).get(1)));
        ((TextView) rows(so).get(1).findViewById(R.id.edtFisik)).setText("9");
        // rows() builds new views without a recycled one, so the 9 must come from the adapter's
        // own state.
        assertEquals("[K2] - Gula | Qty : 10 | 9 | OK | Hapus | Sel : 0 | Rp. 0", shown(rows(so).get(1)));

        count(so, 0, "18");
        // Sel is 18 - 20 = -2, and Rp. is -2 x the buy price 10000. The header totals follow.
        assertEquals("[K1] - Beras | Qty : 20 | 18 | OK | Hapus | Sel : -2 | Rp. -20000", shown(rows(so).get(0)));
        assertEquals("Selisih Qty : -2", text(so, R.id.txtSelisihQty));
        assertEquals("Selisih Bruto : -20000", text(so, R.id.txtSelisihBr));

        // Deleting K2's row before saving keeps its stock out of the SO.
        rows(so).get(1).findViewById(R.id.txtHapus).performClick();
        confirm();
        assertEquals(1, rows(so).size());

        click(so, R.id.btnSimpan);
        assertEquals("Stock Opname sudah disimpan", toast());
        assertEquals(0, rows(so).size());
        assertEquals("AO0002", text(so, R.id.edtNota));
        assertEquals("Selisih Qty : 0", text(so, R.id.txtSelisihQty));
        // The SO books the -2 as 2 more out for K1: 25 / 5 + 2 / 18. K2, deleted from the SO,
        // stays 10/0/10.
        assertEquals("25/7/18", saldo(0));
        assertEquals("10/0/10", saldo(1));
    }

    /** A saved SO loaded back ignores OK, row Hapus and Simpan; Hapus deletes the whole SO. */
    @Test
    public void aSavedSoIsLockedAndHapusDeletesIt() throws Exception {
        SoActivity so = stock();
        count(so, 0, "18");
        click(so, R.id.btnSimpan);
        type(so, R.id.edtNota, "AO0001");
        enter(so, R.id.edtNota);
        assertEquals("[K1] - Beras | Qty : 20 | 18 | OK | Hapus | Sel : -2 | Rp. -20000", shown(rows(so).get(0)));

        // Kept so the check below proves that the row Hapus opened no new confirmation.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        count(so, 0, "5");
        rows(so).get(0).findViewById(R.id.txtHapus).performClick();
        // The toast seen next is still the one from the first save, since Simpan on a loaded SO
        // posts nothing.
        click(so, R.id.btnSimpan);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Stock Opname sudah disimpan", toast());
        // The field keeps the typed 5 while Sel stays -2, and getSaldo still shows 18.
        assertEquals("[K1] - Beras | Qty : 20 | 5 | OK | Hapus | Sel : -2 | Rp. -20000", shown(rows(so).get(0)));
        assertEquals("25/7/18", saldo(0));

        click(so, R.id.btnHapus);
        confirm();
        assertEquals("Stock Opname sudah dihapus", toast());
        assertEquals("AO0001", text(so, R.id.edtNota));
        assertEquals("Nota tidak ditemukan", post("reqID", "getSo", "prefix", "A", "lokasi", "PUSAT", "nota", "AO0001",
                "baru", "0").getString("message"));
        // Deleting the SO drops its 2 kilos out, so K1 is back at 25/5/20.
        assertEquals("25/5/20", saldo(0));
    }

    /** Simpan needs a nota and a date; Batal opens a new SO, whose rows can all be deleted. */
    @Test
    public void simpanNeedsNotaAndDateAndBatalOpensANewSo() throws Exception {
        SoActivity so = stock();
        // A nota of one space is refused like an empty one.
        type(so, R.id.edtNota, " ");
        click(so, R.id.btnSimpan);
        assertEquals("Masukan nota..", error(so, R.id.edtNota).toString());
        type(so, R.id.edtNota, "AO0001");
        type(so, R.id.edtTgl, "");
        click(so, R.id.btnSimpan);
        assertEquals("Masukan Tanggal..", error(so, R.id.edtTgl).toString());
        assertNull(toast());
        // is_so "0": neither refused attempt saved anything for AO0001.
        assertEquals("0", post("reqID", "getSo", "prefix", "A", "lokasi", "PUSAT", "nota", "AO0001", "baru", "0")
                .getString("is_so"));

        // Batal proposes AO0002 and reloads both stock rows.
        click(so, R.id.btnBatal);
        assertEquals("AO0002", text(so, R.id.edtNota));
        assertEquals(2, rows(so).size());
        for (int i = 0; i < 2; i++) {
            // Always row 0, since each delete shifts the next row up.
            rows(so).get(0).findViewById(R.id.txtHapus).performClick();
            confirm();
        }
        assertEquals(0, rows(so).size());
    }
}
