/*
 * Drives the example game as one JUnit test that asserts nothing: it passes as long as no
 * lifecycle step throws.
 */
package com.talviria.example;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example game under Robolectric (the Android host here) through its whole life:
 * create, resume, pause, destroy; the SDK's log lines and the callbacks' results go to the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    @Test
    public void run() {
        // Set before setup() so that the log lines written in onCreate are also printed.
        ShadowLog.stream = System.out;
        // A device has an Android id; Robolectric's has none until it is set.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.ANDROID_ID, "9774d56d682e549c");
        // setup() runs create, start and resume, so the login, ad and billing calls run there.
        // pause() and destroy() then reach the forwarded WarriorGame calls.
        Robolectric.buildActivity(ExampleGameActivity.class).setup().pause().stop().destroy();
    }
}
