/*
 * Runs SDK work steps on its own looper thread and posts their outcomes to a separate callback
 * handler. initTask, doAuth and doOrder each update the analytics stage or order state and build a
 * message holding the listener and a status code. setHandler must supply the callback handler
 * before any of them runs. getHandler builds the TaskHandler lazily once the thread is started.
 * The AuthManager and the auth flag are static, so every instance shares them, and
 * PurchaseInternal reads both.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.stats.StatsAgent;

import mm.sms.purchasesdk.analytics.DAHelper;
import mm.sms.purchasesdk.auth.AuthManager;
import mm.sms.purchasesdk.auth.OrderDispatcher;
import mm.sms.purchasesdk.util.Config;
import mm.sms.purchasesdk.util.Logger;
import mm.sms.purchasesdk.validation.XmlValidator;

public class TaskThread extends HandlerThread {

    /**
     * Created by the first doAuth and reused afterwards; getAuthManager returns null before that.
     */
    private static AuthManager authManager = null;

    Handler taskHandler;
    Handler callbackHandler;

    static boolean authPassed = false;

    public TaskThread(String name) {
        super(name);
    }

    public static AuthManager getAuthManager() {
        return authManager;
    }

    final void initTask(PurchaseListener listener) {
        Logger.info("TaskThread", "init() called");
        StatsAgent.init(Config.getContext(), Config.getAppId(), Config.getPlatformId());

        DAHelper.stage = 1;
        DAHelper.markPageStart();

        // Resets the stored order code to -1 before init reports.
        Config.setOrderCode(-1);

        Message message = callbackHandler.obtainMessage();
        message.what = 0;
        message.obj = listener;
        // 0x3e8 is 1000; init always reports this fixed code with what=0.
        message.arg1 = 0x3e8;
        message.sendToTarget();
    }

    final void sendResult(PurchaseListener listener, int result) {
        Message message = callbackHandler.obtainMessage();
        message.what = 0;
        message.arg1 = result;
        message.obj = listener;
        message.sendToTarget();
    }

    public static boolean isAuthPassed() {
        return authPassed;
    }

    final void doAuth(PurchaseListener listener) {
        Logger.info("TaskThread", " enter auth  ");
        if (authManager == null) {
            authManager = new AuthManager();
        }

        DAHelper.stage = 2;
        DAHelper.markPageStart();

        // Both branches post what=2 with the current status code; only success forces that code to
        // 1202 first, which finishOrder treats as the signal to start an order.
        if (XmlValidator.checkAuth(authManager)) {
            PurchaseCode.setStatusCode(1202);
            Message message = callbackHandler.obtainMessage();
            message.what = 2;
            message.arg1 = PurchaseCode.getStatusCode();
            message.obj = listener;
            message.sendToTarget();
        } else {
            Logger.warn("TaskThread", "AuthManager checkAuth ret = null." + "code="
                    + PurchaseCode.getStatusCode());
            Message message = callbackHandler.obtainMessage();
            message.what = 2;
            message.arg1 = PurchaseCode.getStatusCode();
            message.obj = listener;
            message.sendToTarget();
        }
    }

    final void doOrder(PurchaseListener listener) {
        Logger.info("TaskThread", " enter order  ");
        Config.setOrderPending(false);
        Message message = callbackHandler.obtainMessage();
        message.what = 2;
        message.arg1 = PurchaseCode.getStatusCode();
        message.obj = listener;
        // The message is built but not sent here; it is handed to OrderDispatcher together with
        // the AuthManager.
        OrderDispatcher.dispatch(authManager, message);
    }

    public Handler getHandler() {
        // Builds the TaskHandler on first use; HandlerThread gives no looper before start, so the
        // thread must be started first.
        if (taskHandler == null) {
            init();
        }
        return taskHandler;
    }

    public void setHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void init() {
        taskHandler = new TaskHandler(this, getLooper());
    }
}
