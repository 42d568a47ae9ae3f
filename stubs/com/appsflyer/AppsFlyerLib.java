// Stand-in for the AppsFlyer attribution SDK, which no registry here serves: start only records
// that the app started it; nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private Context context;

    public static AppsFlyerLib getInstance() {
        if (instance == null) instance = new AppsFlyerLib();
        return instance;
    }

    public void start(Context context) {
        this.context = context;
        Log.d("AppsFlyerLib", "started for " + context.getPackageName());
    }
}
