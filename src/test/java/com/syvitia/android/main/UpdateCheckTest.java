/*
 * Drives the update check end to end: each test sets the version, force flag and description that
 * AccountRoutes answers with, logs in, and waits for the update dialog on the main screen. The
 * @After method puts those three static fields back. Without that, a later test that expects no
 * dialog would still be offered a newer version.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountRoutes;

/** The main screen asks version/check and offers a newer version in the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@After
	public void sameVersionAgain() {
		AccountRoutes.latestVersion = "1.0";
		AccountRoutes.forceUpdate = false;
		AccountRoutes.updateDescription = "";
	}

	/**
	 * Polls for up to five seconds for a showing dialog that holds the version view. It then
	 * returns the latest dialog only if that dialog has the view. Null means no update dialog
	 * appeared, and the last test relies on getting null rather than an exception.
	 */
	private static Dialog updateDialog() throws InterruptedException {
		AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_version) != null, 5000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.findViewById(R.id.tv_update_version) != null ? dialog : null;
	}

	@Test
	public void newerVersionShowsUpdateDialogThatCanBePutOff() throws Exception {
		AccountRoutes.latestVersion = "1.1";
		AccountRoutes.updateDescription = "修正了一些问题";
		AppRun.login("13906000011", "secret1");
		Dialog dialog = updateDialog();
		assertEquals("新版本号：1.1", ((TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());
		assertEquals("修正了一些问题", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_modify_cancel).getVisibility());
		dialog.findViewById(R.id.tv_modify_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndSameVersionShowsNone() throws Exception {
		AccountRoutes.latestVersion = "1.2";
		AccountRoutes.forceUpdate = true;
		AppRun.login("13906000012", "secret1");
		Dialog dialog = updateDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_modify_cancel).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_update_tip).getVisibility());
		// A forced update must survive the back key and must not cancel on a touch outside, so the
		// user cannot get past it.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

		// The installed version is the newest: the next start shows no update dialog.
		dialog.dismiss();
		AccountRoutes.latestVersion = "1.0";
		// Clearing ShadowDialog's record is needed here. Otherwise getLatestDialog still returns
		// the dismissed forced dialog, and updateDialog would hand back that old dialog because it
		// still holds the version view.
		ShadowDialog.reset();
		AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
		assertNull(updateDialog());
	}
}
