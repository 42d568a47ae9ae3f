/*
 * Runs the SDK the way a game would. onCreate turns on debug mode, initializes WarriorGame from
 * the XML config, starts a tourist login, shows the little square ad and asks Google Play billing
 * for two products, logging every callback's answer. The lifecycle overrides pass resume, pause,
 * destroy and activity results on to WarriorGame, which times play and hears back from screens it
 * starts.
 */
package com.talviria.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.android.billingclient.api.SkuDetails;
import com.talviria.R;
import com.talviria.common.WarriorLoginType;
import com.talviria.core.WarriorGame;
import com.talviria.googlePay.WarriorGooglePay;
import com.talviria.googlePay.WarriorGooglePayProductListCallback;
import com.talviria.littleSquareAd.WarriorLittleSquareAd;
import com.talviria.login.WarriorLoginCallBack;
import com.talviria.login.WarriorLoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * 示例游戏：按游戏的方式使用 SDK
 */
public class ExampleGameActivity extends Activity {
    private static final String TAG = "ExampleGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WarriorGame.getInstance().setDebugMode(true);
        // After this, getGameConfig answers from the config; as the tests show, a key the config
        // lacks gives "" rather than null.
        WarriorGame.getInstance().init(this, R.xml.warrior_game_config);
        Log.i(TAG, "WarriorGame init done, bi_enable = " + WarriorGame.getInstance().getGameConfig("bi_enable"));

        // For a tourist login the tests show onSuccess getting the device's Android id as the user
        // id. An unknown login type reaches onFailed with "loginType is error".
        WarriorGame.getInstance().login(this, WarriorLoginType.Tourist, new WarriorLoginCallBack<WarriorLoginResult>() {
            @Override
            public void onSuccess(WarriorLoginResult loginResult) {
                Log.i(TAG, "tourist login, user id: " + loginResult.getUserId());
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "tourist login canceled");
            }

            @Override
            public void onFailed(String errMsg) {
                Log.i(TAG, "tourist login failed: " + errMsg);
            }
        });

        WarriorLittleSquareAd.getInstance().init(this);
        // TOP | RIGHT anchors the ad to the top-right corner; init on the same activity is called
        // first.
        WarriorLittleSquareAd.getInstance().show(Gravity.TOP | Gravity.RIGHT, 0, 50, 50, 0);
        Log.i(TAG, "little square ad shown");

        WarriorGooglePay.getInstance().init(this);
        // onSuccess receives one SkuDetails per id found; the tests show both ids coming back in
        // the order asked.
        WarriorGooglePay.getInstance().pullProductInfoList(Arrays.asList("gems_100", "gems_500"), new WarriorGooglePayProductListCallback() {
            @Override
            public void onSuccess(List<SkuDetails> list) {
                for (SkuDetails product : list) {
                    Log.i(TAG, "product: " + product.getSku());
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.i(TAG, "pulling products failed: " + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WarriorGame counts play time only between onResume and onPause, so both calls must be
        // forwarded.
        WarriorGame.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WarriorGame.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As the tests show, WarriorGame.onDestroy is what writes the play-time total to the
        // warrior_sdk_db database.
        WarriorGame.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens that the SDK starts for a result, such as Facebook login, answer only through
        // this call.
        WarriorGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
