/*
 * Starts activities by name from a fragment and sends their results back to per-name
 * ActivityRequest callbacks. startActivity resolves the class through ActivityRepo, starts it for
 * a result with the request's code and records the request under its name. onActivityResult turns
 * the request code back into a name through ActivityRepo to find that request. Each start also
 * pushes the launching activity's class onto activityStack.
 */
package com.lanrovio.android.runtime;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Stack;

public class ActivityHelper {

	public static HashMap<String, ActivityRequest> registedMap = new HashMap<String, ActivityRequest>();
	private static Stack<Class<? extends Activity>> activityStack = new Stack<Class<? extends Activity>>();

	public static void startActivity(Fragment fragment, ActivityRequest request) {
		Class<?> aClass = ActivityRepo.find(fragment.getActivity(),request.getActivityName());
		Intent intent = new Intent(fragment.getActivity(), aClass);
		intent.putExtra("IN_STACK", true);
		fragment.startActivityForResult(intent, request.getActivityCode());
		fragment.getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		// Keyed by activity name, so a newer request for the same activity replaces the older
		// callback.
		registedMap.put(request.getActivityName(), request);
		activityStack.push(fragment.getActivity().getClass());
	}

	@SuppressWarnings({ "unchecked" })
	public static void onActivityResult(int requestCode, Intent data) {
		if (data != null) {
			// Expects the finished activity to put an ActivityResult under "RESULT". Code -1 goes
			// to error, 0 goes to complete, and any other code is ignored.
			ActivityResult result = (ActivityResult) data.getSerializableExtra("RESULT");
			ActivityRequest callback = registedMap.get(ActivityRepo.getActivityName(requestCode));
			if (callback != null) {
				switch (result.getResultCode()) {
				case -1:
					callback.error(result.getMessage());
					break;
				case 0:
					callback.complete(result.getMessage());
					break;
				default:
					break;
				}
			}
		}
	}
}
