package com.velvifen.android.organization.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvifen.android.organization.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	@Test
	public void aCasePageLoadsItsAddress() {
		Activity page = start(WebViewRecord.class, "alfxURL", "http://cases/4002.html", "subject", "脊髓损伤康复病例", "name", "周伟");
		assertEquals("http://cases/4002.html", shadowOf(web(page)).getLastLoadedUrl());
		assertEquals("脊髓损伤康复病例", title(page));
	}

	@Test
	public void aMethodLoadsItsAddress() {
		Activity page = start(WebViewMethodLibrary.class, "url", "http://methods/1.html", "name", "Bobath技术", "img", "http://methods/1.png");
		assertEquals("http://methods/1.html", shadowOf(web(page)).getLastLoadedUrl());
		assertEquals("Bobath技术", title(page));
	}

	@Test
	public void theGuideLoadsItsAddress() {
		Activity page = start(WebAppDoc.class, "orgUrl", "http://org/guide.html", "orgName", "使用指南");
		assertEquals("http://org/guide.html", shadowOf(web(page)).getLastLoadedUrl());
		assertEquals("使用指南", title(page));
	}

	@Test
	public void aPostShowsItsTextPicturesAndCommentCount() {
		Activity page = start(WebViewActivityCommunity.class, "image", "http://a/1.png,http://a/2.png", "title", "早期训练",
				"time", "2026-12-10 09:30", "nick", "陈静", "contentcount", "2", "content", "良肢位<摆放>", "articleld", "3003");
		String html = shadowOf(web(page)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("早期训练") && html.contains("陈静") && html.contains("2026-12-10 09:30")
				&& html.contains("良肢位&lt;摆放&gt;") && html.contains("评论 2"));
		assertTrue(html, html.contains("src=\"http://a/1.png\"") && html.contains("src=\"http://a/2.png\""));
	}

	private static Activity start(Class<? extends Activity> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.wv_page);
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.tv_title_center)).getText().toString();
	}
}
