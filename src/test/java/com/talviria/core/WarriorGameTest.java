/*
 * Checks WarriorGame through a fresh SDK per test. init reads the config, fills the LTV table and
 * starts each part once. Tourist login uses the Android id. getLtvEvent picks events by country
 * threshold, amount and time window. Play time leaves out pauses, is saved on destroy and is read
 * back at the next init. The timing test sleeps for real seconds, so its bounds leave room for
 * slow runs.
 */
package com.talviria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.talviria.GameActivity;
import com.talviria.R;
import com.talviria.bi.WarriorBI;
import com.talviria.common.WarriorGameInfo;
import com.talviria.common.WarriorLoginType;
import com.talviria.configControl.WarriorInterstitialControl;
import com.talviria.fcm.WarriorFirebaseMessage;
import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;
import com.talviria.statistics.WarriorStatisticsSDK;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class WarriorGameTest {
    private GameActivity act;
    private WarriorGame game;

    @Before
    public void setUp() throws Exception {
        // startWithFreshSdk runs first, so getInstance returns the new WarriorGame and not one
        // left by an earlier test.
        act = GameActivity.startWithFreshSdk();
        game = WarriorGame.getInstance();
    }

    private static boolean refusedRepeat(String tag) {
        // A refused init can be seen only through this log line under the class's own tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals("重复初始化"));
    }

    @Test
    public void initReadsConfigStartsEachPartOnceAndRefusesRepeat() {
        game.init(act, R.xml.warrior_game_config);
        assertEquals("1", game.getGameConfig("bi_enable"));
        assertEquals("", game.getGameConfig("no_such_key"));
        Map<String, Object> day1 = WarriorBI.getInstance().getLtvConfig().get("ltv_day1_us1");
        // "time" comes back as a Long and amounts as Doubles, so the expected values need those
        // types; an int 24 would not equal 24L.
        assertEquals(24L, day1.get("time"));
        assertEquals(1.0, day1.get("US"));
        assertEquals(2.5, day1.get("Other"));
        // Some line under the AppsFlyerLib tag must appear once init has run.
        assertFalse(ShadowLog.getLogsForTag("AppsFlyerLib").isEmpty());

        // Each part that init started refuses a second start, and so does WarriorGame.
        game.init(act, R.xml.warrior_game_config);
        WarriorGameInfo.getInstance().init(act);
        WarriorStatisticsSDK.getInstance().init();
        WarriorBI.getInstance().init(act);
        WarriorAnalytics.getInstance().init(act);
        WarriorFirebaseMessage.getInstance().init();
        WarriorFirebaseAnalytics.getInstance().init(act);
        WarriorInterstitialControl.getInstance().init(act, "other_key");
        for (String tag : Arrays.asList("WarriorGame", "WarriorGameInfo", "WarriorStatisticsSDK", "WarriorBI",
                "WarriorAnalytics", "WarriorFirebaseMessage", "WarriorFirebaseAnalytics", "WarriorInterstitialControl")) {
            assertTrue(tag, refusedRepeat(tag));
        }
    }

    @Test
    public void touristLoginGivesAndroidIdAndUnknownTypeFails() {
        // Robolectric has no Android id until one is set; this gives the tourist login a known
        // user id to expect.
        Settings.System.putString(act.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3d4e5f60718");
        GameActivity.LoginAnswer login = new GameActivity.LoginAnswer();
        game.login(act, WarriorLoginType.Tourist, login);
        assertEquals("success:a1b2c3d4e5f60718", login.answer);
        assertTrue(game.isLogged(WarriorLoginType.Tourist));
        assertEquals("a1b2c3d4e5f60718", game.getLoginUserId(act, WarriorLoginType.Tourist));

        // 99 is not a login type. The same LoginAnswer is reused, so its answer now shows the
        // failure, and isLogged and getLoginUserId answer false and "".
        game.login(act, 99, login);
        assertEquals("failed:loginType is error", login.answer);
        assertFalse(game.isLogged(99));
        assertEquals("", game.getLoginUserId(act, 99));
    }

    private static TreeSet<String> events(String... names) {
        // Results are compared as sorted sets, so the order in which getLtvEvent lists events does
        // not matter.
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void ltvEventsQualifyByCountryThresholdBeforeOtherWithinTheirWindow() {
        game.init(act, R.xml.warrior_game_config);
        // The country code becomes "US", so the "US" amount applies instead of "Other".
        Locale.setDefault(Locale.US);
        // 3600 s is one hour, inside ltv_day1_us1's 24-hour window, and 1.0 meets its US amount of
        // 1.0. ltv_week1_10 does not qualify at 1.0.
        assertEquals(events("ltv_day1_us1"), new TreeSet<>(game.getLtvEvent(3600L, 1.0)));
        // 24 * 3600 = 86400 s is exactly 24 hours and still counts for day one, so the window's
        // end is inclusive; 10.0 also qualifies ltv_week1_10.
        assertEquals(events("ltv_day1_us1", "ltv_week1_10"), new TreeSet<>(game.getLtvEvent(24 * 3600L, 10.0)));
        // One second later, 86401 s, is past day one; only ltv_week1_10 is left.
        assertEquals(events("ltv_week1_10"), new TreeSet<>(game.getLtvEvent(24 * 3600L + 1, 10.0)));
        // 169 hours is past every window in the config, so even 100.0 qualifies nothing.
        assertEquals(Collections.emptyList(), game.getLtvEvent(169 * 3600L, 100.0));

        // "FR" has no entry, so "Other" applies, 2.5. 2.0 falls short even though it exceeds the
        // US amount; 2.5 qualifies.
        Locale.setDefault(Locale.FRANCE);
        assertEquals(Collections.emptyList(), game.getLtvEvent(3600L, 2.0));
        assertEquals(events("ltv_day1_us1"), new TreeSet<>(game.getLtvEvent(3600L, 2.5)));
    }

    @Test
    public void lifetimeLeavesOutPausesAndIsReadBackAtTheNextInit() throws Exception {
        game.init(act, R.xml.warrior_game_config);
        WarriorGameInfo info = WarriorGameInfo.getInstance();
        // 1.3 s resumed, 2.2 s paused and 1.3 s resumed give about 2.6 s played and 4.8 s since
        // launch. Lifetime in whole seconds is therefore 2 or 3, while launch time, which counts
        // pauses, is at least 4.
        game.onResume();
        Thread.sleep(1300);
        game.onPause();
        Thread.sleep(2200);
        game.onResume();
        Thread.sleep(1300);
        long played = info.getLifetimeDurationWithSec();
        assertTrue("played " + played, played >= 2 && played < 4);
        assertTrue(info.getLaunchDurationTime() >= 4);
        // Under a minute played gives 0 whole minutes.
        assertEquals(0, info.getLifetimeDurationWithMinute());
        // Closed from the background: the time spent paused is not counted.
        game.onPause();
        Thread.sleep(2200);
        // Destroyed 2.2 s after the pause. The saved total is in milliseconds and leaves out both
        // pauses, so it lies between 2600 and 4000.
        game.onDestroy();

        // Reads the SDK's own table directly: row id lifetime_duration, value stored as text.
        SQLiteDatabase db = act.openOrCreateDatabase("warrior_sdk_db", 0, null);
        Cursor row = db.rawQuery("SELECT value FROM warrior_game_info WHERE id = ?", new String[]{"lifetime_duration"});
        assertTrue(row.moveToFirst());
        long savedMs = Long.parseLong(row.getString(0));
        row.close();
        assertTrue("saved " + savedMs, savedMs >= 2600 && savedMs < 4000);

        // The next start of the game reads the saved total back.
        GameActivity.forgetGameInfo();
        // A new instance's init loads the saved total, and seconds are whole: 2650 ms reads back
        // as 2.
        WarriorGameInfo.getInstance().init(act);
        assertEquals(savedMs / 1000, WarriorGameInfo.getInstance().getLifetimeDurationWithSec());
    }
}
