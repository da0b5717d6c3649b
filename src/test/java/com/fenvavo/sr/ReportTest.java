/*
 * Checks five report screens against notas posted straight to the test server. Each test saves
 * transactions dated today, opens a report, and reads its rows through the list adapter and its
 * total labels. It then regroups with a radio button followed by a search click. Rows compare as
 * the visible texts of a row view joined by " | ", so empty or hidden labels drop out of the
 * expected strings.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fenvavo.sr.Report.RptBeliActivity;
import com.fenvavo.sr.Report.RptBiayaActivity;
import com.fenvavo.sr.Report.RptJualActivity;
import com.fenvavo.sr.Report.RptPakaiActivity;
import com.fenvavo.sr.Report.RptSetorActivity;

import java.time.LocalDate;

import org.junit.Test;

/** Jobs 12-16: the purchase, sale, usage, cost and deposit reports, per nota, item and day. */
public class ReportTest extends ShopTest {
    /**
     * Same source as the date save() stamps on every nota, so all rows of a run fall on this one
     * day.
     */
    private final String today = LocalDate.now().toString();

    /**
     * Logs in, then saves K1 sold per kilo and K2 per 5kg sack, with buy, sell and sack prices in
     * that order.
     */
    private void items() throws Exception {
        login();
        item("K1", "Beras", "kilo", "10000", "12000", "290000");
        item("K2", "Gula", "5kg", "15000", "16000", "78000");
    }

    /**
     * Text of row i as its adapter builds it, so rows outside the visible area count too.
     */
    private static String row(Activity a, int i) {
        return shown(rows(a).get(i));
    }

    /**
     * Bruto, netto and rabat total labels joined by " / ".
     */
    private static String totals(Activity a) {
        return text(a, R.id.txtBruto) + " / " + text(a, R.id.txtNetto) + " / " + text(a, R.id.txtRabat);
    }

    /**
     * Selects a grouping and clicks txtCari; click() then waits until the request it starts is
     * answered, so rows() reads the regrouped list.
     */
    private static void group(Activity a, int radio) {
        click(a, radio);
        click(a, R.id.txtCari);
    }

    /** Purchases: list value, netto as typed and rabat per nota, summed per item (kg) and per day. */
    @Test
    public void beliPerNotaPerItemAndPerDay() throws Exception {
        items();
        // Bruto is typed with a thousands comma, as the entry screen formats it; the report shows
        // it as N: 190000.
        line("setBeli", "AB0001", "K1", "kilo", "20", "9500", "190,000");
        line("setBeli", "AB0002", "K2", "5kg", "2", "75000", "150,000");
        line("setBeli", "AB0003", "K1", "kilo", "10", "10000", "100,000");
        Activity a = open(RptBeliActivity.class);
        assertEquals(3, rows(a).size());
        // HB comes from the item's buy price and HJ is the typed price. B is 20 x 10000 = 200000,
        // and R is B - N = 10000.
        assertEquals("AB0001 | " + today + " | [K1] - Beras | HB: 10000 | HJ: 9500 | Q: 20 | B: 200000 | N: 190000 | R: 10000",
                row(a, 0));
        // A 5kg line counts in kilos: 2 sacks show Q: 10, and HJ is 75000 / 5 = 15000, so B is 10
        // x 15000 = 150000.
        assertEquals("AB0002 | " + today + " | [K2] - Gula | HB: 15000 | HJ: 15000 | Q: 10 | B: 150000 | N: 150000 | R: 0",
                row(a, 1));
        // Sums over all three notas: B 200000 + 150000 + 100000, N 190000 + 150000 + 100000, and R
        // only from AB0001.
        assertEquals("Rp. 450000 / Rp. 440000 / Rp. 10000", totals(a));

        group(a, R.id.rbJudul);
        assertEquals(2, rows(a).size());
        // AB0001 and AB0003 merge: Q 20 + 10, B 200000 + 100000, N 190000 + 100000.
        assertEquals("[K1] - Beras | Q: 30 | B: 300000 | N: 290000 | R: 10000", row(a, 0));

        group(a, R.id.rbHari);
        assertEquals(1, rows(a).size());
        // Every nota falls on today, so one row holds all 40 kilos and the totals stay as per
        // nota.
        assertEquals(today + " | Q: 40 | B: 450000 | N: 440000 | R: 10000", row(a, 0));
        assertEquals("Rp. 450000 / Rp. 440000 / Rp. 10000", totals(a));
    }

