/*
 * Shows a long toast for messages whose what is 10000, prefixing the string carried in obj; every
 * other message is ignored. The activity passed in must be the game's _Project, since it is cast
 * to that type.
 */
package game.ProjectA16.battle;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public final class ToastHandler extends Handler {
    private _Project activity;

    public ToastHandler(Activity activity) {
        this.activity = (_Project) activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 10000:
                String message = (String) msg.obj;
                Toast.makeText(this.activity, "初始化：" + message, 1).show();
                return;
            default:
                return;
        }
    }
}
