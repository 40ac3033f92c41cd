/*
 * Bitmap helpers: one picks a power-of-two sampling step from an image's bounds, the other masks a
 * bitmap into a new one with rounded corners; they share no state.
 */
package com.dorvidex.idear;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;

public class ImageUtil {

	/**
	 * The largest power of two that keeps the decoded image at least width x height. Reads the
	 * stream to measure the image; a null stream or an unreadable image gives 1.
	 */
	public static int getSampleSize(InputStream in, int width, int height) {
		if (in == null) {
			return 1;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Only the bounds are decoded, so the stream ends up read and decoding the pixels needs a
		// fresh stream.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, opt);
		int sampleSize = 1;
		// Doubles while the next step still meets both targets: a 1000x800 image with 200x200
		// gives 2, then 4 (250x200), and stops before 8 (125x100).
		while (opt.outWidth / (sampleSize * 2) >= width && opt.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * A copy of the bitmap with its corners rounded by the given radius in pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps bitmap pixels only inside the opaque rounded rectangle drawn above, leaving
		// the corners transparent; only the paint's alpha matters, not its colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
