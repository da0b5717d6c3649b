/*
 * Checks where the splash screen leads: it builds the splash, lets its timer run and opens the
 * screen it started. The two tests differ only in whether a session is saved first.
 */
package com.fenvavo.sr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the splash opens the login screen, or the menu when a session is saved. */
public class StartTest extends ShopTest {

    private Class<?> afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 700 ms of main-looper time lets the splash's delayed start fire; next() fails if no
        // screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return next(splash).getClass();
    }

    @Test
    public void withoutSessionTheSplashOpensLogin() {
        assertEquals(LoginActivity.class, afterSplash());
    }

    @Test
    public void withSessionTheSplashOpensTheMenu() throws Exception {
        // login() saves the demo session before the splash is built.
        login();
        assertEquals(MainActivity.class, afterSplash());
    }
}
