/*
 * Builds one day of activity through the server, then checks the profit report's totals and its
 * row grouped per day and per month.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;

import com.fenvavo.sr.Report.RptLabaActivity;

import java.time.LocalDate;

import org.junit.Test;

/** Job 17: the profit report. */
public class LabaTest extends ShopTest {
    /**
     * Taken when the test instance is created, which JUnit does once per test method.
     */
    private final String today = LocalDate.now().toString();

    /** Sale, costs in and out, usage and deposit give laba, laba_net and the cash at hand, per day and per month. */
    @Test
    public void profitAndCashFromSalesCostsUsageAndDeposit() throws Exception {
        login();
        item("K1", "Beras", "kilo", "10000", "12000", "290000");
        line("setJual", "AJ0001", "K1", "kilo", "10", "11500", "115,000");
        save("setBiaya", "AC0001", "nominal", "20000", "jenis", "masuk", "remark", "Modal");
        save("setBiaya", "AC0002", "nominal", "8000", "jenis", "keluar", "remark", "Listrik");
        line("setPakai", "AP0001", "K1", "kilo", "1", "10000", "10,000");
        save("setSetor", "AS0001", "setor1", "115000", "setor2", "100000", "sisa", "-15,000");
        RptLabaActivity a = open(RptLabaActivity.class);
        // The figures trace as follows. Netto is 115000 from 10 at 11500, and bruto is 120000 at
        // 12000 each. Rabat is 120000 − 115000 = 5000 and laba is 115000 − 10 × 10000 = 15000.
        // Cash is 115000 + 20000 − 8000 − 100000 deposited = 27000.
        assertEquals("15000", text(a, R.id.txtLaba));
        assertEquals("120000", text(a, R.id.txtBruto));
        assertEquals("115000", text(a, R.id.txtNetto));
        assertEquals("5000", text(a, R.id.txtRabat));
        assertEquals("20000", text(a, R.id.txtMasuk));
        assertEquals("8000", text(a, R.id.txtKeluar));
        assertEquals("10000", text(a, R.id.txtPakai));
        assertEquals("27000", text(a, R.id.txtTotal));
        assertEquals(1, rows(a).size());
        // NET is laba plus income minus expense and usage: 15000 + 20000 − 8000 − 10000 = 17000.
        assertEquals(today + " | Lb : 15000 / NET : 17000 | B: 120000 | N: 115000 | R: 5000 | M: 20000 | P: 10000 | K: 8000",
                shown(rows(a).get(0)));

        click(a, R.id.rbBulan);
        // Switching to month grouping needs a new search; the row label then becomes the yyyy-MM
        // prefix of today.
        click(a, R.id.txtCari);
        assertEquals(today.substring(0, 7) + " | Lb : 15000 / NET : 17000 | B: 120000 | N: 115000 | R: 5000 | M: 20000"
                + " | P: 10000 | K: 8000", shown(rows(a).get(0)));
    }
}
