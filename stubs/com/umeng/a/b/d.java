/*
 * Stand-in for the analytics SDK's level agent, whose handlers e.java runs (the real SDK is an
 * outside service that is not rebuilt here). Each handler records its event in the log only.
 */
package com.umeng.a.b;

import android.util.Log;

final class d
{
    /** Level start (mode 0). */
    static void access$000(d agent, String level, int mode)
    {
        Log.i("Analytics", "level start " + level);
    }

    /** Level end: mode 1 finished, -1 failed. */
    static void access$100(d agent, String level, int mode)
    {
        Log.i("Analytics", "level end " + level + " " + mode);
    }
}
