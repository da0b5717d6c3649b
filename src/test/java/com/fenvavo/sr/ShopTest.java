package com.fenvavo.sr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvavo.sr.Koneksi.SessionManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Shared by the screen tests: the stand-in server on a free port with an empty database, the
 * demo user's login, and driving a screen until every request it set off has been answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty("sr.host", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        settle();
        server.stop();
        System.clearProperty("sr.host");
    }

    protected SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Saves the demo user's session from the server's login answer, as LoginActivity does. */
    protected void login() throws Exception {
        JSONObject answer = post("reqID", "login", "id_user", "demo", "password", "demo123");
        session().createLoginSession("demo", "Demo", answer.toString());
    }

    /** Posts form fields to the stand-in as the app does and returns its answer. */
    protected JSONObject post(String... fields) throws Exception {
        StringBuilder body = new StringBuilder("scode=YOUR_SCODE");
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(session().url()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A stock item saved as AddstockActivity saves it. */
    protected void item(String bara, String nama, String satuan, String hbeli, String hjual, String hkarung)
            throws Exception {
        post("reqID", "setStock", "bara", bara, "nama", nama, "hbeli1", hbeli, "hjual1", hjual,
                "hkarung", hkarung, "satuan", satuan, "lokasi", "PUSAT", "id_user", "demo");
    }

    /** An entry screen (Beli, Jual, Pakai) with the 5kg item K5 looked up by its code. */
    protected Activity lookedUp(Class<? extends Activity> screen) throws Exception {
        login();
        item("K5", "Beras", "5kg", "10000", "12000", "55000");
        Activity a = open(screen);
        type(a, R.id.edtKode, "K5");
        enter(a, R.id.edtKode);
        return a;
    }

    /** kode|nama|harga|qty|bruto|checked unit of an entry screen, as shown. */
    protected static String form(Activity a) {
        int unit = ((RadioGroup) a.findViewById(R.id.rgSatuan)).getCheckedRadioButtonId();
        return text(a, R.id.edtKode) + "|" + text(a, R.id.edtNama) + "|" + text(a, R.id.edtHarga) + "|"
                + text(a, R.id.edtQty) + "|" + text(a, R.id.edtBruto) + "|" + text(a, unit);
    }

    /** A transaction saved as its entry screen saves it: today, at PUSAT, by demo, with prefix A. */
    protected void save(String reqID, String nota, String... fields) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("reqID", reqID, "nota", nota, "tgl", LocalDate.now().toString(),
                "lokasi", "PUSAT", "remark", "", "id_user", "demo", "trans", reqID.substring(3).toLowerCase(), "prefix", "A"));
        all.addAll(Arrays.asList(fields));
        post(all.toArray(new String[0]));
    }

    /** A purchase, sale or usage line of one item, saved as its entry screen saves it. */
    protected void line(String reqID, String nota, String bara, String satuan, String qty, String harga, String bruto)
            throws Exception {
        save(reqID, nota, "bara", bara, "nama", "", "satuan", satuan, "qty", qty, "harga", harga, "bruto", bruto);
    }

    /** Runs the main looper until no progress dialog has shown for a while: every request answered. */
    protected static void settle() {
        long quiet = System.currentTimeMillis();
        long deadline = quiet + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (busy()) {
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 250) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("a request got no answer");
    }

    private static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen that an activity started last, opened as Android would open it. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    /** Presses Enter in a field, as a keyboard does. */
    protected static void enter(Activity a, int id) {
        a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** Answers "Ya" in the confirmation that is showing. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row views of a list, each built by its adapter. */
    protected static List<View> rows(Activity a) {
        ListView lv = a.findViewById(R.id.lv);
        List<View> rows = new ArrayList<>();
        if (lv.getAdapter() == null) return rows;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getView(i, null, lv));
        return rows;
    }

    /** The visible texts of a view, joined by " | ". */
    protected static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
