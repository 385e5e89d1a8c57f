/*
 * Robolectric tests for the knowledge-article screens of the signed-in doctor. A row click in
 * KnowedgeActivity, KnowedgeActivityDocument or MyCollect starts PDFIntentFilter or
 * MyCollectDetailActivity through an intent, which the tests capture and use to build that screen.
 * On those screens they drive PDF download, like, collect and share. Every test changes like and
 * collect state on the backend, so restoreSeed posts the seed's states back after each one.
 * Counts, downloads and started activities arrive asynchronously, so the helpers wait on them
 * through TestSupport.waitUntil.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.BackendServer;

import com.artifex.mupdfdemo.MuPDFActivityCaseShared;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.DownLoadFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The knowledge articles of doctor 1001 (seed: 5001 liked and collected, 2 likes, 1 collection;
 * 5002 collected only, 1 like, 2 collections; 5003 neither, 0 likes, 1 collection): opening the
 * PDF, liking, collecting and sharing from the article screens.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/**
	 * Starts the backend and signs in before every test.
	 */
	@Before
	public void signIn() {
		TestSupport.startBackend();
		TestSupport.signIn();
	}

	/** Puts the stand-in's likes and collections of doctor 1001 back as the seed has them. */
	@After
	public void restoreSeed() throws IOException {
		// Each entry holds an article id, then the agree value sent to THUMBS, then the one sent
		// to SAVA.
		String[][] states = {{"5001", "1", "1"}, {"5002", "0", "1"}, {"5003", "0", "0"}};
		for (String[] state : states) {
			post(ConfigString.THUMBS, "userId=1001&articleId=" + state[0] + "&agree=" + state[1]);
			post(ConfigString.SAVA, "userId=1001&articleId=" + state[0] + "&agree=" + state[2]);
		}
	}

	private static void post(String url, String form) throws IOException {
		// setDoOutput makes HttpURLConnection send a POST with the form as its body.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response is what completes the request. HttpURLConnection throws IOException
		// here on an error status, so a failed restore fails the test.
		conn.getInputStream().close();
	}

	/** The list once its first page is shown (row 0 is the pull header). */
	private static ListView loaded(Activity activity) {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_article)).getRefreshableView();
		// Waits until the adapter holds more than two positions, so article rows beyond the pull
		// header have arrived.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	/** Clicks row (from 1) and returns the PDFIntentFilter intent it started. */
	private static Intent open(Activity activity, int row) {
		// Position and id are both the row number; row 1 is the first article, because the header
		// sits at 0.
		loaded(activity).performItemClick(null, row, row);
		// getNextStartedActivity also removes the intent, so a later call sees only newer starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String rowText(ListView list, int row, int id) {
		// A fresh row view is built from the adapter with no convertView, so it shows the
		// adapter's current data rather than what is on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int icon(Activity activity, int id) {
		// getCreatedFromResId gives the resource the drawable came from, so icon states are
		// compared as drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void clickAndWait(final Activity activity, int id, final int countId, final String count) {
		activity.findViewById(id).performClick();
		// A click sends a request and the count changes on the reply; the wait ends when the count
		// text equals the expected value.
		TestSupport.waitUntil(() -> count.equals(text(activity, countId)));
	}

	private static Intent started(final Activity activity) {
		// The viewer starts only once the download ends, so this polls with peek and then consumes
		// the intent.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void openDownloadsThePdfOnceAndShowsItAndAFailedDownloadToasts() throws IOException {
		Intent article = open(Robolectric.buildActivity(KnowedgeActivity.class).setup().get(), 2);
		File file = new File(DownLoadFile.path + "腰椎间盘突出的运动疗法.pdf");
		// Deleting any saved copy forces the first open to download.
		file.delete();
		PDFIntentFilter screen = Robolectric.buildActivity(PDFIntentFilter.class, article).setup().get();
		screen.findViewById(R.id.btn_OpenPDF).performClick();
		Intent viewer = started(screen);
		assertEquals(MuPDFActivityCaseShared.class.getName(), viewer.getComponent().getClassName());
		assertEquals(file.getPath(), viewer.getData().getPath());
		byte[] served = Files.readAllBytes(Paths.get("stubs/backend/files/knowledge-lumbar.pdf"));
		// The saved file must match the backend's served file byte for byte.
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		ProgressBar bar = (ProgressBar) screen.findViewById(R.id.progressBar);
		// Progress and max are joined as "n/n" so one assertion shows both reached the file's byte
		// length.
		assertEquals(served.length + "/" + served.length, bar.getProgress() + "/" + bar.getMax());

		// A second open finds the saved file and fetches nothing.
		Files.write(file.toPath(), new byte[] {1});
		screen.findViewById(R.id.btn_OpenPDF).performClick();
		assertEquals(file.getPath(), started(screen).getData().getPath());
		assertEquals(1, file.length());

		// Both the URL and the title are changed, pointing the download at a file the backend does
		// not serve.
		article.putExtra("kfzsURL", article.getStringExtra("kfzsURL").replace("lumbar", "none")).putExtra("title", "none");
		PDFIntentFilter missing = Robolectric.buildActivity(PDFIntentFilter.class, article).setup().get();
		missing.findViewById(R.id.btn_OpenPDF).performClick();
		TestSupport.waitUntil(() -> "读取文件失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download toasts and starts no viewer.
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	@Test
	public void aPdfWhoseFileNameHasASpaceDownloads() throws Exception {
		Intent article = open(Robolectric.buildActivity(KnowedgeActivity.class).setup().get(), 2);
		File file = new File(DownLoadFile.path + "腰椎间盘突出的运动疗法.pdf");
		file.delete();
		// The served file is copied next to itself under a name containing a space; the finally
		// block deletes it so the copy does not outlive the test.
		Path served = Paths.get(BackendServer.class.getResource("files/knowledge-lumbar.pdf").toURI());
		Path spaced = Files.copy(served, served.resolveSibling("knowledge lumbar.pdf"));
		try {
			// The article URL now carries a raw space in its file name.
			article.putExtra("kfzsURL", article.getStringExtra("kfzsURL").replace("knowledge-lumbar", "knowledge lumbar"));
			PDFIntentFilter screen = Robolectric.buildActivity(PDFIntentFilter.class, article).setup().get();
			screen.findViewById(R.id.btn_OpenPDF).performClick();
			assertEquals(file.getPath(), started(screen).getData().getPath());
			assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(file.toPath()));
		} finally {
			Files.delete(spaced);
		}
	}

	@Test
	public void likeCollectAndShareOnTheKnowledgeMapsPdfScreenAndBackUpdatesTheRow() {
		KnowedgeActivity list = Robolectric.buildActivity(KnowedgeActivity.class).setup().get();
		Intent article = open(list, 2);
		ActivityController<PDFIntentFilter> controller = Robolectric.buildActivity(PDFIntentFilter.class, article).setup();
		PDFIntentFilter screen = controller.get();
		// Row 2 starts with 1 like and 2 collections. Liking gives 2 and the thumbs-up icon;
		// collecting toggles the collection off, giving 1 and the savedown icon.
		clickAndWait(screen, R.id.iv_ThumpUp, R.id.tv_ThumpUp_count, "2");
		assertEquals(R.drawable.thumbsups, icon(screen, R.id.iv_ThumpUp));
		clickAndWait(screen, R.id.iv_Collect, R.id.tv_Collect_count, "1");
		assertEquals(R.drawable.savedown, icon(screen, R.id.iv_Collect));

		screen.findViewById(R.id.iv_shared).performClick();
		// Sharing starts a chooser; the send intent travels inside it as EXTRA_INTENT.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a newline, then the PDF URL.
		assertEquals("腰椎间盘突出的运动疗法\n" + article.getStringExtra("kfzsURL"), send.getStringExtra(Intent.EXTRA_TEXT));

		screen.findViewById(R.id.iv_title_left).performClick();
		// Destroying the PDF screen after its back click returns control to the list, whose row 2
		// must then show 2/1.
		controller.destroy();
		ListView rows = loaded(list);
		assertEquals("2/1", rowText(rows, 2, R.id.item_mycollect_thumbcount) + "/" + rowText(rows, 2, R.id.item_mycollect_savecount));
		// The stand-in kept both: the list's next load shows them too.
		rows = loaded(Robolectric.buildActivity(KnowedgeActivity.class).setup().get());
		assertEquals("2/1", rowText(rows, 2, R.id.item_mycollect_thumbcount) + "/" + rowText(rows, 2, R.id.item_mycollect_savecount));
	}

	@Test
	public void localArticlesPdfScreenLikesAndCollectsAndBackUpdatesTheRow() {
		KnowedgeActivityDocument list = Robolectric.buildActivity(KnowedgeActivityDocument.class).setup().get();
		ActivityController<PDFIntentFilter> controller = Robolectric.buildActivity(PDFIntentFilter.class, open(list, 2)).setup();
		// On this list's row 2, liking leads to 1 like and collecting to 2 collections.
		clickAndWait(controller.get(), R.id.iv_ThumpUp, R.id.tv_ThumpUp_count, "1");
		clickAndWait(controller.get(), R.id.iv_Collect, R.id.tv_Collect_count, "2");
		controller.get().findViewById(R.id.iv_title_left).performClick();
		controller.destroy();
		ListView rows = loaded(list);
		assertEquals("儿童脑瘫的家庭训练 1/2", rowText(rows, 2, R.id.item_tv_mycollect_title) + " "
				+ rowText(rows, 2, R.id.item_mycollect_thumbcount) + "/" + rowText(rows, 2, R.id.item_mycollect_savecount));
	}

	@Test
	public void myCollectionLikesARowAndUncollectingOnThePdfScreenRemovesItsRow() {
		MyCollect list = Robolectric.buildActivity(MyCollect.class).setup().get();
		ListView rows = loaded(list);
		// The click goes to the thumbs area of a freshly built row view. The count is read right
		// after it, with no wait.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_rl_thumbs).performClick();
		assertEquals("1", rowText(rows, 1, R.id.item_mycollect_thumbcount));

		Intent article = open(list, 2);
		assertEquals(4, article.getIntExtra("num", 0));
		ActivityController<PDFIntentFilter> controller = Robolectric.buildActivity(PDFIntentFilter.class, article).setup();
		// Collecting on the PDF screen toggles the row's collection off, leaving a count of 1.
		clickAndWait(controller.get(), R.id.iv_Collect, R.id.tv_Collect_count, "1");
		controller.get().findViewById(R.id.iv_title_left).performClick();
		controller.destroy();
		// After the un-collect the list drops a position, and the row that was at 1 stays there.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("偏瘫肩痛的康复处理", rowText(rows, 1, R.id.item_tv_mycollect_title));

		// The stand-in has the row's unlike and the un-collect: the next load shows both.
		rows = loaded(Robolectric.buildActivity(MyCollect.class).setup().get());
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("1", rowText(rows, 1, R.id.item_mycollect_thumbcount));
	}

	@Test
	public void articleWebViewLoadsThePageTogglesAndReturnsTheLikeState() throws IOException {
		Intent article = open(Robolectric.buildActivity(KnowedgeActivity.class).setup().get(), 1);
		// The detail screen gets all of the row's extras, with only the target class changed.
		Intent detail = new Intent(article).setClass(RuntimeEnvironment.getApplication(), MyCollectDetailActivity.class);
		MyCollectDetailActivity screen = Robolectric.buildActivity(MyCollectDetailActivity.class, detail).setup().get();
		String page = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(article.getStringExtra("URLCONTENT"), page);
		// The page URL is fetched directly to check that the backend serves the article's own
		// page.
		assertTrue(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("偏瘫肩痛的康复处理"));

		clickAndWait(screen, R.id.iv_ThumpUp, R.id.tv_ThumpUp_count, "1");
		// Liking row 1 lowers its count to 1 and switches to the thumbsdowns icon; collecting then
		// lowers its count to 0.
		assertEquals(R.drawable.thumbsdowns, icon(screen, R.id.iv_ThumpUp));
		clickAndWait(screen, R.id.iv_Collect, R.id.tv_Collect_count, "0");
		assertEquals(R.drawable.savedown, icon(screen, R.id.iv_Collect));

		screen.findViewById(R.id.iv_title_left).performClick();
		assertTrue(screen.isFinishing());
		// Back finishes the screen with result code 1001. likeCount and likeStatus are string
		// extras, here "1" and "0".
		assertEquals(1001, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("1/0", result.getStringExtra("likeCount") + "/" + result.getStringExtra("likeStatus"));
	}
}
