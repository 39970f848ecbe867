/*
 * Stand-in for the SMS purchase SDK's task handler: runs the init, auth and order steps of
 * TaskThread on that thread's looper.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TaskHandler extends Handler {

    public static final int INIT = 0;
    public static final int AUTH = 1;
    public static final int ORDER = 2;

    private final TaskThread thread;

    public TaskHandler(TaskThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        PurchaseListener listener = (PurchaseListener) msg.obj;
        switch (msg.what) {
            case INIT:
                thread.initTask(listener);
                break;
            case AUTH:
                thread.doAuth(listener);
                break;
            case ORDER:
                thread.doOrder(listener);
                break;
        }
    }
}
