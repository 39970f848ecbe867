/*
 * Shows incoming connection callbacks as long toasts. onInit stores the context, and token or data
 * messages are displayed only after a context has been stored.
 */
package game.ProjectA16.battle;

import android.content.Context;
import android.widget.Toast;

public final class AoeDemoListener extends com.cmcc.aoe.b.ConnectionListener
{
  private Context context;
 
  @Override
  public final void onInit(Context aontext)
  {
    context = aontext;
  }
 
  @Override
  public final void onMessage(String token)
  {
    if (context != null)
    {
      Toast.makeText(context, "AoeDemo token:" + token, Toast.LENGTH_LONG).show();
    }
  }
 
  @Override
  public final void onData(byte[] data)
  {
    // Bytes are decoded with the platform default charset. A null array would throw here, before
    // the context check.
    String param = new String(data);
 
    if (context != null)
    {
      Toast.makeText(context, "AoeDemo notify:" + param, Toast.LENGTH_LONG).show();
    }
  }
}
