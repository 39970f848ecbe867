/*
 * Closes the MessageAlert activity by calling finish on it when the attached view is tapped.
 */
package unnamed;

import android.view.View;

import com.cmcc.aoe.activity.MessageAlert;

public final class AlertDismissListener implements View.OnClickListener
{
	private MessageAlert alert;

	public AlertDismissListener(MessageAlert alert)
	{
		this.alert = alert;
	}

	@Override
	public final void onClick(View paramView)
	{
		this.alert.finish();
	}
}
