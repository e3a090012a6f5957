/*
 * Base for callbacks registered by name with ActivityHelper. Its request code comes from
 * ActivityRepo, and subclasses get the returned message through complete or error.
 */
package com.lanrovio.android.runtime;

public abstract class ActivityRequest {
	private final String activityName;

	public ActivityRequest(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityName() {
		return this.activityName;
	}

	public int getActivityCode() {
		return ActivityRepo.getActivityCode(this.activityName);
	}

	public abstract void complete(ActivityMessage message);

	public abstract void error(ActivityMessage message);
}
