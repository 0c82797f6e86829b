/*
 * Pairs a tile key with its bitmap; clear drops the bitmap and blanks the key.
 */
package app.map;

import android.graphics.Bitmap;

public class TileImage {
	
	private String key;
	private Bitmap bitmap;
	
	public TileImage(String key, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.key = key;
	}

	public void clear() {
		bitmap = null;
		key = "";
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getKey() {
		return key;
	}
}
