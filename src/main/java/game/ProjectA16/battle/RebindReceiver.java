/*
 * On every broadcast it receives, logs a warning and starts BindAoeService through the receiving
 * context, without looking at the intent's action or extras.
 */
package game.ProjectA16.battle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.BindAoeService;

public class RebindReceiver extends BroadcastReceiver
{
    public RebindReceiver() {}
    public void onReceive(Context ctx, Intent intent)
    {
    	android.util.Log.w("AoeDemo3 RebindReceiver", "on Receiver start BindAoeService");
        Intent startIntent = new Intent(ctx, BindAoeService.class);
        ctx.startService(startIntent);
    }
}
