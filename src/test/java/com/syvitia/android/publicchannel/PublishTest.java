package com.syvitia.android.publicchannel;

import android.graphics.Bitmap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** Publishing on the public channel: a certified seller only. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/** A PNG picture of the width. */
	public static byte[] png(int width) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}
}
