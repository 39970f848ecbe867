/*
 * Runs the service's start-up steps off the main thread, in this order: set the watchdog listener,
 * reset the session, register the receivers, then create and start the two timeout checkers, and
 * finally call noop. Each checker is stored on the service before it is started through the
 * service's getter.
 */
package unnamed;

import android.os.AsyncTask;

import com.cmcc.aoe.AoeService;

public final class ServiceStartTask extends AsyncTask
{
	private AoeService service = null;

	public ServiceStartTask(AoeService service)
	{
		this.service = service;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		WatchDog.setListener(this.service);
		this.service.resetSession();
		AoeService.registerReceivers(this.service);

		AoeService.setSendTimeoutChecker(this.service, new SendTimeoutChecker(
				this.service));

		AoeService.getSendTimeoutChecker(this.service).start();
		AoeService.setSentTimeoutChecker(this.service,
				new SentTimeoutChecker(this.service));
		AoeService.getSentTimeoutChecker(this.service).start();
		AoeService.noop();
		return null;
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
	}
}
