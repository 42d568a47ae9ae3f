// Part of the stand-in for the Facebook SDK (see CallbackManager), a sign-in service that is not rebuilt.
// The request screen answers RESULT_OK with the chosen recipients' ids in a "recipients" string
// array list extra; the request is then stored for each of them (see GraphApiServer).
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphApiServer;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;
    private GameRequestContent content;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            List<String> recipients = data.getStringArrayListExtra("recipients");
            String requestId = GraphApiServer.addRequest(AccessToken.getCurrentAccessToken().getUserId(), recipients,
                    content.getMessage(), content.getData());
            return new Result(requestId, recipients);
        });
    }

    public void show(GameRequestContent content) {
        this.content = content;
        // The Facebook SDK shows the request through its own dialog or browser; this stub only
        // starts an activity for this action, with the message and data as extras.
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("data", content.getData());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
