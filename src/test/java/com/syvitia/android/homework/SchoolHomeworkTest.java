package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.enicqq.selectpicturepickerslibrary.ImageSelector;
import com.enicqq.selectpicturepickerslibrary.ImageSelectorActivity;
import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.school.homework.HomeWorkCompletedActivity;
import com.syvitia.android.school.homework.HomeWorkDetialActivity;
import com.syvitia.android.school.homework.HomeWorkDoingActivity;
import com.syvitia.android.school.homework.HomeWorkListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.AppServer;
import stubserver.HomeworkRoutes;

/** The School tab's homework: browse by kid, read and hand in, see the teacher's comment. */
@RunWith(RobolectricTestRunner.class)
public class SchoolHomeworkTest {

	@After
	public void pickNothing() {
		ImageSelector.setPickedPathsForTest(null);
	}

	/** Opens the homework list from the School tab of the main screen and waits for its rows. */
	static HomeWorkListActivity openList(CaiHongMainActivity main, int rows) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gv_school_content);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		HomeWorkListActivity list = AppRun.followTo(main, HomeWorkListActivity.class, 5000);
		assertTrue(AppRun.idleUntil(() -> rows(list) == rows, 5000));
		return list;
	}

	/** The homework rows the list shows (not its header and footer). */
	static int rows(HomeWorkListActivity list) {
		RecyclerView view = (RecyclerView) list.findViewById(R.id.mRecycleView);
		int rows = 0;
		for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
			rows += view.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
		}
		return rows;
	}

	/** A homework row's view, by its place among the rows (0 is the first). */
	static View row(HomeWorkListActivity list, int row) throws Exception {
		RecyclerView view = (RecyclerView) list.findViewById(R.id.mRecycleView);
		view.scrollToPosition(row + 1);
		AppRun.idleUntil(() -> view.findViewHolderForAdapterPosition(row + 1) != null, 1000);
		return view.findViewHolderForAdapterPosition(row + 1).itemView;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A small picture in the app's cache, as the picker gives it. */
	static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), png());
		return file.getAbsolutePath();
	}

	/** A small picture's PNG bytes. */
	static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** From an open homework row to the answering screen. */
	static HomeWorkDoingActivity startAnswer(HomeWorkListActivity list) throws Exception {
		row(list, 0).performClick();
		HomeWorkDetialActivity detail = AppRun.followTo(list, HomeWorkDetialActivity.class, 5000);
		AppRun.click(detail, R.id.mDoingBtn);
		return AppRun.followTo(detail, HomeWorkDoingActivity.class, 5000);
	}

	/** Picks the pictures in the picker the answering screen opens from its add cell. */
	static void pick(HomeWorkDoingActivity doing, String... paths) throws Exception {
		ImageSelector.setPickedPathsForTest(Arrays.asList(paths));
		ViewGroup grid = (ViewGroup) ((ViewGroup) doing.findViewById(R.id.mPicContentLayout)).getChildAt(0);
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		AppRun.back(AppRun.followTo(doing, ImageSelectorActivity.class, 5000), doing);
	}

	// ---- the jobs ----

	@Test
	public void browseHomeworkOfAllKidsThenOfOne() throws Exception {
		AppServer server = AppRun.server();
		JsonObject ming = Kids.add(server, "13909000001", "小明");
		JsonObject hong = Kids.add(server, "13909000001", "小红");
		HomeworkRoutes.addHomework(server, Kids.classId(ming), "王老师", "数数", "数到十", new long[] { Kids.id(ming) });
		HomeworkRoutes.addHomework(server, Kids.classId(hong), "李老师", "唱歌", "唱一首歌", new long[] { Kids.id(hong) });
		HomeWorkListActivity list = openList(AppRun.login("13909000001", "pw"), 2);
		assertEquals("小红", text(row(list, 0), R.id.mKidNameText));
		assertEquals("小明", text(row(list, 1), R.id.mKidNameText));

		AppRun.click(list, R.id.mSelectKidBtn);
		PopupWindow kids = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) kids.getContentView().findViewById(R.id.mListView);
		choices.performItemClick(null, 1, 1);
		assertEquals("小明", text(list, R.id.mTitleKidText));
		assertTrue(AppRun.idleUntil(() -> rows(list) == 1, 5000));
		assertEquals("数数", text(row(list, 0), R.id.mTitleText));
	}

	@Test
	public void handInTextAndPhotosThenRowIsDone() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000002", "小红");
		JsonObject homework = HomeworkRoutes.addHomework(server, Kids.classId(kid), "李老师", "画画", "画一棵树",
				new long[] { Kids.id(kid) }, "http://127.0.0.1:" + server.port() + "/uploads/1");
		HomeWorkListActivity list = openList(AppRun.login("13909000002", "pw"), 1);
		assertEquals("未完成", text(row(list, 0), R.id.mStatusText));
		row(list, 0).performClick();
		HomeWorkDetialActivity detail = AppRun.followTo(list, HomeWorkDetialActivity.class, 5000);
		assertEquals("画画", text(detail, R.id.mHomeWorkTitleText));
		assertEquals("作业内容：画一棵树", text(detail, R.id.mContentText));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.mImageViewContentLayout)).getChildCount());
		AppRun.click(detail, R.id.mDoingBtn);
		HomeWorkDoingActivity doing = AppRun.followTo(detail, HomeWorkDoingActivity.class, 5000);

		pick(doing, picture("a.png"), picture("b.png"));
		ViewGroup grid = (ViewGroup) ((ViewGroup) doing.findViewById(R.id.mPicContentLayout)).getChildAt(0);
		assertEquals(3, grid.getChildCount());
		AppRun.type(doing, R.id.mEditText, "画好了");
		AppRun.click(doing, R.id.mCommitBtn);
		assertTrue(AppRun.toastShows("提交成功", 10000));
		assertTrue(doing.isFinishing());

		JsonObject solution = HomeworkRoutes.solution(server, homework.get("homework_id").getAsLong(), Kids.id(kid));
		assertEquals("画好了", solution.get("content").getAsString());
		assertEquals(2, solution.getAsJsonArray("images").size());
		assertEquals(HomeWorkCompletedActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
		AppRun.back(AppRun.back(doing, detail), list);
		assertEquals("已完成", text(row(list, 0), R.id.mStatusText));
	}

	@Test
	public void doneHomeworkShowsTeachersComments() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000003", "小刚");
		kid.addProperty("avatar_url", OldHomeworkTest.upload("face.png", png()));
		long homework = HomeworkRoutes.addHomework(server, Kids.classId(kid), "张老师", "折纸", "折一只鹤",
				new long[] { Kids.id(kid) }).get("homework_id").getAsLong();
		JsonObject solution = HomeworkRoutes.addSolution(server, homework, Kids.id(kid), "折好了");
		HomeworkRoutes.commentSolution(server, solution.get("solution_id").getAsLong(), "折得很好", 3);
		HomeworkRoutes.commentHomework(server, homework, "大家都很认真");
		HomeWorkListActivity list = openList(AppRun.login("13909000003", "pw"), 1);
		assertEquals("已完成", text(row(list, 0), R.id.mStatusText));
		assertEquals("x3", text(row(list, 0), R.id.mFlowerText));

		row(list, 0).performClick();
		HomeWorkCompletedActivity done = AppRun.followTo(list, HomeWorkCompletedActivity.class, 5000);
		assertTrue(AppRun.idleUntil(() -> text(done, R.id.mArgumentText).equals("折得很好"), 5000));
		assertEquals("大家都很认真", text(done, R.id.mAllArgumentText));
		assertEquals("小刚", text(done, R.id.mNameText));
		assertEquals("张老师", text(done, R.id.mTeacherNameText));
		assertEquals(View.GONE, done.findViewById(R.id.id_loading_layout).getVisibility());
		// The kid's picture, blurred, is the background.
		assertTrue(AppRun.idleUntil(() -> ((ImageView) done.findViewById(R.id.mBgImageView)).getDrawable() != null, 5000));
		// The homework itself folds out.
		assertEquals(View.GONE, done.findViewById(R.id.mHomeWorkContentLayout).getVisibility());
		AppRun.click(done, R.id.mShowMoreOrLowBtn);
		assertEquals(View.VISIBLE, done.findViewById(R.id.mHomeWorkContentLayout).getVisibility());
		assertEquals("作业内容：折一只鹤", text(done, R.id.mHomeWorkContentText));
		assertEquals("隐藏内容", text(done, R.id.mArrowTextView));
	}

	@Test
	public void aDoneHomeworkThatFailedToLoadLoadsWhenTheFailureIsTapped() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000011", "小兰");
		long homework = HomeworkRoutes.addHomework(server, Kids.classId(kid), "张老师", "剪纸", "剪一朵花",
				new long[] { Kids.id(kid) }).get("homework_id").getAsLong();
		HomeworkRoutes.addSolution(server, homework, Kids.id(kid), "剪好了");
		HomeWorkListActivity list = openList(AppRun.login("13909000011", "pw"), 1);

		String address = System.getProperty("app.server");
		System.setProperty("app.server", "http://127.0.0.1:1");
		HomeWorkCompletedActivity done;
		try {
			row(list, 0).performClick();
			done = AppRun.followTo(list, HomeWorkCompletedActivity.class, 5000);
			assertTrue(AppRun.idleUntil(() -> done.findViewById(R.id.id_fail).getVisibility() == View.VISIBLE, 5000));
		} finally {
			System.setProperty("app.server", address);
		}
		AppRun.click(done, R.id.id_fail);
		assertTrue(AppRun.idleUntil(() -> text(done, R.id.mNameText).equals("小兰"), 5000));
		assertEquals(View.GONE, done.findViewById(R.id.id_loading_layout).getVisibility());
	}

	// ---- the rules underneath ----

	/** Pull-up asks for the homework older than the last row held; a short page ends the paging. */
	@Test
	public void pullUpPagesByTheLastRowsId() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000004", "小明");
		for (int i = 1; i <= 12; i++) {
			HomeworkRoutes.addHomework(server, Kids.classId(kid), "王老师", "作业" + i, "内容" + i,
					new long[] { Kids.id(kid) });
		}
		HomeWorkListActivity list = openList(AppRun.login("13909000004", "pw"), 10);
		assertEquals("作业12", text(row(list, 0), R.id.mTitleText));
		RecyclerView view = (RecyclerView) list.findViewById(R.id.mRecycleView);
		view.scrollBy(0, 100000);
		assertTrue(AppRun.idleUntil(() -> rows(list) == 12, 5000));
		assertEquals("作业3", text(row(list, 9), R.id.mTitleText));
		assertEquals("作业1", text(row(list, 11), R.id.mTitleText));

		HomeworkRoutes.addHomework(server, Kids.classId(kid), "王老师", "作业13", "内容13", new long[] { Kids.id(kid) });
		view.scrollBy(0, -100000);
		view.scrollBy(0, 100000);
		AppRun.idleUntil(() -> rows(list) != 12, 1000);
		assertEquals(12, rows(list));
	}

	/** A list that cannot load shows the retry view; a retry loads it. */
	@Test
	public void listThatFailsToLoadIsRetried() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000005", "小明");
		HomeworkRoutes.addHomework(server, Kids.classId(kid), "王老师", "数数", "数到十", new long[] { Kids.id(kid) });
		CaiHongMainActivity main = AppRun.login("13909000005", "pw");
		String address = System.getProperty("app.server");
		System.setProperty("app.server", "http://127.0.0.1:1");
		HomeWorkListActivity list;
		try {
			list = openList(main, 0);
			assertTrue(AppRun.idleUntil(() -> list.findViewById(R.id.id_fail).getVisibility() == View.VISIBLE, 10000));
		} finally {
			System.setProperty("app.server", address);
		}
		AppRun.click(list, R.id.id_fail);
		assertTrue(AppRun.idleUntil(() -> rows(list) == 1, 5000));
		assertEquals(View.GONE, list.findViewById(R.id.id_loading_layout).getVisibility());
	}

	/** The list's answer may come before its first layout (a fast server): the rows still show. */
	@Test
	public void answerBeforeTheFirstLayoutIsShown() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000009", "小明");
		HomeworkRoutes.addHomework(server, Kids.classId(kid), "王老师", "数数", "数到十", new long[] { Kids.id(kid) });
		AppRun.login("13909000009", "pw");
		// Each list has its own pull-down header, so this new one has made none yet.
		ActivityController<HomeWorkListActivity> screen = Robolectric
				.buildActivity(HomeWorkListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						HomeWorkListActivity.class)).create().start().resume();
		HomeWorkListActivity list = screen.get();
		assertTrue(AppRun.idleUntil(() -> rows(list) == 1, 5000));
		screen.visible();
		assertEquals("数数", text(row(list, 0), R.id.mTitleText));
		assertEquals(View.GONE, list.findViewById(R.id.id_loading_layout).getVisibility());
	}

	/** Pictures go up first; when one cannot, nothing is handed in and the screen stays. */
	@Test
	public void failedUploadHandsNothingIn() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000006", "小红");
		long homework = HomeworkRoutes.addHomework(server, Kids.classId(kid), "李老师", "画画", "画一棵树",
				new long[] { Kids.id(kid) }).get("homework_id").getAsLong();
		HomeWorkDoingActivity doing = startAnswer(openList(AppRun.login("13909000006", "pw"), 1));
		String gone = picture("gone.png");
		pick(doing, picture("kept.png"), gone);
		new File(gone).delete();
		AppRun.type(doing, R.id.mEditText, "画好了");
		AppRun.click(doing, R.id.mCommitBtn);
		assertTrue(AppRun.toastShows("上传图片失败", 10000));
		assertTrue(!doing.isFinishing());
		assertNull(HomeworkRoutes.solution(server, homework, Kids.id(kid)));
	}

	/** An empty answer is refused: the screen tells so, stays, and the row stays undone. */
	@Test
	public void emptyAnswerIsRefused() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000007", "小红");
		long homework = HomeworkRoutes.addHomework(server, Kids.classId(kid), "李老师", "画画", "画一棵树",
				new long[] { Kids.id(kid) }).get("homework_id").getAsLong();
		HomeWorkDoingActivity doing = startAnswer(openList(AppRun.login("13909000007", "pw"), 1));
		AppRun.click(doing, R.id.mCommitBtn);
		assertTrue(AppRun.toastShows("请填写作业内容", 10000));
		assertTrue(!doing.isFinishing());
		assertNull(HomeworkRoutes.solution(server, homework, Kids.id(kid)));
	}

	/** Leaving the answer asks first: "继续编辑" stays, "退出" leaves. */
	@Test
	public void leavingAnAnswerAsksFirst() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000008", "小红");
		HomeworkRoutes.addHomework(server, Kids.classId(kid), "李老师", "画画", "画一棵树", new long[] { Kids.id(kid) });
		HomeWorkDoingActivity doing = startAnswer(openList(AppRun.login("13909000008", "pw"), 1));
		doing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!doing.isFinishing());
		choose("继续编辑");
		assertTrue(!doing.isFinishing());
		AppRun.click(doing, R.id.mFinishBtn);
		choose("退出");
		assertTrue(doing.isFinishing());
	}

	/** Taps the choice in the sheet that shows. */
	static void choose(String choice) {
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		sheet.getContentView().findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(view -> !((TextView) view).getText().toString().equals(choice));
		found.get(0).performClick();
		assertTrue(!sheet.isShowing());
	}
}
