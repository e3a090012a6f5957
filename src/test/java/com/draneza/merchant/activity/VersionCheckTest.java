/*
 * Drives VersionActivity's query button under Robolectric and follows the update flow to its end.
 * ShopServer.update sets the version the server offers and whether it is forced. offeredUpdate
 * clicks the button and waits for the offer dialog, and the dialog's positive button starts the
 * download. When the APK's signer matches the installed package, the download ends in an install
 * intent and a closed progress dialog; when it does not, it ends in a failure toast and no intent.
 * The ShadowIncrementalManager registered in @Config lets the framework read the archive's
 * signatures inside the JVM.
 */
package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.incremental.IncrementalManager;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.widgets.CommonProgressDialog;
import com.draneza.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The update check from VersionActivity's button against the update server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VersionCheckTest.ShadowIncrementalManager.class)
public class VersionCheckTest {

	/**
	 * JUnit runs this after every test, passed or failed, so whatever one test leaves pending is
	 * settled before the next begins.
	 */
	@After
	public void settle() {
		TestSupport.settle();
	}

	private static final String APK_URL = "http://open.api.example/download/merchant.apk";

	private VersionActivity activity;

	@Before
	public void setUp() {
		TestSupport.standIns();
		// setup() takes the activity through create, start and resume, so its query button exists
		// before any test clicks it.
		activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
	}

	@Test
	public void forcedUpdateIsDownloadedWithProgressCheckedAndInstalled() throws Exception {
		// Offers "1.1" with the forced flag set, and the forced flag is what makes the offer
		// dialog non-cancelable, as asserted below.
		ShopServer.update("1.1", true);
		PackageManager pm = activity.getPackageManager();
		// The installed app carries the certificate that signs the server's APK.
		File served = File.createTempFile("served", ".apk");
		// Fetches the same APK the app will download, so its signatures can be read here.
		try (InputStream in = new URL(APK_URL).openStream()) {
			Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// GET_SIGNATURES fills archive.signatures; the package-name check ensures the signatures
		// copied next belong to this very package.
		PackageInfo archive = pm.getPackageArchiveInfo(served.getPath(), PackageManager.GET_SIGNATURES);
		assertEquals(activity.getPackageName(), archive.packageName);
		// Gives the installed package the archive's signatures so the app's signer check accepts
		// the download; the rejection test skips this step and so fails the check.
		shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = archive.signatures;

		Dialog offer = offeredUpdate();
		assertFalse(shadowOf(offer).isCancelable());
		// btn_pos accepts the offer and starts the download; the wait ends when an activity start
		// has been recorded.
		offer.findViewById(R.id.btn_pos).performClick();
		TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Only the lengths are compared: the file the install intent points at must be as large as
		// the copy fetched above.
		assertEquals(served.length(), new File(install.getData().getPath()).length());
		// The progress dialog is still the latest dialog after it closes, and it keeps the last
		// progress value it was given.
		CommonProgressDialog progress = (CommonProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100 * 1024 * 1024, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void apkOfAnotherSignerIsRejectedAndTheCurrentVersionIsSaid() {
		// No ShopServer.update call here, so the offer is whatever the server holds after setUp,
		// and it is cancelable, meaning not forced.
		Dialog offer = offeredUpdate();
		assertTrue(shadowOf(offer).isCancelable());
		offer.findViewById(R.id.btn_pos).performClick();
		NotificationManager notifications = (NotificationManager) MyApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The check fails (this installed app has no such signature): the file is deleted and the progress
		// notification cleared (a failed download would leave it).
		TestSupport.idleUntil(() -> "请求服务器失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed check, the progress notification with this id is gone and no install
		// intent was started.
		assertNull(shadowOf(notifications).getNotification(101010));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With "1.0" offered and not forced, the same button reports the current version instead
		// of showing an offer.
		ShopServer.update("1.0", false);
		activity.findViewById(R.id.queryVersion_btn).performClick();
		TestSupport.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionPartsCompareAsNumbers() {
		// Installed "1.9" against offered "1.10": as strings "1.9" sorts after "1.10", but
		// compared part by part 9 is less than 10, so an offer must appear.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
		ShopServer.update("1.10", false);
		assertTrue(offeredUpdate().isShowing());
	}

	private Dialog offeredUpdate() {
		// Clears the recorded dialogs first so that getLatestDialog cannot return one from an
		// earlier click; the button's check shows its dialog later, hence the wait.
		ShadowDialog.reset();
		activity.findViewById(R.id.queryVersion_btn).performClick();
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Robolectric runs the framework's APK signature check but not its native test for incremental files,
	 * whose other branch maps the file in a way this JVM refuses; the plain reading branch is taken.
	 */
	@Implements(value = IncrementalManager.class, isInAndroidSdk = false)
	public static class ShadowIncrementalManager {
		/**
		 * Static and true for every descriptor, so every archive read in these tests takes the
		 * plain reading branch.
		 */
		@Implementation
		protected static boolean isIncrementalFileFd(FileDescriptor fd) {
			return true;
		}
	}
}
