/*
 * Checks that a QR code bitmap built by EncodingHandler has the requested square size and that
 * ZXing reads back the exact text it was given.
 */
package com.velvifen.android.organization.util.encoding;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodingHandlerTest {

	@Test
	public void qrBitmapDecodesBackToItsText() throws Exception {
		// The text mixes ASCII with non-ASCII characters, so the round trip also checks that
		// multibyte text survives encoding.
		String text = "http://127.0.0.1:8080/organization?c=o08&code=邀请码123";
		Bitmap bitmap = EncodingHandler.createQRCode(text, 350);
		assertEquals(350, bitmap.getWidth());
		assertEquals(350, bitmap.getHeight());

		int[] pixels = new int[350 * 350];
		bitmap.getPixels(pixels, 0, 350, 0, 0, 350, 350);
		// getPixels fills the array row by row with a stride of 350, the same layout
		// RGBLuminanceSource reads before the binarizer turns it into black and white.
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(350, 350, pixels)));
		assertEquals(text, new QRCodeReader().decode(binary).getText());
	}
}
