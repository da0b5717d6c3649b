/*
 * Exercises SessionManager directly on the Robolectric application context, with no server. It
 * covers login parsing, logout, password storage and the recursive delete helper. Assertions read
 * the "Sesi" shared preferences back directly, besides the getters.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvavo.sr.Koneksi.SessionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: SessionManager's own rules. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(context);

    @Test
    public void theLastEntryOfHasilWins() {
        // Both entries of hasil are read in turn, and the later one sets level, lokasi and prefix.
        session.createLoginSession("u1", "Satu", "{\"hasil\":[{\"level\":\"kasir\",\"lokasi\":\"L1\",\"prefix\":\"P\"},"
                + "{\"level\":\"admin\",\"lokasi\":\"L2\",\"prefix\":\"Q\"}]}");
        HashMap<String, String> user = session.getUserDetails();
        assertTrue(session.isLoggedIn());
        assertEquals("admin", user.get(SessionManager.KEY_LEVEL));
        assertEquals("L2", user.get(SessionManager.KEY_LOKASI));
        assertEquals("Q", user.get(SessionManager.KEY_PREF));
    }

    @Test
    public void badJsonStillLogsInWithEmptyFields() {
        // Text that is not JSON still stores the user and the login flag. Level and lokasi come
        // back as empty strings, not null.
        session.createLoginSession("u1", "Satu", "bukan json");
        HashMap<String, String> user = session.getUserDetails();
        assertTrue(session.isLoggedIn());
        assertEquals("u1", user.get(SessionManager.KEY_USER));
        assertEquals("", user.get(SessionManager.KEY_LEVEL));
        assertEquals("", user.get(SessionManager.KEY_LOKASI));
    }

    @Test
    public void logoutRemovesEveryKeyAndEmptiesTheCache() throws Exception {
        // An empty hasil is enough to log in. setPass adds one more key, so logout must clear more
        // than the login fields.
        session.createLoginSession("u1", "Satu", "{\"hasil\":[]}");
        session.setPass("rahasia");
        // A nested file checks that logout empties the cache tree, not just its top level.
        File cached = new File(context.getCacheDir(), "a/b.txt");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1});

        session.logoutUser();
        // Reading the file directly also catches keys that the getters do not expose.
        SharedPreferences pref = context.getSharedPreferences("Sesi", Context.MODE_PRIVATE);
        assertTrue(pref.getAll().isEmpty());
        assertFalse(session.isLoggedIn());
        assertFalse(cached.exists());
    }

    @Test
    public void thePasswordIsKeptOnlyAsAHash() {
        session.setPass("rahasia");
        String kept = context.getSharedPreferences("Sesi", Context.MODE_PRIVATE).getString(SessionManager.KEY_PASS, "");
        // The stored value holds a colon and not the plain password; the form of the hash is not
        // checked.
        assertTrue(kept.contains(":"));
        assertFalse(kept.contains("rahasia"));
    }

    @Test
    public void deleteDirRemovesATreeAndRefusesWhatIsNotThere() throws Exception {
        File root = Files.createTempDirectory("tree").toFile();
        new File(root, "x/y").mkdirs();
        Files.write(new File(root, "x/y/z.txt").toPath(), new byte[] {1});
        // A whole tree goes, nested file included, and the call returns true.
        assertTrue(SessionManager.deleteDir(root));
        assertFalse(root.exists());
        // A second delete of the removed root and a null argument both return false instead of
        // throwing.
        assertFalse(SessionManager.deleteDir(root));
        assertFalse(SessionManager.deleteDir(null));
    }
}
