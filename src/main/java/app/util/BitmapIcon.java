/*
 * Wraps a bitmap so its size can be read, and separately saves any bitmap as PNG after creating
 * its directory.
 */
package app.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * A marker image with its size, and saving of a bitmap to a file.
 */
public class BitmapIcon {
	private Bitmap bitmap;

	public BitmapIcon(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Creates dir, then writes the bitmap to path as PNG whatever the file name says (Android
	 * encodes no BMP; BitmapFactory reads it back by its content). True only when it was written.
	 */
	public static boolean save(Bitmap bitmap, String dir, String path) {
		try {
			FileUtils.createDirectory(dir);
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return written;
		} catch (Exception e) {
			// Any failure, whether in creating the directory, opening the file or writing, returns
			// false instead of throwing.
			return false;
		}
	}
}
