/*
 * Exercises MainActivity's fourth tab under Robolectric against the backend that TestSupport
 * starts, with every test entering through openMineTab and then driving clicks and reading views,
 * started intents and dialogs through Robolectric shadows. The profile-editing test changes data
 * on the backend, so it ends by calling restoreProfile, which sends the seed expertise,
 * introduction and a 48-pixel avatar back; the other tests assert those seed values, so the
 * restore has to keep happening before they read the tab. That test also points the static
 * ChangeUserInfoActivity.path, shared by the whole process, at a temporary folder and puts it back
 * in a finally block.
 */
package com.velvifen.android.organization.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.activity.BindlerActivity;
import com.velvifen.android.organization.activity.ChangePasswordActivity;
import com.velvifen.android.organization.activity.ChangeUserInfoActivity;
import com.velvifen.android.organization.activity.FeedBack;
import com.velvifen.android.organization.activity.MyCollect;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.velvifen.android.organization.util.UploadImage;
import com.velvifen.android.organization.view.WebAppDoc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** The Mine tab (tab four of MainActivity) and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class FourFragmentTest {

	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards; only the editing
	 * test uses it, as the folder the cropped avatar is written into.
	 */
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	/** Signs in on a phone with its shared storage mounted, lets the home tab load and turns to the Mine tab. */
	private static MainActivity openMineTab() {
		// Set before the activity is built, so any storage check made while it is created already
		// sees MEDIA_MOUNTED.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.startBackend();
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting on the home tab's name field means the tab click comes only after the home load
		// has filled that view.
		TestSupport.waitUntil(() -> "陈静".contentEquals(text(main, R.id.home_tv_name)));
		main.findViewById(R.id.ll_tab_four).performClick();
		// The null check is needed because the Mine tab's views are not in the hierarchy until its
		// fragment has been added, and text would otherwise call getText on null.
		TestSupport.waitUntil(() -> main.findViewById(R.id.tv_mine_name) != null
				&& "陈静".contentEquals(text(main, R.id.tv_mine_name)));
		return main;
	}

	/**
	 * Casts without checking, so an id that is missing or is not a TextView throws instead of
	 * failing an assertion.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int avatarWidth(Activity activity, int id) {
		Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
		// Gives -1 when the view holds no BitmapDrawable, for example while a placeholder or
		// nothing is shown, so waits on a width keep polling instead of throwing.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	private static String started(Activity activity) {
		// Each call takes the next intent off the shadow's queue, so one click supports one call;
		// with nothing started, getComponent is called on null.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theTabShowsTheProfileAndItsIntroductionDialog() throws IOException {
		MainActivity main = openMineTab();
		assertEquals("主治医师", text(main, R.id.tv_mine_tab));
		assertEquals("康复医院", text(main, R.id.tv_mine_hospital));
		assertEquals("58", text(main, R.id.tv_mine_consulting));
		assertEquals("6", text(main, R.id.tv_mine_appraise));
		assertEquals("12", text(main, R.id.tv_mine_acticle));
		assertEquals("脑卒中康复", text(main, R.id.tv_mine_good));
		assertEquals("从事神经康复十年。", text(main, R.id.tv_mine_introduction));
		// The guide address is BackendServer.start()'s base address plus /files/guide.html, stored
		// under MineURL for the guide entry tested further down.
		assertEquals(BackendServer.start() + "/files/guide.html",
				SharedPreferencesUtil.getRead(main).getString("MineURL", ""));
		// The avatar is loaded asynchronously, and the seed avatar is 48 pixels wide, so the wait
		// ends once the decoded bitmap has that width.
		TestSupport.waitUntil(() -> avatarWidth(main, R.id.iv_mine_icon) == 48);

		// The introduction row opens an AlertDialog that repeats the expertise and introduction
		// shown on the tab.
		main.findViewById(R.id.ll_introduction).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("脑卒中康复", ((TextView) dialog.findViewById(R.id.tv_good)).getText().toString());
		assertEquals("从事神经康复十年。", ((TextView) dialog.findViewById(R.id.tv_introduction)).getText().toString());
	}

	@Test
	public void editingTheProfileSendsItAndTheTabShowsItBack() throws Exception {
		// The old value is kept so the finally block can restore it for the tests that run later
		// in the same process.
		String path = ChangeUserInfoActivity.path;
		// The trailing slash matters because the activity's file is checked below as path plus
		// head.jpg.
		ChangeUserInfoActivity.path = sdcard.getRoot() + "/myHead/";
		try {
			MainActivity main = openMineTab();
			main.findViewById(R.id.iv_mine_icon).performClick();
			// The captured IntentForResult keeps the request, so the same intent can be handed
			// back to MainActivity with the edit screen's result further down.
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			ChangeUserInfoActivity edit = Robolectric.buildActivity(ChangeUserInfoActivity.class, started.intent)
					.setup().get();
			GridView grid = edit.findViewById(R.id.gv_good);
			// The expertise list arrives from the backend asynchronously, so the adapter is null
			// until then.
			TestSupport.waitUntil(() -> grid.getAdapter() != null);
			assertEquals(6, grid.getAdapter().getCount());
			edit.findViewById(R.id.ll_userinfo_good).performClick();
			// getChildAt only works after the grid has laid out its rows, which is why this waits
			// for six children rather than reading the adapter.
			TestSupport.waitUntil(() -> grid.getChildCount() == 6);
			// The seed expertise is the first option, so it starts checked and option 3 does not.
			assertTrue(checkBox(grid, 0).isChecked());
			assertFalse(checkBox(grid, 3).isChecked());

			EditText introduction = edit.findViewById(R.id.et_userinfo_introduction);
			// An empty introduction stops the submit with a toast, checked straight after the
			// click with no waiting.
			introduction.setText("");
			edit.findViewById(R.id.tv_submit).performClick();
			assertEquals("医生简介不能为空", ShadowToast.getTextOfLatestToast());
			introduction.setText("擅长偏瘫步态训练。");
			// Ticking option 3 and confirming writes the chosen names into the summary line in
			// grid order, separated by a comma and a space.
			checkBox(grid, 3).performClick();
			edit.findViewById(R.id.btn_ok).performClick();
			assertEquals("脑卒中康复, 儿童康复", text(edit, R.id.tv_userinfo_goodname));

			edit.findViewById(R.id.iv_userinfo_icon).performClick();
			// The avatar click shows a dialog with two labelled choices, which click finds by
			// their text.
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "用相机更换头像");
			Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The camera answers with no data intent; the activity then starts a crop whose data
			// is the same Uri it gave the camera as EXTRA_OUTPUT, so the crop reads the photo from
			// that file.
			shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
			assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
					shadowOf(edit).getNextStartedActivityForResult().intent.getData());
			edit.findViewById(R.id.iv_userinfo_icon).performClick();
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去相册选择头像");
			Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			Uri picked = Uri.parse("content://media/external/images/media/7");
			// An album pick returns a content Uri in the data intent, and the crop started next
			// works on exactly that Uri.
			shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			assertEquals(picked, crop.getData());
			// cancelled, the crop screen gives back no picture
			shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
			// A confirmed crop returns its bitmap under the data extra; the activity saves it as
			// head.jpg in the redirected folder and shows it, so the file length and a width of
			// 150 prove both steps.
			Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
			shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
			assertTrue(new File(ChangeUserInfoActivity.path + "head.jpg").length() > 0);
			assertEquals(150, avatarWidth(edit, R.id.iv_userinfo_icon));

			edit.findViewById(R.id.tv_submit).performClick();
			// The submit finishes the activity only after the backend has answered, so the test
			// waits for isFinishing.
			TestSupport.waitUntil(edit::isFinishing);
			// Robolectric does not pass one activity's result to another, so the test hands the
			// edit screen's result code and intent back to MainActivity itself.
			shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
			assertEquals("脑卒中康复, 儿童康复", text(main, R.id.tv_mine_good));
			assertEquals("擅长偏瘫步态训练。", text(main, R.id.tv_mine_introduction));
			// Right after the result the tab shows the uploaded 150-pixel bitmap itself, unlike
			// the reload below, which decodes it from the server at 75.
			assertEquals(150, avatarWidth(main, R.id.iv_mine_icon));

			// The stand-in keeps what was sent: the tab opened again loads it, the avatar too.
			main.findViewById(R.id.ll_tab_four).performClick();
			// Reopening the tab reloads the profile asynchronously, so the wait keys on the new
			// introduction before the other fields are read.
			TestSupport.waitUntil(() -> "擅长偏瘫步态训练。".equals(text(main, R.id.tv_mine_introduction)));
			assertEquals("脑卒中康复, 儿童康复", text(main, R.id.tv_mine_good));
			// UIL halves the 150-pixel upload for the 64dp view.
			TestSupport.waitUntil(() -> avatarWidth(main, R.id.iv_mine_icon) == 75);
			// Runs only when every assertion above passed; a failure leaves the edited profile on
			// the backend for the tests that follow.
			restoreProfile();
		} finally {
			ChangeUserInfoActivity.path = path;
		}
	}

	/** Gives the demo doctor the seed's expertise, introduction and avatar size back, for the other tests. */
	private static void restoreProfile() {
		// A 48-pixel avatar puts back the width the other tests wait for after loading the tab.
		Bitmap seedSize = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// A one-element array because the anonymous callback can only capture an effectively final
		// local, while the waitUntil lambda below must see the update.
		boolean[] done = new boolean[1];
		// Expertise names and the icon go in square brackets, as list values, with the icon as the
		// bitmap's Base64 string from UploadImage.
		HttpUtil.request(RuntimeEnvironment.getApplication(), ConfigString.CHANGE_USERINFO, Arrays.asList(
				new HttpParameter("userId", "1001"), new HttpParameter("expertiseNames", "[脑卒中康复]"),
				new HttpParameter("summary", "从事神经康复十年。"),
				new HttpParameter("icon", "[" + UploadImage.Bitmap2StrByBase64(seedSize) + "]")), new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						done[0] = true;
					}

					// A failure leaves done false, so the wait below ends only after a successful
					// restore.
					@Override
					public void onFailure(HttpException e, String msg) {
					}
				});
		TestSupport.waitUntil(() -> done[0]);
	}

	private static CheckBox checkBox(GridView grid, int position) {
		// getChildAt indexes the rows on screen, which matches adapter positions here because all
		// six rows are laid out after the earlier wait.
		return (CheckBox) grid.getChildAt(position).findViewById(R.id.cb_expertise_name);
	}

	/**
	 * Walks the view tree depth first and clicks every TextView whose text equals the label
	 * exactly; it keeps searching after a match, so a label shown twice gets both clicks.
	 */
	private static void click(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	@Test
	public void theCacheSizeIsShownAndClearingEmptiesTheCacheDirs() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// The internal file sits in a subdirectory, so an empty cache directory after clearing
		// shows that subdirectories are removed too, not only files.
		File inside = new File(context.getCacheDir(), "img/a.bin");
		File outside = new File(context.getExternalCacheDir(), "b.bin");
		write(inside, 1024);
		write(outside, 2048);
		MainActivity main = openMineTab();
		// 1024 plus 2048 bytes is 3072, and 3072 divided by 1024 is shown as 3.0KB.
		assertEquals("3.0KB", text(main, R.id.tv_clear_cache));

		// Confirming the clear dialog empties both cache directories, closes the dialog and resets
		// the label to 0.0B.
		main.findViewById(R.id.ll_clear_cache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ll_dialog_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("0.0B", text(main, R.id.tv_clear_cache));
		assertEquals(0, context.getCacheDir().list().length);
		assertEquals(0, context.getExternalCacheDir().list().length);
	}

	private static void write(File file, int bytes) throws IOException {
		// Creates the parent directories first, since the img subdirectory of the cache does not
		// exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Writes zero bytes, because only the file's length counts toward the shown cache size.
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void theEntriesOpenTheirScreensAndTheBindEntryOnlyWhileUnbound() {
		MainActivity main = openMineTab();
		main.findViewById(R.id.ll_my_collect).performClick();
		assertEquals(MyCollect.class.getName(), started(main));
		main.findViewById(R.id.ll_chang_password).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), started(main));
		main.findViewById(R.id.ll_idea_feedback).performClick();
		assertEquals(FeedBack.class.getName(), started(main));
		main.findViewById(R.id.ll_system_doc).performClick();
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(WebAppDoc.class.getName(), guide.getComponent().getClassName());
		// The guide entry passes the stored MineURL as orgUrl, and the page built from that intent
		// loads it into its WebView.
		assertEquals(SharedPreferencesUtil.getRead(main).getString("MineURL", null), guide.getStringExtra("orgUrl"));
		assertEquals("使用指南", guide.getStringExtra("orgName"));
		WebAppDoc page = Robolectric.buildActivity(WebAppDoc.class, guide).setup().get();
		assertEquals(guide.getStringExtra("orgUrl"), shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl());
		// With the signed-in bundling state the bind row is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.ll_system_Bunding).getVisibility());

		// Writing 0 and reopening the tab makes it read the flag again, and because that refresh
		// is asynchronous the visibility is waited for.
		SharedPreferencesUtil.getWrite(main).putString("bundling", "0").commit();
		main.findViewById(R.id.ll_tab_four).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.ll_system_Bunding).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.ll_system_Bunding).performClick();
		assertEquals(BindlerActivity.class.getName(), started(main));
	}

	@Test
	public void theDialogsCallTheServiceLineAndShowTheRatingTheVersionAndTheQrCode() {
		MainActivity main = openMineTab();
		main.findViewById(R.id.call_mosaic).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("呼叫小魔", ((TextView) call.findViewById(R.id.tv_dialog_title)).getText().toString());
		// Confirming the service-line dialog starts ACTION_DIAL, which only opens the dialler with
		// the number filled in and places no call.
		call.findViewById(R.id.ll_dialog_sure).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		main.findViewById(R.id.ll_software_comment).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals("软件评价", ((TextView) rate.findViewById(R.id.tv_dialog_title)).getText().toString());
		// The rating dialog's confirm only closes it, so the test checks that it is no longer
		// showing.
		rate.findViewById(R.id.ll_dialog_sure).performClick();
		assertFalse(rate.isShowing());

		main.findViewById(R.id.ll_about_software).performClick();
		assertEquals("您当前使用的是小魔医生1.0版本，版权归星河数据服务有限公司所有，感谢您的使用！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());

		main.findViewById(R.id.ll_system_Qrcode).performClick();
		// The QR dialog's layout is read by position, image first and caption second, so
		// reordering its views breaks these reads.
		ViewGroup qr = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) qr.getChildAt(0);
		assertEquals(R.drawable.qrcode, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals("扫码关注微信公众号", ((TextView) layout.getChildAt(1)).getText().toString());
	}
}
