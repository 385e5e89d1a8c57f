/*
 * Drives the community tab of the main screen against the test backend: paging and reloading by
 * drag, failed loads, the tab's red point for new posts, opening a post, and publishing from both
 * publish screens. openTab starts the backend, signs in, opens the tab and waits for a first page
 * of five. pull drags the list until it refreshes, and rows unwraps the header adapter so indexes
 * count posts only. Publishing helpers act as the camera by writing a small coloured PNG where the
 * screen asked, and assertColor later fetches the uploaded picture to check that its colour came
 * through. The static picks in Bimp are cleared after each test.
 */
package com.velvifen.android.organization.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.activity.AlbumActivity;
import com.velvifen.android.organization.activity.IssueActivity;
import com.velvifen.android.organization.activity.moreIcon.ImageList;
import com.velvifen.android.organization.activity.moreIcon.IssueActivity2;
import com.velvifen.android.organization.util.Bimp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ShowPointStatusCode;
import com.velvifen.android.organization.view.WebViewActivityCommunity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@After
	public void clearPicks() {
		// Bimp.tempSelectBitmap is static, so pictures picked in one test would otherwise remain
		// for the next.
		Bimp.tempSelectBitmap.clear();
	}

	@Test
	public void theTabShowsFivePostsAPagePullUpAddsTheNextAndPullDownReloads() {
		MainActivity main = openTab();
		ListView list = list(main).getRefreshableView();
		assertEquals(5, rows(list).getCount());
		// The first row's view must show its own map's values, field by field.
		View row = rows(list).getView(0, null, list);
		Map<?, ?> post = (Map<?, ?>) rows(list).getItem(0);
		assertEquals(post.get("nick"), text(row, R.id.tv_name));
		assertEquals(post.get("time"), text(row, R.id.tv_time));
		assertEquals(post.get("title"), text(row, R.id.tv_title));
		assertEquals(post.get("content"), text(row, R.id.tv_Community_classify_content));
		assertEquals(post.get("labels"), text(row, R.id.tv_flag));
		assertEquals(post.get("contentcount"), text(row, R.id.tv_ReViews));
		// One grid cell per comma-separated image path, so an image value of "a,b" gives two
		// cells.
		assertEquals(((String) post.get("image")).split(",").length,
				((GridView) row.findViewById(R.id.iv_img)).getAdapter().getCount());

		pull(main, false);
		TestSupport.waitUntil(() -> rows(list).getCount() > 5);
		// A pull up appends the next page, and its first post has a lower articleld than the last
		// post of the first page, so older posts come after.
		assertTrue(Long.parseLong(id(list, 5)) < Long.parseLong(id(list, 4)));

		pull(main, true);
		// Pulling down reloads from the first page, back to five rows.
		TestSupport.waitUntil(() -> rows(list).getCount() == 5);
	}

	@Test
	public void aReloadOrPullThatDoesNotParseLeavesNoRowsAndEndsItsRefresh() {
		MainActivity main = openTab();
		ListView list = list(main).getRefreshableView();
		// Opening the publish screen gives the intent whose editor result code then starts the
		// reload.
		main.findViewById(R.id.TV_title_right).performClick();
		Intent issue = shadowOf(main).getNextStartedActivity();
		BackendServer.outage = 200;
		try {
			// The result arrives while outage is 200, so the reload gets an answer the app can't
			// parse.
			shadowOf(main).receiveResult(issue, ShowPointStatusCode.sCOMMUNITYEDITOR, new Intent());
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// Lets the list lay itself out after the dialog closes, before its visible rows are
			// checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// only the pull header and footer are shown
			assertEquals(1, list.getLastVisiblePosition());
			BackendServer.outage = 0;
			pull(main, true);
			// A good pull brings back the full page, so the failed reload left the list usable.
			TestSupport.waitUntil(() -> rows(list).getCount() == 5);

			BackendServer.outage = 200;
			pull(main, true);
			// A pull down whose answer can't be parsed must still end its refresh.
			TestSupport.waitUntil(() -> !list(main).isRefreshing());
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void anotherDoctorsNewPostShowsTheTabsRedPointAndOpeningTheTabClearsIt() throws IOException {
		MainActivity main = openTab();
		View point = main.findViewById(R.id.r13);
		assertEquals(View.GONE, point.getVisibility());
		// A post by another account is sent straight to the server, not through the app.
		post("1002", "周伟的新话题");

		pull(main, true);
		TestSupport.waitUntil(() -> "周伟的新话题".equals(title(list(main).getRefreshableView(), 0)));
		// The new post shows the tab's red point with a count of 1.
		assertEquals(View.VISIBLE, point.getVisibility());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_r13_count)).getText().toString());

		main.findViewById(R.id.ll_tab_three).performClick();
		// Tapping the tab again hides the point and reloads the first page.
		TestSupport.waitUntil(() -> point.getVisibility() == View.GONE && rows(list(main).getRefreshableView()).getCount() == 5);
	}

	@Test
	public void aRowOpensItsPost() {
		MainActivity main = openTab();
		ListView list = list(main).getRefreshableView();
		Map<?, ?> post = (Map<?, ?>) rows(list).getItem(1);
		// List position 2 is the second post, index 1 of the wrapped adapter, because the header
		// takes position 0.
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivityCommunity.class.getName(), next.getComponent().getClassName());
		for (String key : Arrays.asList("image", "title", "time", "nick", "contentcount", "content", "articleld")) {
			// Each field must be passed under its own key, and the key names the failing field in
			// the assertion message.
			assertEquals(key, post.get(key), next.getStringExtra(key));
		}
		WebViewActivityCommunity page = Robolectric.buildActivity(WebViewActivityCommunity.class, next).setup().get();
		// The page is built from the extras and loaded into the web view as HTML data.
		String html = shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains((String) post.get("title")) && html.contains("评论 " + post.get("contentcount")));
		for (String image : ((String) post.get("image")).split(",")) {
			assertTrue(html, html.contains(image));
		}
	}

	@Test
	public void publishingChecksItsFieldsAndTheTabShowsThePostWithItsPictureFirst() throws IOException {
		MainActivity main = openTab();
		main.findViewById(R.id.TV_title_right).performClick();
		Intent issue = shadowOf(main).getNextStartedActivity();
		IssueActivity2 screen = Robolectric.buildActivity(IssueActivity2.class, issue).setup().get();
		// With nothing filled, submit reports the missing label first, then the content, then the
		// title, in that order.
		screen.findViewById(R.id.rl_title_right).performClick();
		assertEquals("没有选中标签", ShadowToast.getTextOfLatestToast());
		pickLabel(screen, R.id.Issue_article);
		assertEquals("文章", text(screen.getWindow().getDecorView(), R.id.tv_flag));
		screen.findViewById(R.id.rl_title_right).performClick();
		assertEquals("没有输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.Edt_content)).setText("正文");
		screen.findViewById(R.id.rl_title_right).performClick();
		assertEquals("没有输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.Edt_Title)).setText("我的新文章");

		GridView grid = (GridView) screen.findViewById(R.id.ll_gridview_img);
		// The first photo comes from the add cell at position 0, so takePhoto makes it green.
		String photo = takePhoto(screen, grid, 0);
		String picked = picture("picked.png", Color.BLUE);
		popup(screen, grid, 1).getContentView().findViewById(R.id.ll_photo).performClick();
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageList.class.getName(), album.getComponent().getClassName());
		// The album opens with the pictures chosen so far, here just the photo.
		assertEquals(Arrays.asList(photo), album.getStringArrayListExtra("dataList"));
		Bundle picks = new Bundle();
		// At nine pictures the camera is refused, as the album is.
		picks.putSerializable("dataList", new ArrayList<String>(Collections.nCopies(9, picked)));
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtras(picks));
		// Position 9 is the add cell after nine pictures; its camera choice must be refused with a
		// toast and start nothing.
		popup(screen, grid, 9).getContentView().findViewById(R.id.ll_camera).performClick();
		assertEquals("选择图片已达最大限度", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		picks.putSerializable("dataList", new ArrayList<String>(Arrays.asList(photo, picked)));
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putExtras(picks));
		// Two pictures and the add cell make three grid cells.
		assertEquals(3, grid.getAdapter().getCount());
		// Deleting cell 0 removes the green photo, leaving the blue picked picture and the add
		// cell.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
		assertEquals(2, grid.getAdapter().getCount());

		screen.findViewById(R.id.rl_title_right).performClick();
		TestSupport.waitUntil(screen::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The publish screen's result is handed back to the main screen, which reloads the list.
		shadowOf(main).receiveResult(issue, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ListView list = list(main).getRefreshableView();
		TestSupport.waitUntil(() -> "我的新文章".equals(title(list, 0)));
		Map<?, ?> post = (Map<?, ?>) rows(list).getItem(0);
		// The post carries the signed-in account's nick and the chosen label.
		assertEquals("陈静", post.get("nick"));
		assertEquals("文章", post.get("labels"));
		// Only the blue picture was left, so the post's single image must be blue.
		assertColor(Color.BLUE, (String) post.get("image"));
	}

	@Test
	public void theOlderPublishScreenSendsEachCameraPhotoItKeeps() throws IOException {
		TestSupport.startBackend();
		TestSupport.signIn();
		// The older IssueActivity is built on its own, without the main screen, so the backend and
		// sign-in are set up here.
		IssueActivity screen = Robolectric.buildActivity(IssueActivity.class).setup().get();
		pickLabel(screen, R.id.IssueFlag_talck);
		((EditText) screen.findViewById(R.id.Edt_content)).setText("两张照片");
		((EditText) screen.findViewById(R.id.Edt_Title)).setText("旧发布页的话题");
		GridView grid = (GridView) screen.findViewById(R.id.ll_gridview_img);
		popup(screen, grid, 0).getContentView().findViewById(R.id.ll_photo).performClick();
		// On this screen the album choice opens AlbumActivity, not ImageList.
		assertEquals(AlbumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Photos at cells 0, 1 and 2 come out green, red and yellow, each taken at the next add
		// cell.
		String first = takePhoto(screen, grid, 0);
		String second = takePhoto(screen, grid, 1);
		String third = takePhoto(screen, grid, 2);
		// Three distinct paths, so no photo overwrote another.
		assertEquals(3, Arrays.asList(first, second, third).stream().distinct().count());
		// Three photos and the add cell.
		assertEquals(4, grid.getAdapter().getCount());
		// Deleting the first cell drops the green photo.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();

		screen.findViewById(R.id.rl_title_right).performClick();
		TestSupport.waitUntil(screen::isFinishing);
		MainActivity main = openTab();
		ListView list = list(main).getRefreshableView();
		Map<?, ?> post = (Map<?, ?>) rows(list).getItem(0);
		assertEquals("旧发布页的话题", post.get("title"));
		// The remaining red and yellow photos are uploaded in the order taken.
		String[] images = ((String) post.get("image")).split(",");
		assertEquals(2, images.length);
		assertColor(Color.RED, images[0]);
		assertColor(Color.YELLOW, images[1]);
	}

	private static MainActivity openTab() {
		TestSupport.startBackend();
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_tab_three).performClick();
		// list(main) may be null before the tab's view exists, so it is checked before the count.
		TestSupport.waitUntil(() -> list(main) != null && rows(list(main).getRefreshableView()).getCount() == 5);
		return main;
	}

	private static PullToRefreshListView list(Activity main) {
		return (PullToRefreshListView) main.findViewById(R.id.lv_CommunityClassify);
	}

	private static Adapter rows(ListView list) {
		// Unwraps the header adapter, so counts and indexes cover posts only, without the pull
		// header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String title(ListView list, int row) {
		// Returns null while the row is missing, so a wait can poll during a reload without an
		// index error.
		return rows(list).getCount() > row ? (String) ((Map<?, ?>) rows(list).getItem(row)).get("title") : null;
	}

	private static String id(ListView list, int row) {
		// Reads the key articleld exactly as the data spells it.
		return (String) ((Map<?, ?>) rows(list).getItem(row)).get("articleld");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Drags the list down (pull down) or up (pull up) and lets go, as often as it takes the list to
	 * reach its top or end and start refreshing.
	 */
	private static void pull(Activity main, boolean down) {
		PullToRefreshListView view = list(main);
		// At most ten drags; a drag that doesn't yet reach the top or end is repeated until the
		// list is refreshing.
		for (int drag = 0; drag < 10 && !view.isRefreshing(); drag++) {
			// Runs pending main-looper work first so layout and any scroll from the last drag are
			// settled.
			shadowOf(Looper.getMainLooper()).idle();
			// A pull down starts 10 px below the top and moves down; a pull up starts 10 px above
			// the bottom and moves up.
			float from = down ? 10 : view.getHeight() - 10;
			float by = down ? 30 : -30;
			long start = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, from, 0));
			for (int step = 1; step <= 20; step++) {
				// Twenty moves of 30 px, 50 ms apart, drag 600 px in all.
				view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 50, MotionEvent.ACTION_MOVE, 100, from + by * step, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1050, MotionEvent.ACTION_UP, 100, from + by * 20, 0));
		}
		// Ten drags without a refresh fail the test here.
		assertTrue(view.isRefreshing());
	}

	/** Opens the label dialog, checks the label and confirms it. */
	private static void pickLabel(Activity screen, int label) {
		screen.findViewById(R.id.rl_flag).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) dialog.findViewById(label)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's posted work so the chosen label shows before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the grid's add cell at position and returns the photo popup it shows. */
	private static PopupWindow popup(Activity screen, GridView grid, int position) {
		// The grid itself is passed as the clicked view, and the popup is read back as the
		// application's latest popup window.
		grid.performItemClick(grid, position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Takes a photo as the camera would: a small picture written where the screen asked, then RESULT_OK. */
	private static String takePhoto(Activity screen, GridView grid, int addCell) throws IOException {
		// Advances the clock a second, so each photo in a test is taken at a different time.
		SystemClock.sleep(1000);
		popup(screen, grid, addCell).getContentView().findViewById(R.id.ll_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names its file by the uri in EXTRA_OUTPUT, and the picture is written at that
		// path.
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Cell 0 gives green, 1 red and 2 yellow, and cell 3 would give green again.
		write(path, new int[] { Color.GREEN, Color.RED, Color.YELLOW }[addCell % 3]);
		// No data intent comes back, so the screen must find the photo at the path it chose.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return path;
	}

	private static String picture(String name, int color) throws IOException {
		// Written to the app's cache directory.
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
		write(path, color);
		return path;
	}

	private static void write(String path, int color) throws IOException {
		// An 8 by 8 bitmap filled with one colour; PNG is lossless, so the quality argument has no
		// effect.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		OutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The picture the stand-in serves at url is about the colour expected (it went up as JPEG). */
	private static void assertColor(int expected, String url) throws IOException {
		InputStream in = new URL(url).openStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		// Samples the centre pixel, 4,4 for an 8 by 8 picture.
		int served = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Each channel may differ by less than 40 because the upload went as JPEG; blue 0,0,255
		// served as 3,2,250 passes.
		assertTrue(url + " " + Integer.toHexString(served), Math.abs(Color.red(served) - Color.red(expected)) < 40
				&& Math.abs(Color.green(served) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(served) - Color.blue(expected)) < 40);
	}

	/** Another doctor's phone publishes a post. */
	private static void post(String userId, String title) throws IOException {
		// Posts a form to the publish URL as the given account, with no app involved.
		HttpURLConnection connection = (HttpURLConnection) new URL(ConfigString.SENDTALK).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// The title, content and label are URL-encoded as UTF-8; imagedata is %5B%5D, the URL
		// encoding of [], an empty list of images.
		out.write(("userId=" + userId + "&title=" + URLEncoder.encode(title, "UTF-8") + "&content="
				+ URLEncoder.encode("正文", "UTF-8") + "&labels=" + URLEncoder.encode("话题", "UTF-8")
				+ "&imagedata=%5B%5D").getBytes("UTF-8"));
		out.close();
		// The server must accept the post with 200; the response stream is opened and closed to
		// finish the exchange.
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}
}
