/*
 * Shared test harness for the SDK tests. startWithFreshSdk clears every SDK singleton by
 * reflection, logs out of Facebook and builds a GameActivity through create and resume, so each
 * test sees a first run. LoginAnswer turns a login callback into a string a test can compare.
 * onActivityResult forwards results so that screens the SDK starts for a result can answer.
 */
package com.talviria;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.talviria.bi.WarriorBI;
import com.talviria.common.WarriorGameInfo;
import com.talviria.configControl.WarriorInterstitialControl;
import com.talviria.core.WarriorGame;
import com.talviria.fcm.WarriorFirebaseMessage;
import com.talviria.firebaseAnalytics.WarriorFirebaseAnalytics;
import com.talviria.googlePay.WarriorGooglePay;
import com.talviria.invite.WarriorFacebookInvite;
import com.talviria.littleSquareAd.WarriorLittleSquareAd;
import com.talviria.login.WarriorFacebookLogin;
import com.talviria.login.WarriorLoginCallBack;
import com.talviria.login.WarriorLoginResult;
import com.talviria.login.WarriorTouristLogin;
import com.talviria.statistics.WarriorStatisticsSDK;
import com.talviria.warriorAnalytics.WarriorAnalytics;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The tests' game: forwards activity results to WarriorGame as a game does. The SDK's singletons
 * outlive a Robolectric test, so each test starts from a fresh SDK.
 */
public class GameActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WarriorGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static GameActivity startWithFreshSdk() throws Exception {
        // WarriorGameInfo is left out of the list below because its timer must be paused, not just
        // its instance cleared.
        forgetGameInfo();
        for (Class<?> part : new Class<?>[]{WarriorGame.class, WarriorBI.class, WarriorAnalytics.class,
                WarriorStatisticsSDK.class, WarriorFirebaseMessage.class, WarriorFirebaseAnalytics.class,
                WarriorInterstitialControl.class, WarriorGooglePay.class, WarriorFacebookLogin.class,
                WarriorFacebookInvite.class, WarriorLittleSquareAd.class, WarriorTouristLogin.class}) {
            // Each listed class must declare a static m_Inst, or getDeclaredField throws and setUp
            // fails. The next getInstance then builds a new object.
            field(part, "m_Inst").set(null, null);
        }
        // Facebook's LoginManager keeps its own login state outside these singletons; logging out
        // gives each test a logged-out start.
        LoginManager.getInstance().logOut();
        // setup() runs create through resume; get() returns the built activity.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Drops WarriorGameInfo as a closed game would, its timer paused so that it ticks no more. */
    public static void forgetGameInfo() throws Exception {
        Object gameInfo = field(WarriorGameInfo.class, "m_Inst").get(null);
        // The flag is set on the old object before the reference is dropped, so that object's
        // timer stops adding time.
        if (gameInfo != null) field(WarriorGameInfo.class, "m_IsPauseLifeCycleTimer").set(gameInfo, true);
        field(WarriorGameInfo.class, "m_Inst").set(null, null);
    }

    /** Records a login's answer as "success:<user id>", "cancel" or "failed:<message>". */
    public static class LoginAnswer implements WarriorLoginCallBack<WarriorLoginResult> {
        /**
         * null until a callback runs; each answer overwrites the last, so a reused LoginAnswer
         * holds only the latest login's answer.
         */
        public String answer;

        @Override
        public void onSuccess(WarriorLoginResult loginResult) {
            answer = "success:" + loginResult.getUserId();
        }

        @Override
        public void onCancel() {
            answer = "cancel";
        }

        @Override
        public void onFailed(String errMsg) {
            answer = "failed:" + errMsg;
        }
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // Needed because m_Inst and the timer flag are private.
        field.setAccessible(true);
        return field;
    }
}
