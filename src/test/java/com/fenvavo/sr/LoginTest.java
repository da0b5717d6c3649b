/*
 * Runs the login screen against the server with the demo account, with a wrong password and with
 * empty fields, checking the session afterwards.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvavo.sr.Koneksi.SessionManager;

import java.util.HashMap;

import org.junit.Test;

/** Job 2: logging in. */
public class LoginTest extends ShopTest {

    @Test
    public void theDemoUserLogsInAndTheSessionHoldsItsPlace() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtUser, "demo");
        type(login, R.id.edtPass, "demo123");
        click(login, R.id.btnLogin);

        // Success shows as this screen finishing, MainActivity starting, and the session carrying
        // the user's details from the reply, with the name Demo taken from its hasil list.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, next(login).getClass());
        HashMap<String, String> user = session().getUserDetails();
        assertTrue(session().isLoggedIn());
        assertEquals("demo", user.get(SessionManager.KEY_USER));
        assertEquals("Demo", user.get(SessionManager.KEY_NAMA));
        assertEquals("admin", user.get(SessionManager.KEY_LEVEL));
        assertEquals("PUSAT", user.get(SessionManager.KEY_LOKASI));
        assertEquals("A", user.get(SessionManager.KEY_PREF));
    }

    @Test
    public void aWrongPasswordStaysWithTheServersMessage() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtUser, "demo");
        type(login, R.id.edtPass, "salah");
        click(login, R.id.btnLogin);

        // The toast is the server's message, not a fixed text; nothing is started and the session
        // stays logged out.
        assertEquals("User atau password salah", toast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void anEmptyFieldGetsItsErrorAndNothingIsSent() {
        LoginActivity login = open(LoginActivity.class);
        // With both fields empty, only the user field is flagged, because it is checked first.
        click(login, R.id.btnLogin);
        assertEquals("Masukan User ID..", error(login, R.id.edtUser).toString());

        type(login, R.id.edtUser, "demo");
        click(login, R.id.btnLogin);
        assertEquals("Masukan Password..", error(login, R.id.edtPass).toString());
        // No toast shows that no request went out.
        assertNull(toast());
        assertFalse(session().isLoggedIn());
    }
}
