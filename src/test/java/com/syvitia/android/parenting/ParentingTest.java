package com.syvitia.android.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.newdevelop.parenting.HomeParentingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;
import stubserver.ParentingRoutes;

/** The Parenting tab's jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ParentingTest {

	/** The user taps the Parenting tab; its fragment, with its three pages started together. */
	static HomeParentingFragment openParenting(CaiHongMainActivity main) throws Exception {
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildAt(1).performClick();
		AppRun.idleUntil(() -> false, 200);
		return (HomeParentingFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_display_parenting));
	}

	static <T extends Fragment> T page(Fragment parent, Class<T> type, int index) {
		int seen = 0;
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f) && seen++ == index) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** Whether a shown text in the view tree equals the text. */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void articlesArriveWithTheOtherPagesOnAFreshInstall() throws Exception {
		AppServer server = AppRun.server();
		JsonObject issue = ParentingRoutes.addIssue(server, "第一期");
		ParentingRoutes.addArticle(server, issue, "宝宝怎样睡得好", "http://127.0.0.1/a1");
		ParentingRoutes.addExpertClass(server, "早教十讲", "王老师", "audio");
		HomeParentingFragment parenting = openParenting(AppRun.login("13912000001", "pw0001"));
		View info = page(parenting, com.syvitia.android.newdevelop.parenting.information.ParentingInfoFragment.class, 0).getView();
		assertTrue(AppRun.idleUntil(() -> shows(info, "宝宝怎样睡得好"), 10000));
	}
}
