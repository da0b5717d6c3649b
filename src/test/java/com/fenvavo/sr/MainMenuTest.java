/*
 * Checks the main menu from a logged-in session. Each of the fourteen plain buttons reaches its
 * screen, Setor carries today's cash from the server, and Logout clears the session.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.support.v7.app.AppCompatActivity;

import com.fenvavo.sr.Basicdata.MasterActivity;
import com.fenvavo.sr.Report.KartuActivity;
import com.fenvavo.sr.Report.RptBeliActivity;
import com.fenvavo.sr.Report.RptBiayaActivity;
import com.fenvavo.sr.Report.RptJualActivity;
import com.fenvavo.sr.Report.RptLabaActivity;
import com.fenvavo.sr.Report.RptPakaiActivity;
import com.fenvavo.sr.Report.RptSetorActivity;
import com.fenvavo.sr.Report.SaldoActivity;
import com.fenvavo.sr.Transaksi.BeliActivity;
import com.fenvavo.sr.Transaksi.BiayaActivity;
import com.fenvavo.sr.Transaksi.JualActivity;
import com.fenvavo.sr.Transaksi.PakaiActivity;
import com.fenvavo.sr.Transaksi.SetorActivity;
import com.fenvavo.sr.Transaksi.SoActivity;

import org.junit.Test;

/** Job 3: the main menu opens every screen, Setor with the server's recommendation, and logs out. */
public class MainMenuTest extends ShopTest {

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        login();
        MainActivity main = open(MainActivity.class);
        // Pairs each button id with the class MainActivity binds it to; a button added there needs
        // a row here.
        Object[][] menu = {
            {R.id.btnMaster, MasterActivity.class}, {R.id.btnBeli, BeliActivity.class},
            {R.id.btnJual, JualActivity.class}, {R.id.btnPakai, PakaiActivity.class},
            {R.id.btnBiaya, BiayaActivity.class}, {R.id.btnSo, SoActivity.class},
            {R.id.btnRptBeli, RptBeliActivity.class}, {R.id.btnRptJual, RptJualActivity.class},
            {R.id.btnRptPakai, RptPakaiActivity.class}, {R.id.btnRptBiaya, RptBiayaActivity.class},
            {R.id.btnRptSetor, RptSetorActivity.class}, {R.id.btnRptLaba, RptLabaActivity.class},
            {R.id.btnSaldo, SaldoActivity.class}, {R.id.btnKartu, KartuActivity.class},
        };
        for (Object[] button : menu) {
            click(main, (Integer) button[0]);
            Activity screen = next(main);
            assertEquals(button[1], screen.getClass());
            // RESUMED shows that the started screen got through its own startup without failing.
            assertEquals(Lifecycle.State.RESUMED, ((AppCompatActivity) screen).getLifecycle().getCurrentState());
        }
    }

    @Test
    public void setorOpensWithTodaysCashAsRecommendation() throws Exception {
        login();
        item("B1", "Beras", "kilo", "10000", "12500", "300000");
        // 3 × 12500 = 37,500 of sales less the 5,000 expense leaves 32500 in hand, the value
        // expected in edtSetor1.
        line("setJual", "AJ0001", "B1", "kilo", "3", "12500.0", "37,500");
        save("setBiaya", "AC0001", "nominal", "5000", "jenis", "keluar");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btnSetor);
        Activity setor = next(main);
        assertEquals(SetorActivity.class, setor.getClass());
        assertEquals("32500", text(setor, R.id.edtSetor1));
    }

    @Test
    public void logoutClearsTheSessionAndShowsLogin() throws Exception {
        login();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.btnLogout);
        assertFalse(session().isLoggedIn());
        // The menu finishes, so going back from LoginActivity does not return to it.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class, next(main).getClass());
    }
}
