/*
 * Opens the dialer with the number filled in. ACTION_DIAL does not place the call, so no call
 * permission is needed.
 */
package com.draneza.merchant.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneApply {

	/**
	 * 打开拨号界面并填入号码，由用户确认拨打
	 */
	public static void callDial(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
