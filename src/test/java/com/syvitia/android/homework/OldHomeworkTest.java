/*
 * Drives the older homework screens end to end under Robolectric against the stub server. Each
 * test seeds kids and homework through Kids and HomeworkRoutes, logs in as the parent and opens
 * HomeWorkListActivity. It then follows taps into the answer, class completion, solution, picture
 * and player screens, and checks both what they show and what the server ends up holding. The
 * helpers build on one another: openList waits for the task rows, openCompletion taps the first
 * task row, and openSolution expands the finished group and taps its kid. row and tap scroll an
 * item into view before touching it. The second half covers the underlying rules: pull-up cutoffs,
 * empty answers, files that cannot be uploaded, resending, and praise with no loaded solution.
 */
package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.Task;
import com.syvitia.android.homework.object.TaskContent;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.MediaRecorderActivity;
import com.syvitia.android.ui.VideoPlayActivity;
import com.syvitia.android.utils.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import stubserver.AppServer;
import stubserver.HomeworkRoutes;

/** The older homework screens (homework.*), started with their intents. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeworkTest {

	/**
	 * One day in seconds, because create_time is written in epoch seconds (currentTimeMillis /
	 * 1000).
	 */
	static final long DAY = 24 * 3600;

	/** Homework the teacher gave the kids, the days ago. */
	static JsonObject task(AppServer server, JsonObject kid, String content, long daysAgo, long... others) {
		// copyOf pads the one-element array with zeros to 1 + others.length, and arraycopy then
		// fills slots 1 onward with others. For example, kid 5 with others {7} gives {5, 7}.
		long[] kids = Arrays.copyOf(new long[] { Kids.id(kid) }, 1 + others.length);
		System.arraycopy(others, 0, kids, 1, others.length);
		JsonObject homework = HomeworkRoutes.addHomework(server, Kids.classId(kid), "王老师", content, content, kids);
		// Backdates by daysAgo whole days plus one more minute, so even daysAgo 0 lies strictly
		// before now. For daysAgo 3 that is now - 259200 - 60 seconds.
		homework.addProperty("create_time", System.currentTimeMillis() / 1000 - daysAgo * DAY - 60);
		return homework;
	}

	static long id(JsonObject homework) {
		return homework.get("homework_id").getAsLong();
	}

	/** Puts the bytes on the server as the app's upload does; returns their address. */
	static String upload(String name, byte[] bytes) throws Exception {
		// uploadHMMedia takes a file path, so the bytes are first written to a file in the app's
		// cache directory.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		String answer = AppContext.getInstance().mHomeNetManager.uploadHMMedia("api/v1609/files/upload", null,
				file.getAbsolutePath());
		// The address is read from data.path in the upload answer, so tests use it in the same
		// form the app receives.
		return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("path").getAsString();
	}

	static HomeWorkListActivity openList(int rows) throws Exception {
		HomeWorkListActivity list = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), HomeWorkListActivity.class));
		// Fails the test if the row count does not reach the expected number within five seconds.
		assertTrue(AppRun.idleUntil(() -> rows(list) == rows, 5000));
		return list;
	}

	static ListView listView(HomeWorkListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.lv_task_list)).getRefreshableView();
	}

	static int rows(HomeWorkListActivity list) {
		ListView view = listView(list);
		// Adapter positions include header views, so they are subtracted from the count. This is
		// also why the first task is at position 1 in every tap and getItem below.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount();
	}

	/** Taps the list's item at the position, as a user would. */
	static void tap(ListView view, int position) throws Exception {
		// performItemClick needs the row's view, so the row is scrolled into sight first. The
		// position also serves as the item id.
		view.performItemClick(row(view, position), position, position);
		// The condition is already true and the wait is zero, so the call is used only to let
		// queued work run before the next step.
		AppRun.idleUntil(() -> true, 0);
	}

	/** The list's item view at the position, scrolled into sight. */
	static View row(ListView view, int position) throws Exception {
		view.setSelection(position);
		// A ListView only holds child views for visible rows, so the child index is the position
		// minus the first visible position. The wait covers the layout that setSelection triggers.
		AppRun.idleUntil(() -> view.getChildAt(position - view.getFirstVisiblePosition()) != null, 1000);
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The drawable resource an image view shows. */
	static int shown(ImageView view) {
		// The shadow reports the resource id the drawable was created from, which lets tests
		// compare it with R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The class's completion, opened from the finished row of the kid's tasks. */
	static CheckAllKidsTaskActivity openCompletion() throws Exception {
		HomeWorkListActivity list = openList(1);
		tap(listView(list), 1);
		CheckAllKidsTaskActivity check = AppRun.followTo(list, CheckAllKidsTaskActivity.class, 5000);
		ExpandableListView kids = (ExpandableListView) check.findViewById(R.id.kids_task_process_list);
		// Waits for the adapter so the groups' child counts can be read.
		assertTrue(AppRun.idleUntil(() -> kids.getExpandableListAdapter() != null, 5000));
		return check;
	}

	/** The finished kid's solution, opened from the class's completion. */
	static KidSolutionActivity openSolution() throws Exception {
		CheckAllKidsTaskActivity check = openCompletion();
		ExpandableListView kids = (ExpandableListView) check.findViewById(R.id.kids_task_process_list);
		// Group 0 holds the finished kids. With it expanded, its header sits at flat position 0
		// and its first kid at 1, the position tapped next.
		kids.expandGroup(0);
		AppRun.idleUntil(() -> true, 0);
		tap(kids, 1);
		KidSolutionActivity solution = AppRun.followTo(check, KidSolutionActivity.class, 5000);
		ListView content = (ListView) solution.findViewById(R.id.lv_task_solution_content);
		assertTrue(AppRun.idleUntil(() -> content.getAdapter() != null, 5000));
		return solution;
	}

	// ---- the jobs ----

	@Test
	public void tasksOfAKidUpToAChosenDay() throws Exception {
		AppServer server = AppRun.server();
		JsonObject ming = Kids.add(server, "13909000101", "小明");
		// Both kids belong to the same mobile, and the kid added first is the one shown when the
		// list opens; it has one task.
		JsonObject hong = Kids.add(server, "13909000101", "小红");
		task(server, ming, "小明的作业", 1);
		task(server, hong, "三天前的作业", 3);
		task(server, hong, "今天的作业", 0);
		AppRun.login("13909000101", "pw");
		HomeWorkListActivity list = openList(1);
		assertEquals("小明 ▼", text(list, R.id.hw_title_kid_name));

		AppRun.click(list, R.id.hw_title_kid_name);
		// Item 1 of the kid dialog is the second kid added, whose two tasks then load.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("小红 ▼", text(list, R.id.hw_title_kid_name));
		assertTrue(AppRun.idleUntil(() -> rows(list) == 2, 5000));

		AppRun.click(list, R.id.tv_month);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		// The chosen day is two days back. Only the three-day-old task was created on or before
		// it, so one row is left; today's task drops out.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.idleUntil(() -> rows(list) == 1, 5000));
		assertEquals("三天前的作业", text(row(listView(list), 1), R.id.tv_task_content));
	}

	@Test
	public void answerWithTextPhotoVoiceAndVideo() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000102", "小红");
		JsonObject homework = task(server, kid, "画一朵花", 1);
		AppRun.login("13909000102", "pw");
		HomeWorkListActivity list = openList(1);
		tap(listView(list), 1);
		SolutionHomeWorkActivity answer = AppRun.followTo(list, SolutionHomeWorkActivity.class, 5000);
		ListView items = (ListView) answer.findViewById(R.id.lv_task_solution);

		// Typing and then pressing btn_send adds the text as the first answer item. The photo,
		// voice and video items follow it in that order, which is why the voice is at index 2.
		AppRun.type(answer, R.id.et_text, "画好了");
		AppRun.click(answer, R.id.btn_send);
		AppRun.click(answer, R.id.btn_input_alltype);

		// A photo: the camera screen answers with the pictures it took.
		AppRun.click(answer, R.id.ll_hw_type_picture);
		Intent camera = AppRun.nextStarted(1000);
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// camera_tag tells the camera screen which screen asked for pictures.
		assertEquals("PostHomeWorkActivity", camera.getStringExtra("camera_tag"));
		File photo = new File(answer.getCacheDir(), "flower.jpg");
		// The photo must exist on disk, or its upload would leave it out, as
		// fileThatCannotGoUpIsLeftOut shows.
		Files.write(photo.toPath(), new byte[] { 9, 9, 9 });
		shadowOf(answer).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("sendnotice_insert_pics", new ArrayList<String>(Arrays.asList(photo.getPath()))));

		// A voice: held for more than a second; the recorder device writes the file it was given.
		AppRun.click(answer, R.id.ll_hw_type_voice);
		View voice = answer.findViewById(R.id.btn_voice);
		// The long click starts recording and ACTION_UP ends it. The 1.1-second sleep keeps the
		// hold over the one-second minimum, so a voice item exists at index 2.
		voice.performLongClick();
		Thread.sleep(1100);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		TaskContent recorded = (TaskContent) items.getAdapter().getItem(2);
		assertEquals("voice", recorded.getType());
		// The item holds the recording's path. Bytes are written there so the later upload has
		// content to send.
		Files.write(new File(recorded.getContent()).toPath(), new byte[] { 1, 2, 3 });

		// A video: recorded in the recorder screen; the device writes the file it was given.
		AppRun.click(answer, R.id.ll_hw_type_video);
		Activity recorder = AppRun.followTo(answer, MediaRecorderActivity.class, 5000);
		AppRun.click(recorder, R.id.iv_record);
		// Each entry in the recorder's Movies directory is treated as a take directory and given a
		// stream.mp4.
		for (File take : recorder.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles()) {
			Files.write(new File(take, "stream.mp4").toPath(), new byte[] { 4, 5, 6 });
		}
		// The second tap stops recording. Going back then adds the video as the fourth answer
		// item.
		AppRun.click(recorder, R.id.iv_record);
		AppRun.back(recorder, answer);
		assertEquals(4, items.getAdapter().getCount());

		AppRun.click(answer, R.id.send);
		assertTrue(AppRun.toastShows("提交家庭作业答案成功！", 10000));
		JsonObject solution = HomeworkRoutes.solution(server, id(homework), Kids.id(kid));
		// The one text item is posted followed by ";", so "画好了" becomes "画好了;".
		assertEquals("画好了;", solution.get("content").getAsString());
		String uploads = "http://127.0.0.1:" + server.port() + "/uploads/";
		// Each media kind holds exactly one address, and each lies under the stub server's
		// /uploads/, so every file was uploaded before the answer was posted.
		for (String kind : new String[] { "images", "audios", "videos" }) {
			assertEquals(kind, 1, solution.getAsJsonArray(kind).size());
			assertTrue(kind, solution.getAsJsonArray(kind).get(0).getAsString().startsWith(uploads));
		}
		// The kid's tasks load again and show it finished.
		AppRun.back(answer, list);
		// Returning to the list reloads it. The wait lasts until the reloaded first task reports
		// finished, not merely until the row count matches.
		assertTrue(AppRun.idleUntil(() -> rows(list) == 1
				&& ((Task) listView(list).getAdapter().getItem(1)).getfinished(), 5000));
		assertEquals(View.VISIBLE, row(listView(list), 1).findViewById(R.id.tv_isfinish).getVisibility());
	}

	@Test
	public void classCompletionOfAFinishedTask() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000103", "小明");
		JsonObject other = Kids.add(server, "13909000113", "小亮");
		// The one byte only has to yield an upload address; it is never shown as an image in this
		// test.
		String picture = upload("tree.png", new byte[] { 1 });
		JsonObject homework = task(server, kid, "种一棵树", 1, Kids.id(other));
		homework.getAsJsonArray("images").add(picture);
		// Only the first kid answers, so the finished and unfinished groups get one kid each, and
		// the other kid is in the unfinished group.
		HomeworkRoutes.addSolution(server, id(homework), Kids.id(kid), "种好了");
		HomeworkRoutes.commentHomework(server, id(homework), "大家都很棒");
		AppRun.login("13909000103", "pw");

		CheckAllKidsTaskActivity check = openCompletion();
		ExpandableListView kids = (ExpandableListView) check.findViewById(R.id.kids_task_process_list);
		assertEquals(1, kids.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, kids.getExpandableListAdapter().getChildrenCount(1));
		// getChildView builds the row directly, so the group does not need to be expanded first.
		View unfinished = kids.getExpandableListAdapter().getChildView(1, 0, true, null, kids);
		assertEquals("小亮", text(unfinished, R.id.tv_kid_name));
		ListView comment = (ListView) check.findViewById(R.id.lv_task_comment);
		assertEquals("大家都很棒", ((TaskContent) comment.getAdapter().getItem(0)).getContent());
		ListView content = (ListView) check.findViewById(R.id.lv_task_content);
		// The content list holds the task's text and its one picture, with the picture at index 1,
		// as pictureOfATaskFullScreen taps.
		assertEquals(2, content.getAdapter().getCount());
	}

	@Test
	public void kidsSolutionAndAPraise() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000104", "小明");
		JsonObject homework = task(server, kid, "种一棵树", 1);
		JsonObject solution = HomeworkRoutes.addSolution(server, id(homework), Kids.id(kid), "种好了");
		// The comment's text and its number come back as separate comment items, the number as the
		// text "2" at index 1.
		HomeworkRoutes.commentSolution(server, solution.get("solution_id").getAsLong(), "种得真好", 2);
		AppRun.login("13909000104", "pw");

		KidSolutionActivity answer = openSolution();
		assertEquals("小明", text(answer, R.id.title_name));
		ListView content = (ListView) answer.findViewById(R.id.lv_task_solution_content);
		assertEquals("种好了", ((TaskContent) content.getAdapter().getItem(0)).getContent());
		ListView comment = (ListView) answer.findViewById(R.id.lv_task_solution_comment);
		assertEquals("种得真好", ((TaskContent) comment.getAdapter().getItem(0)).getContent());
		assertEquals("2", ((TaskContent) comment.getAdapter().getItem(1)).getContent());

		AppRun.click(answer, R.id.iv_like_img);
		assertTrue(AppRun.toastShows("点赞成功！", 5000));
		// The like count goes from 0 to 1 after the server answers.
		assertTrue(AppRun.idleUntil(() -> text(answer, R.id.tv_like_number).equals("1"), 5000));
		// The name of the parent who liked the solution is shown ending in ";".
		assertEquals("家长0104;", text(answer, R.id.tv_like_name));
	}

	/** A praise the server fails is told as a failed praise, not as a solution that did not load. */
	@Test
	public void praiseThatFailsIsToldAsAFailedPraise() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000115", "小明");
		JsonObject solution = HomeworkRoutes.addSolution(server, id(task(server, kid, "种一棵树", 1)), Kids.id(kid), "种好了");
		AppRun.login("13909000115", "pw");
		KidSolutionActivity answer = openSolution();
		// The field is removed only after the solution has loaded, so the load succeeds and only
		// the praise request meets the missing data.
		solution.remove("praises");
		AppRun.click(answer, R.id.iv_like_img);
		assertTrue(AppRun.toastShows("点赞失败,请稍后重试！", 5000));
	}

	@Test
	public void pictureOfATaskFullScreen() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000105", "小明");
		// A real PNG is uploaded here because the screen decodes it; the width checked below must
		// match that image.
		String picture = upload("tree.png", SchoolHomeworkTest.png());
		JsonObject homework = task(server, kid, "种一棵树", 1);
		homework.getAsJsonArray("images").add(picture);
		HomeworkRoutes.addSolution(server, id(homework), Kids.id(kid), "种好了");
		AppRun.login("13909000105", "pw");

		CheckAllKidsTaskActivity check = openCompletion();
		tap((ListView) check.findViewById(R.id.lv_task_content), 1);
		ShowPictureActivity show = AppRun.followTo(check, ShowPictureActivity.class, 5000);
		assertEquals(picture, show.getIntent().getStringExtra("homework_picture_url"));
		// The loading view is hidden once the picture has been fetched and set, so the drawable
		// can then be read.
		assertTrue(AppRun.idleUntil(() -> show.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		ImageView image = (ImageView) show.findViewById(R.id.image);
		assertEquals(8, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void voiceAndVideoOfASolutionPlay() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000106", "小明");
		JsonObject homework = task(server, kid, "唱一首歌", 1);
		JsonObject solution = HomeworkRoutes.addSolution(server, id(homework), Kids.id(kid), "唱好了");
		String voice = upload("song.amr", new byte[] { 1, 2, 3 });
		String video = upload("song.mp4", new byte[] { 4, 5, 6 });
		// With the voice and video attached, the solution's content is text, video and voice, at
		// positions 0, 1 and 2.
		solution.add("audios", array(voice));
		solution.add("videos", array(video));
		AppRun.login("13909000106", "pw");

		KidSolutionActivity answer = openSolution();
		ListView content = (ListView) answer.findViewById(R.id.lv_task_solution_content);
		assertEquals(3, content.getAdapter().getCount());
		// The voice is expected under the external cache's chjy folder, named by the last path
		// segment of its address. The test builds the same path so it can register media info for
		// it.
		String saved = ImageLoader.getExternalCacheDir(answer) + "/chjy/" + voice.substring(voice.lastIndexOf('/') + 1);
		// Registers a 400 ms clip with no preparation delay, so playback ends soon after it starts
		// and the icon can be seen switching back.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(400, 0));
		tap(content, 2);
		ImageView icon = (ImageView) row(content, 2).findViewById(R.id.tv_task_img);
		// The icon shows play_audion while the clip plays and returns to audio when it ends.
		// Between the two checks, the downloaded file must exist.
		assertTrue(AppRun.idleUntil(() -> shown(icon) == R.drawable.play_audion, 5000));
		assertTrue(new File(saved).exists());
		assertTrue(AppRun.idleUntil(() -> shown(icon) == R.drawable.audio, 5000));

		tap(content, 1);
		VideoPlayActivity player = AppRun.followTo(answer, VideoPlayActivity.class, 5000);
		ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.vv_video_play));
		assertEquals(video, screen.getVideoURIString());
		// The shadow does not prepare the video by itself, so onPrepared is called directly. After
		// that the view is started and the loading bar is hidden.
		screen.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
		assertEquals(View.GONE, player.findViewById(R.id.pb_video_loading).getVisibility());
	}

	/**
	 * Builds a JsonArray of the strings in the given order, used as a solution's audio or video
	 * list.
	 */
	static JsonArray array(String... values) {
		JsonArray array = new JsonArray();
		for (String value : values) {
			array.add(value);
		}
		return array;
	}

	// ---- the rules underneath ----

	/** The user scrolls the task list to its end and drags it up; returns the list. */
	private static ListView pullUp(HomeWorkListActivity list) throws Exception {
		// The touches go to the pull-to-refresh wrapper, not to the inner ListView.
		View pull = list.findViewById(R.id.lv_task_list);
		ListView view = listView(list);
		// Selecting the last item puts the list at its end, where an upward drag turns into a
		// pull-up.
		view.setSelection(view.getCount() - 1);
		AppRun.idleUntil(() -> true, 0);
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// The drag runs from y 300 to -300 in steps of 20, which is thirty moves, all with the
		// same event time.
		for (int y = 280; y >= -300; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, -300, 0));
		return view;
	}

	/** Pull-up asks for the tasks older than the last one held (its time is the new cutoff). */
	@Test
	public void pullUpLoadsTasksOlderThanTheLast() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000107", "小明");
		// Twelve tasks on days 1 to 12 give one full page of ten, with two older tasks left for
		// the pull-up.
		for (int day = 1; day <= 12; day++) {
			task(server, kid, "作业" + day, day);
		}
		AppRun.login("13909000107", "pw");
		HomeWorkListActivity list = openList(10);
		ListView view = pullUp(list);
		assertTrue(AppRun.idleUntil(() -> rows(list) == 12, 5000));
		// Rows run newest first from position 1, so item 11 is the task from day 11 and item 12
		// the one from day 12.
		assertEquals("作业11", ((Task) view.getAdapter().getItem(11)).getcontent());
	}

	/** A kid in two schools: pull-up asks each school for the tasks older than its own last one. */
	@Test
	public void pullUpAsksEachSchoolOlderThanItsOwnLastTask() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000111", "小明");
		for (int day = 1; day <= 12; day++) {
			task(server, kid, "作业" + day, day);
		}
		// The second school is a deep copy of the first with its own school and class ids, so it
		// has none of the first school's twelve tasks.
		JsonObject other = kid.getAsJsonArray("schools").get(0).getAsJsonObject().deepCopy();
		other.addProperty("school_id", server.nextId());
		other.addProperty("name", "兴趣班");
		other.addProperty("clase_id", server.nextId());
		kid.getAsJsonArray("schools").add(other);
		HomeworkRoutes.addHomework(server, other.get("clase_id").getAsLong(), "李老师", "画画", "画画", new long[] { Kids.id(kid) })
				.addProperty("create_time", System.currentTimeMillis() / 1000 - 60);
		AppRun.login("13909000111", "pw");
		// The first load shows ten tasks from the first school and the one task from the second.
		HomeWorkListActivity list = openList(11);
		ListView view = pullUp(list);
		// The first school's two older tasks come; none of its first ten again.
		assertTrue(AppRun.idleUntil(() -> rows(list) == 13, 5000));
		assertEquals("作业12", ((Task) view.getAdapter().getItem(13)).getcontent());
	}

	/** Nothing is posted without an answer item. */
	@Test
	public void emptyAnswerIsNotPosted() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000108", "小红");
		JsonObject homework = task(server, kid, "画一朵花", 1);
		AppRun.login("13909000108", "pw");
		HomeWorkListActivity list = openList(1);
		tap(listView(list), 1);
		SolutionHomeWorkActivity answer = AppRun.followTo(list, SolutionHomeWorkActivity.class, 5000);
		// Sending with no answer item gives a toast and posts nothing, so the server holds no
		// solution for this kid.
		AppRun.click(answer, R.id.send);
		assertTrue(AppRun.toastShows("请添加作业答案内容！", 1000));
		assertNull(HomeworkRoutes.solution(server, id(homework), Kids.id(kid)));
	}

	/** Files go up first; one that cannot is left out and the rest is posted. */
	@Test
	public void fileThatCannotGoUpIsLeftOut() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000109", "小红");
		JsonObject homework = task(server, kid, "画一朵花", 1);
		AppRun.login("13909000109", "pw");
		HomeWorkListActivity list = openList(1);
		tap(listView(list), 1);
		SolutionHomeWorkActivity answer = AppRun.followTo(list, SolutionHomeWorkActivity.class, 5000);
		AppRun.type(answer, R.id.et_text, "画好了");
		AppRun.click(answer, R.id.btn_send);
		AppRun.click(answer, R.id.btn_input_alltype);
		AppRun.click(answer, R.id.ll_hw_type_picture);
		Intent camera = AppRun.nextStarted(1000);
		// The file is never written, so its upload cannot read it. The answer is still posted,
		// with its text and no images.
		File gone = new File(answer.getCacheDir(), "gone.jpg");
		shadowOf(answer).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("sendnotice_insert_pics", new ArrayList<String>(Arrays.asList(gone.getPath()))));
		AppRun.click(answer, R.id.send);
		assertTrue(AppRun.toastShows("提交家庭作业答案成功！", 10000));
		JsonObject solution = HomeworkRoutes.solution(server, id(homework), Kids.id(kid));
		assertEquals("画好了;", solution.get("content").getAsString());
		assertEquals(0, solution.getAsJsonArray("images").size());
	}

	/** An answer sent again after its post failed holds each file once. */
	@Test
	public void answerSentAgainHoldsEachFileOnce() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000114", "小红");
		JsonObject homework = task(server, kid, "画一朵花", 1);
		AppRun.login("13909000114", "pw");
		HomeWorkListActivity list = openList(1);
		tap(listView(list), 1);
		SolutionHomeWorkActivity answer = AppRun.followTo(list, SolutionHomeWorkActivity.class, 5000);
		AppRun.click(answer, R.id.btn_input_alltype);
		AppRun.click(answer, R.id.ll_hw_type_picture);
		Intent camera = AppRun.nextStarted(1000);
		File photo = new File(answer.getCacheDir(), "flower.jpg");
		Files.write(photo.toPath(), new byte[] { 9, 9, 9 });
		shadowOf(answer).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("sendnotice_insert_pics", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		// The server has lost the homework for a moment, so the first post fails.
		server.table("homework").remove(homework);
		AppRun.click(answer, R.id.send);
		assertTrue(AppRun.toastShows("提交家庭作业答案失败，请重试！", 10000));
		server.table("homework").add(homework);
		AppRun.click(answer, R.id.send);
		assertTrue(AppRun.toastShows("提交家庭作业答案成功！", 10000));
		// After the failed first attempt, the second send must not add the same photo again, so
		// exactly one image is stored.
		assertEquals(1, HomeworkRoutes.solution(server, id(homework), Kids.id(kid)).getAsJsonArray("images").size());
	}

	/** A solution that could not load cannot be praised: the tap does nothing. */
	@Test
	public void praiseOfASolutionThatDidNotLoadDoesNothing() throws Exception {
		AppServer server = AppRun.server();
		Kids.add(server, "13909000112", "小明");
		AppRun.login("13909000112", "pw");
		// No solution with id 999999 exists on the server, so the screen's load fails and shows
		// the failure string.
		KidSolutionActivity answer = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), KidSolutionActivity.class)
				.putExtra("click_finish_kid_name", "小明").putExtra("click_finish_solution_id", 999999));
		assertTrue(AppRun.toastShows(answer.getString(R.string.hw_kids_task_solution_get_fail), 5000));
		AppRun.click(answer, R.id.iv_like_img);
		// The condition is never true, so this waits the full 500 ms to give the tap time to act
		// before the like count is read.
		AppRun.idleUntil(() -> false, 500);
		assertEquals("0", text(answer, R.id.tv_like_number));
	}

	/** Only a finished kid's solution opens; an unfinished one is told. */
	@Test
	public void unfinishedKidHasNoSolutionToOpen() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = Kids.add(server, "13909000110", "小明");
		JsonObject other = Kids.add(server, "13909000120", "小亮");
		JsonObject homework = task(server, kid, "种一棵树", 1, Kids.id(other));
		HomeworkRoutes.addSolution(server, id(homework), Kids.id(kid), "种好了");
		AppRun.login("13909000110", "pw");
		CheckAllKidsTaskActivity check = openCompletion();
		ExpandableListView kids = (ExpandableListView) check.findViewById(R.id.kids_task_process_list);
		// Group 0 stays collapsed, so group 1's header is at flat position 1 and its first kid,
		// the unfinished one, is at 2.
		kids.expandGroup(1);
		AppRun.idleUntil(() -> true, 0);
		tap(kids, 2);
		assertTrue(AppRun.toastShows("该学生未提交作业！", 1000));
		// No intent is started after tapping an unfinished kid, so no solution screen opens.
		assertNull(AppRun.nextStarted(500));
	}
}
