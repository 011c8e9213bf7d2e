package strava;

import task.BackgroundTask;

/** Loads the athlete's ride totals, then reports completion. */
final class AthleteTask extends BackgroundTask
{
	final StravaApi api;

	AthleteTask(StravaApi api)
	{
		this.api = api;
	}

	@Override
	public final void execute()
	{
		api.loadStats();
		api.onComplete();
	}
}
