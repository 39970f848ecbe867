/*
 * On a tap, hands the MessageAlert and the Intent fixed at construction to
 * MessageAlert.downloadAndReport; the clicked view itself is ignored.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.cmcc.aoe.activity.MessageAlert;

public final class AlertOpenListener implements View.OnClickListener
{
	private MessageAlert alert;
	private final Intent intent;

	public AlertOpenListener(MessageAlert alert, Intent intent)
	{
		this.alert = alert;
		this.intent = intent;
	}

	@Override
	public final void onClick(View paramView)
	{
		MessageAlert.downloadAndReport(this.alert, this.intent);
	}
}
