package strava;

import task.BackgroundTask;

/** Fetches one activity of the athlete, then reports completion. */
final class ActivityTask extends BackgroundTask
{
	final StravaApi api;
	final String activityId;

	ActivityTask(StravaApi api, String activityId)
	{
		this.api = api;
		this.activityId = activityId;
	}

	@Override
	public final void execute()
	{
		api.refreshAndExec(null, "https://www.strava.com/api/v3/activities/"+activityId, "GET");
		api.onComplete();
	}
}
