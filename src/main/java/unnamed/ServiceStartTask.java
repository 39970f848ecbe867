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

		AoeService.setPassTask(this.service, new SendTimeoutChecker(
				this.service));

		AoeService.getPassTask(this.service).start();
		AoeService.setHeartbeatTask(this.service,
				new SentTimeoutChecker(this.service));
		AoeService.getHeartbeatTask(this.service).start();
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
