/*
 * Binds the GestureLockIntroduceActivity fields to views found by id in source through
 * ButterKnife's Finder, and routes clicks on the modify and build buttons to target.click.
 * findRequiredView receives a description of each binding for its error message. reset sets the
 * four bound fields to null but leaves the click listeners on the views.
 */
package com.draneza.merchant.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.widgets.SwitchButton;

public class GestureLockIntroduceActivity$$ViewInjector {

	public static void inject(ButterKnife.Finder finder, final GestureLockIntroduceActivity target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.modify_gesture_lock, "field 'modifyGestureLock'");
		target.modifyGestureLock = (LinearLayout)view;

		view = finder.findRequiredView(source, R.id.modify_gesture_lock_btn, "field 'modifyGestureLockBtn' and method 'click'");
		target.modifyGestureLockBtn = (Button)view;
		view.setOnClickListener(
			new View.OnClickListener() {
				@Override public void onClick(View p0) {
					target.click(p0);
				}
			}
		);
		view = finder.findRequiredView(source, R.id.switch_btn, "field 'switchBtn'");
		target.switchBtn = (SwitchButton) view;

		view = finder.findRequiredView(source, R.id.build_gesture_lock, "field 'buildGestureLock'");
		target.buildGestureLock = (RelativeLayout)view;

		// build_btn has no field; it is looked up only to attach the click listener.
		view = finder.findRequiredView(source, R.id.build_btn, "method 'click'");
		view.setOnClickListener(
			new View.OnClickListener() {
				@Override public void onClick(View p0) {
					target.click(p0);
				}
			}
		);
	}


	public static void reset(GestureLockIntroduceActivity target) {
		target.modifyGestureLock = null;
		target.modifyGestureLockBtn = null;
		target.switchBtn = null;
		target.buildGestureLock = null;
	}
}
