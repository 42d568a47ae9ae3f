/*
 * Shows a small, muted, looping video ad in a box laid over the host activity's content, and opens
 * a configured conversion link when it is tapped. init checks the URL config, builds the views,
 * loads the bundled clip and wires the tap handler, leaving everything hidden. After that, show
 * and hide place and toggle the box; before init succeeds they only log. A tap notifies the
 * optional AdListener, fills in the advertising ID and launches the URL with an ACTION_VIEW
 * intent.
 */
package com.talviria.littleSquareAd;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.safedk.android.utils.Logger;
import com.talviria.R;
import com.talviria.common.AdvertisingIdClient;
import com.talviria.core.WarriorGame;

public class WarriorLittleSquareAd {
    private static final String TAG = "WarriorLittleSquareAd";

    private static WarriorLittleSquareAd m_Inst;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards, so all
     * the state below lives in it.
     */
    public static WarriorLittleSquareAd getInstance()
    {
        if (m_Inst == null)
            m_Inst = new WarriorLittleSquareAd();
        return m_Inst;
    }

    /**
     * Set only after init fully succeeds; show, hide and dip2px check it before they touch views
     * or resources.
     */
    private boolean     m_IsInited = false;

    /**
     * Activity from the last init that passed the config check: its content view hosts the box,
     * and it supplies resources, the advertising ID lookup and the launch.
     */
    private Activity m_BindActivity = null;
    private RelativeLayout m_LayoutContainer = null;
    private VideoView m_VideoView;

    private AdListener m_AdListener;

    public void init(Activity activity)
    {
        // A repeat call with the same activity is ignored; a new activity (e.g. recreated after a
        // rotation) gets the ad built again. init can still be retried after the config check
        // below fails, because m_IsInited is only set at the very end.
        if (m_IsInited && m_BindActivity == activity) {
            Log.e(TAG, "重复初始化");
            return;
        }

        String conversionURL = WarriorGame.getInstance().getGameConfig("warrior_littleAd_conversion_url");
        // With no conversion URL the ad is not built and m_IsInited stays false, so show and hide
        // only log.
        if (conversionURL.equals("")) {
            Log.e(TAG, "参数未配置");
            return;
        }

        m_BindActivity = activity;

        // 绑定视图
        bindView();
        // 加载视频资源并播放
        loadVideoRes();
        // 注册事件
        registerListener();

        // 隐藏
        m_VideoView.setVisibility(View.INVISIBLE);
        m_LayoutContainer.setVisibility(View.INVISIBLE);

        m_IsInited = true;
    }

    private void bindView() {
        m_LayoutContainer = new RelativeLayout(m_BindActivity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(80), dip2px(96));
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.setMargins(0,dip2px(50),dip2px(50), 0);
        m_LayoutContainer.setLayoutParams(lp);
        m_LayoutContainer.setBackgroundResource(R.drawable.warrior_little_ad_bg);

        m_VideoView = new VideoView(m_BindActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // These margins are raw pixels, not dp, and leave a frame of the container's background
        // showing around the video.
        params.setMargins(16, 12, 16, 36);
        m_VideoView.setLayoutParams(params);
        m_LayoutContainer.addView(m_VideoView);

        ((ViewGroup) m_BindActivity.findViewById(android.R.id.content)).addView(m_LayoutContainer);
    }

    private void loadVideoRes() {
        // Builds an android.resource URI from the package name and the raw resource ID, a form
        // setVideoURI accepts for bundled media.
        String uriPath = "android.resource://"+ m_BindActivity.getPackageName() +"/"+R.raw.reward_ad_1;

        Uri mVideoURI = Uri.parse(uriPath);
        m_VideoView.setVideoURI(mVideoURI);

        MediaController mediaController = new MediaController(m_BindActivity);
        mediaController.setVisibility(View.INVISIBLE);
        m_VideoView.setMediaController(mediaController);
        // 开始播放
        m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                    }
                });
                mediaPlayer.setLooping(true);
                // 设置静音
                mediaPlayer.setVolume(0.0f, 0.0f);

                m_VideoView.start();
            }
        });

        m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });

        m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    private void registerListener() {
        m_VideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch's first event counts, so a tap fires the listener and the URL once.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (m_AdListener != null) {
                    m_AdListener.onClickAd();
                }
                openAppsflyerURL();
                return false;
            }
        });
    }

    private void openAppsflyerURL() {
        String conversionURL = WarriorGame.getInstance().getGameConfig("warrior_littleAd_conversion_url");

        String gaid = "";
        try {
            // If the ID lookup throws, gaid stays empty and the URL is still opened, with an empty
            // value in its place.
            gaid = AdvertisingIdClient.getAdvertisingIdInfo(m_BindActivity).getId();
        } catch (Exception e) {}

        // The configured URL is a format string whose placeholder receives the advertising ID; for
        // example, a URL ending in id=%s ends in id= followed by the ID.
        Uri uri = Uri.parse(String.format(conversionURL, gaid));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(m_BindActivity, intent);
    }

    private int dip2px(float dpValue){
        // Returns 0 until m_IsInited is set, which includes calls made while the first init is
        // running.
        if (!m_IsInited) {
            return 0;
        }
        final float scale = m_BindActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5 = 18.0,
        // so 18 px, where plain truncation would give 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Notified on each tap's ACTION_DOWN, before the conversion URL is opened.
     */
    public interface AdListener {
        void onClickAd();
    }

    public void setAdListener(AdListener listener) {
        m_AdListener = listener;
    }

    public void show(int gravity, float marginLeft, float marginTop, float marginRight, float marginBottom) {
        if (!m_IsInited) {
            Log.e(TAG, "未初始化(show)");
            return;
        }

        // Fresh params replace the ones from bindView, so the size and the caller's gravity and dp
        // margins all apply; at density 2.0 the box is 160 by 192 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(80), dip2px(96));
        lp.gravity = gravity;
        lp.setMargins(dip2px(marginLeft),dip2px(marginTop),dip2px(marginRight), dip2px(marginBottom));
        m_LayoutContainer.setLayoutParams(lp);

        m_LayoutContainer.setVisibility(View.VISIBLE);
        m_VideoView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (!m_IsInited) {
            Log.e(TAG, "未初始化(hide)");
            return;
        }
        m_LayoutContainer.setVisibility(View.INVISIBLE);
        m_VideoView.setVisibility(View.INVISIBLE);
    }

    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
