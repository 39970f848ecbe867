/*
 * Callbacks a host app passes to start for data, initialization and messages.
 */
package com.cmcc.aoe.b;

import android.content.Context;

public abstract class ConnectionListener {
    public abstract void onData(byte[] data);

    public abstract void onInit(Context context);

    public abstract void onMessage(String msg);
}