    /** Sales: the discount from the sack price list, per nota, per item (no prices shown) and per day. */
    @Test
    public void jualPerNotaAndPerDay() throws Exception {
        items();
        line("setJual", "AJ0001", "K1", "kilo", "5", "11000", "55,000");
        line("setJual", "AJ0002", "K2", "5kg", "1", "78000", "78,000");
        Activity a = open(RptJualActivity.class);
        // The sales list value uses the sell price: B is 5 x 12000 = 60000 against N 55000, so R
        // is 5000. HB still shows the buy price.
        assertEquals("AJ0001 | " + today + " | [K1] - Beras | HB: 10000 | HJ: 11000 | Q: 5 | B: 60000 | N: 55000 | R: 5000",
                row(a, 0));
        // One 5kg sack lists at the sack price 78000, and HJ is 78000 / 5 = 15600 per kilo. The
        // typed price matched it, so R is 0.
        assertEquals("AJ0002 | " + today + " | [K2] - Gula | HB: 15000 | HJ: 15600 | Q: 5 | B: 78000 | N: 78000 | R: 0",
                row(a, 1));
        assertEquals("Rp. 138000 / Rp. 133000 / Rp. 5000", totals(a));

        group(a, R.id.rbJudul);
        assertEquals("[K1] - Beras | Q: 5 | B: 60000 | N: 55000 | R: 5000", row(a, 0));

        group(a, R.id.rbHari);
        assertEquals(1, rows(a).size());
        // Q adds the 5 kilos of K1 and the 5 of the K2 sack.
        assertEquals(today + " | Q: 10 | B: 138000 | N: 133000 | R: 5000", row(a, 0));
    }

    /** Usage: two notas of one item summed per item, which shows no prices. */
    @Test
    public void pakaiPerItem() throws Exception {
        items();
        line("setPakai", "AP0001", "K1", "kilo", "3", "10000", "30,000");
        line("setPakai", "AP0002", "K1", "kilo", "2", "9000", "18,000");
        Activity a = open(RptPakaiActivity.class);
        // The usage list value uses the buy price: B is 2 x 10000 = 20000, N is the typed 18000,
        // and R is 2000.
        assertEquals("AP0002 | " + today + " | [K1] - Beras | HB: 10000 | HJ: 9000 | Q: 2 | B: 20000 | N: 18000 | R: 2000",
                row(a, 1));

        group(a, R.id.rbJudul);
        assertEquals(1, rows(a).size());
        // AP0001 adds Q 3, B 30000 and N 30000 with no rabat, giving Q 5, B 50000, N 48000 and R
        // 2000.
        assertEquals("[K1] - Beras | Q: 5 | B: 50000 | N: 48000 | R: 2000", row(a, 0));
        assertEquals("Rp. 50000 / Rp. 48000 / Rp. 2000", totals(a));
    }

    /** Costs: income and expense per nota with its remark, and per day. */
    @Test
    public void biayaPerNotaAndPerDay() throws Exception {
        login();
        // Costs carry no item: jenis masuk or keluar picks the column, and the remark becomes the
        // row's label.
        save("setBiaya", "AC0001", "nominal", "100000", "jenis", "masuk", "remark", "Modal");
        save("setBiaya", "AC0002", "nominal", "25000", "jenis", "keluar", "remark", "Listrik");
        Activity a = open(RptBiayaActivity.class);
        assertEquals("AC0001 | " + today + " | Modal | Masuk: 100000 | Keluar: 0", row(a, 0));
        assertEquals("AC0002 | " + today + " | Listrik | Masuk: 0 | Keluar: 25000", row(a, 1));
        // Costs have two totals: bruto holds income and netto holds expense.
        assertEquals("Rp. 100000 / Rp. 25000", text(a, R.id.txtBruto) + " / " + text(a, R.id.txtNetto));

        group(a, R.id.rbHari);
        assertEquals(1, rows(a).size());
        assertEquals(today + " | Masuk: 100000 | Keluar: 25000", row(a, 0));
    }

    /** Deposits: recommended, deposited and the difference per nota, and per day. */
    @Test
    public void setorPerNotaAndPerDay() throws Exception {
        login();
        // sisa is saved as the deposit screen formats it, with a comma and a sign.
        save("setSetor", "AS0001", "setor1", "150000", "setor2", "100000", "sisa", "-50,000");
        save("setSetor", "AS0002", "setor1", "50000", "setor2", "60000", "sisa", "10,000");
        Activity a = open(RptSetorActivity.class);
        // L/K shows the stored sisa without a separator.
        assertEquals("AS0001 | " + today + " | Re: 150000 | St: 100000 | L/K: -50000", row(a, 0));
        // Totals add each column: 150000 + 50000, 100000 + 60000, and -50000 + 10000 = -40000.
        assertEquals("Rp. 200000 / Rp. 160000 / Rp. -40000", totals(a));

        group(a, R.id.rbHari);
        assertEquals(1, rows(a).size());
        assertEquals(today + " | Re: 200000 | St: 160000 | L/K: -40000", row(a, 0));
    }
}
