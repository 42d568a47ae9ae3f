/*
 * Robolectric tests of the WarriorLittleSquareAd singleton and of AdvertisingIdClient. Without a
 * conversion URL, init builds nothing, and init, show and hide only log. With one, init appends a
 * hidden container holding a VideoView to the content view; show sizes, places and reveals it, and
 * hide hides it again. A tap on the video calls the listener and opens the click URL once. initAd
 * runs WarriorGame.init before ad.init because the URL comes from that config.
 */
package com.talviria.littleSquareAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.talviria.GameActivity;
import com.talviria.R;
import com.talviria.common.AdvertisingIdClient;
import com.talviria.core.WarriorGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class WarriorLittleSquareAdTest {
    private GameActivity act;
    private ViewGroup content;
    private WarriorLittleSquareAd ad;

    @Before
    public void setUp() throws Exception {
        act = GameActivity.startWithFreshSdk();
        content = act.findViewById(android.R.id.content);
        ad = WarriorLittleSquareAd.getInstance();
    }

    /**
     * Asserts that init appended exactly one child to content, and returns that child from index
     * before, the end of the former child list.
     */
    private RelativeLayout initAd() {
        WarriorGame.getInstance().init(act, R.xml.warrior_game_config);
        int before = content.getChildCount();
        ad.init(act);
        assertEquals(before + 1, content.getChildCount());
        return (RelativeLayout) content.getChildAt(before);
    }

    /**
     * True when any log under the ad's tag has exactly this message; ShadowLog keeps the logs of
     * the whole test, so the order of the messages is not checked.
     */
    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("WarriorLittleSquareAd").stream().anyMatch(log -> log.msg.equals(msg));
    }

    @Test
    public void initWithoutConversionUrlBuildsNothing() {
        // A config that can't be read holds no keys, so no conversion URL.
        WarriorGame.getInstance().init(act, 0);
        int before = content.getChildCount();
        ad.init(act);
        ad.show(Gravity.CENTER, 0, 0, 0, 0);
        ad.hide();
        // The child count is unchanged: init added no container, and show and hide before a
        // working init only log the messages checked next.
        assertEquals(before, content.getChildCount());
        assertTrue(logged("参数未配置") && logged("未初始化(show)") && logged("未初始化(hide)"));
    }

    /**
     * xhdpi gives 2 px per dp, so the pixel values below are twice the dp sizes: the container is
     * 80 by 96 dp, and the margin arguments 10 and 20 become leftMargin 20 and bottomMargin 40.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void showPlacesTheHiddenVideoAdInDpAndHideHidesIt() {
        RelativeLayout container = initAd();
        assertTrue(container.getChildAt(0) instanceof VideoView);
        // After init the container exists but stays invisible until show.
        assertEquals(View.INVISIBLE, container.getVisibility());

        ad.show(Gravity.BOTTOM | Gravity.LEFT, 10, 0, 0, 20);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        assertEquals(160, lp.width);
        assertEquals(192, lp.height);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, lp.gravity);
        assertEquals(20, lp.leftMargin);
        assertEquals(40, lp.bottomMargin);

        ad.hide();
        assertEquals(View.INVISIBLE, container.getVisibility());

        // A recreated activity, as after a rotation, gets the ad on its own content view.
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        ViewGroup recreated = again.findViewById(android.R.id.content);
        ad.init(again);
        ad.show(Gravity.CENTER, 0, 0, 0, 0);
        // The new content view holds only the ad container, which show made visible.
        assertEquals(1, recreated.getChildCount());
        assertEquals(View.VISIBLE, recreated.getChildAt(0).getVisibility());
    }

    @Test
    public void touchCallsListenerAndOpensConversionUrl() {
        VideoView video = (VideoView) initAd().getChildAt(0);
        int[] clicks = {0};
        ad.setAdListener(() -> clicks[0]++);
        ad.show(Gravity.CENTER, 0, 0, 0, 0);

        // One tap: down, move and up count once.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // obtain takes down time, event time, action, x, y and meta state, so all three events
            // hit the video at (5, 5).
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        }
        assertEquals(1, clicks[0]);
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // On the main thread no advertising id can be had: the URL gets an empty one.
        assertEquals("https://example.com/little_ad/click?advertising_id=", opened.getDataString());
        // null means the tap started exactly one activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /**
     * getAdvertisingIdInfo throws IllegalStateException on the main thread, so it runs in a
     * FutureTask on a new thread. The loop runs the main looper every 10 ms until the task ends,
     * and get rethrows any failure of the lookup wrapped in ExecutionException.
     */
    private static String advertisingIdOffMainThread(Application app) throws Exception {
        FutureTask<String> lookup = new FutureTask<>(() -> AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
        new Thread(lookup).start();
        while (!lookup.isDone()) {
            // The service connects on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return lookup.get();
    }

    @Test
    public void advertisingIdComesFromPlayServicesOffTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Rejects a call whose descriptor differs, so the test checks the
                        // interface name the client writes; only transaction code 1 answers the
                        // id, and any other code gets null.
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        reply.writeString(code == 1 ? "38400000-8cf0-11bd-b23e-10b96e40000d" : null);
                        return true;
                    }
                });
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", advertisingIdOffMainThread(app));
        assertThrows(IllegalStateException.class, () -> AdvertisingIdClient.getAdvertisingIdInfo(app));

        // From here on, binding for this action fails, so the lookup on the worker fails and get
        // throws ExecutionException.
        shadowOf(app).declareActionUnbindable(service.getAction());
        assertThrows(ExecutionException.class, () -> advertisingIdOffMainThread(app));
    }
}
