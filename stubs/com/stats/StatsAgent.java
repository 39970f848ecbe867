/*
 * Stand-in for the stats service the SMS purchase SDK reports to (an outside service that is
 * not rebuilt here): each call logs what it is given and does nothing more.
 */
package com.stats;

import android.content.Context;
import android.util.Log;

public class StatsAgent {

    private static final String TAG = "StatsAgent";

    public static void init(Context context, String appId, String platformId) {
        Log.i(TAG, "init " + appId + " " + platformId);
    }

    public static void onEvent(Context context, String event, String data) {
        Log.i(TAG, event + " " + data);
    }
}
