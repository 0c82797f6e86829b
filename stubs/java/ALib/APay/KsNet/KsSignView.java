/*
 * Stand-in for the KSNET payment SDK's signature pad view (ALib.APay.KsNet.KsSignView, outside
 * code shipped with the card-payment library). It is the app's own SignView with the SDK's
 * names: a() erases, getSignVertexSize() counts the points, getSign() renders the pad.
 */
package ALib.APay.KsNet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import com.nornelio.sonjaq.View.SignView;

import java.util.ArrayList;

public class KsSignView extends SignView {

	public KsSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a() {
		clear();
	}

	/** 0 when nothing is signed. */
	public int getSignVertexSize() {
		int count = 0;
		for (ArrayList<Point> stroke : strokes) {
			count += stroke.size();
		}
		return count;
	}

	/** The pad as drawn (black on white) at the view's size. */
	public Bitmap getSign() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}
}
