// Stand-in for the Facebook SDK (login, game requests and the Graph API), a sign-in service that no
// registry here serves and that is not rebuilt. Its screens are activities that the game's Activity
// starts for a result; their answer comes back through the game's onActivityResult to the
// CallbackManager, which hands it to the callback registered for that request code:
// an "error" extra -> onError(its message); RESULT_OK -> onSuccess; otherwise onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    /** Registers the callback of one screen; success builds its result from the screen's answer. */
    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, Function<Intent, RESULT> success) {
        handlers.put(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(success.apply(data));
            } else {
                callback.onCancel();
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.accept(resultCode, data);
        return true;
    }
}
