package com.velvifen.android.organization.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DataCleanManagerTest {

	private static void write(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void sizeTextCountsNestedFilesInUnitsOf1024AndClearingEmptiesTheCache() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		DataCleanManager.clearAllCache(context);
		assertEquals("0.0B", DataCleanManager.getTotalCacheSize(context));

		write(new File(context.getCacheDir(), "a.bin"), 1000);
		assertEquals("1000.0B", DataCleanManager.getTotalCacheSize(context));
		write(new File(context.getCacheDir(), "img/b.bin"), 536);
		assertEquals("1.5KB", DataCleanManager.getTotalCacheSize(context));
		write(new File(context.getCacheDir(), "img/c.bin"), 3 * 1024 * 1024 - 1536);
		assertEquals("3.0MB", DataCleanManager.getTotalCacheSize(context));

		DataCleanManager.clearAllCache(context);
		assertEquals("0.0B", DataCleanManager.getTotalCacheSize(context));
		assertEquals(0, context.getCacheDir().list().length);
	}
}
