package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fenvavo.sr.Basicdata.AddstockActivity;
import com.fenvavo.sr.Basicdata.MasterActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 4 and 5: the stock master list and the stock item screen. */
public class StockTest extends ShopTest {

    private static AddstockActivity screen(String bara) {
        return open(AddstockActivity.class, new Intent().putExtra("bara", bara).putExtra("nama", ""));
    }

    private static void fill(Activity a, String kode, String nama, int unit, String hbeli, String hjual, String hkarung) {
        type(a, R.id.edtKode, kode);
        type(a, R.id.edtNama, nama);
        click(a, unit);
        type(a, R.id.edtHbeli, hbeli);
        type(a, R.id.edtHJual, hjual);
        type(a, R.id.edtHKarung, hkarung);
        click(a, R.id.btnSimpan);
    }

    private String stock(String bara) throws Exception {
        JSONObject r = post("reqID", "getBara", "bara", bara, "lokasi", "PUSAT");
        if (!r.getString("success").equals("1")) return r.getString("message");
        JSONObject c = r.getJSONArray("hasil").getJSONObject(0);
        return c.getString("nama") + " " + c.getString("satuan") + " " + c.getString("hbeli1") + " "
                + c.getString("hjual1") + " " + c.getString("hjual4");
    }

    private static String fields(Activity a) {
        return text(a, R.id.edtKode) + " " + text(a, R.id.edtNama) + " " + text(a, R.id.edtHbeli) + " "
                + text(a, R.id.edtHJual) + " " + text(a, R.id.edtHKarung);
    }

    /** Job 4: items added through the FAB are listed with their prices after RESULT_OK; a tapped row opens filled; none left, none listed. */
    @Test
    public void masterListsAddedItemsAndOpensATappedOneFilled() throws Exception {
        login();
        MasterActivity master = open(MasterActivity.class);
        assertEquals(0, rows(master).size());
        int[] units = {R.id.rbKilo, R.id.rbKarung5};
        for (int i = 0; i < 2; i++) {
            click(master, R.id.fab);
            Intent started = shadowOf(master).peekNextStartedActivity();
            Activity add = next(master);
            assertEquals("A  0 0 0", fields(add));
            fill(add, "A00" + (i + 1), i == 0 ? "Beras" : "Gula", units[i], "1000" + i, "1100" + i, i == 0 ? "270000" : "64000");
            shadowOf(master).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            settle();
        }
        List<View> rows = rows(master);
        assertEquals(2, rows.size());
        assertEquals("[A001] - Beras | kilo | Hbeli : 10000 | Hjual : 11000 | HKarung : 270000", shown(rows.get(0)));
        assertEquals("[A002] - Gula | 5kg | Hbeli : 10001 | Hjual : 11001 | HKarung : 64000", shown(rows.get(1)));

        ((ListView) master.findViewById(R.id.lv)).performItemClick(rows.get(1), 1, 1);
        Intent tapped = shadowOf(master).peekNextStartedActivity();
        Activity edit = next(master);
        assertEquals("A002 Gula 10001 11001 64000", fields(edit));
        assertTrue(((RadioButton) edit.findViewById(R.id.rbKarung5)).isChecked());

        post("reqID", "delStock", "bara", "A001", "lokasi", "PUSAT");
        post("reqID", "delStock", "bara", "A002", "lokasi", "PUSAT");
        shadowOf(master).receiveResult(tapped, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(0, rows(master).size());
    }

    /** Job 5: a new item is saved, then changed (name, price, unit) and deleted on the server. */
    @Test
    public void anItemIsSavedChangedAndDeleted() throws Exception {
        login();
        AddstockActivity add = screen("A");
        fill(add, "A001", "Beras", R.id.rbKarung25, "10000", "11000", "290000");
        assertEquals("Master Stock sudah disimpan", toast());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Beras 25kg 10000 11000 290000", stock("A001"));

        AddstockActivity edit = screen("A001");
        assertEquals("A001 Beras 10000 11000 290000", fields(edit));
        fill(edit, "A001", "Beras Pandan", R.id.rbKilo, "10500", "12000", "280000");
        assertEquals("Beras Pandan kilo 10500 12000 280000", stock("A001"));

        AddstockActivity del = screen("A001");
        click(del, R.id.btnHapus);
        confirm();
        assertEquals("Master stock sudah dihapus", toast());
        assertEquals("Kode barang tidak ditemukan", stock("A001"));
    }

    /** Job 5: Simpan refuses an empty name, a hbeli of "0" and an empty code, and sends nothing. */
    @Test
    public void emptyNameZeroHbeliOrEmptyCodeAreRefused() throws Exception {
        login();
        AddstockActivity add = screen("A");
        click(add, R.id.btnSimpan);
        assertEquals("Masukan Nama Barang..", error(add, R.id.edtNama).toString());
        type(add, R.id.edtNama, "Beras");
        click(add, R.id.btnSimpan);
        assertEquals("Masukan Harga Beli..", error(add, R.id.edtHbeli).toString());
        type(add, R.id.edtKode, "");
        type(add, R.id.edtHbeli, "10000");
        click(add, R.id.btnSimpan);
        assertEquals("Masukan Kode Barang..", error(add, R.id.edtKode).toString());
        assertNull(toast());
        assertFalse(add.isFinishing());
        assertEquals(0, post("reqID", "listStock", "lokasi", "PUSAT").getJSONArray("hasil").length());
    }
}
