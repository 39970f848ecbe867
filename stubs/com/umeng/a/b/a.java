/*
 * Stand-in for the analytics SDK's static facade (the real SDK is an outside service that is
 * not rebuilt here). Each call the game makes records its event in the log and does nothing more.
 */
package com.umeng.a.b;

import android.content.Context;
import android.util.Log;

public final class a
{
    private static final String TAG = "Analytics";

    /** Level started. */
    public static void a(String level)
    {
        Log.i(TAG, "level start " + level);
    }

    /** Level finished. */
    public static void b(String level)
    {
        Log.i(TAG, "level finish " + level);
    }

    /** Level failed. */
    public static void c(String level)
    {
        Log.i(TAG, "level fail " + level);
    }

    /** Item used. */
    public static void d(String item)
    {
        Log.i(TAG, "item use " + item);
    }

    /** Custom event. */
    public static void a(Context context, String event)
    {
        Log.i(TAG, "event " + event);
    }

    /** Purchase record: price, item code, quantity. */
    public static void a(double price, String item, int amount)
    {
        Log.i(TAG, "pay " + price + " " + item + " " + amount);
    }

    /** Session start. */
    public static void c(Context context)
    {
        Log.i(TAG, "init");
    }

    /** Activity resumed. */
    public static void b(Context context)
    {
        Log.i(TAG, "resume");
    }

    /** Activity paused. */
    public static void a(Context context)
    {
        Log.i(TAG, "pause");
    }
}
