/*
 * Records finger strokes as lists of points, draws them scaled from the stored signature space to
 * the current view size, and turns them to and from a Base64 text. A writable view fills strokes
 * from onTouchEvent and repaints through invalidate. encodeSignature reads the same list.
 * drawSignature swaps in a decoded list together with the space it was drawn in. initCanvas should
 * run after layout, since it takes the size from getWidth and getHeight.
 */
package com.nornelio.sonjaq.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A signature pad. Strokes are kept as points in a signWidth x signHeight space and drawn scaled
 * to the view, so a signature reads back at any size. The text form is Base64 (NO_WRAP) of
 * "W,H;x,y,x,y...;x,y...", one ';' part per stroke.
 */
public class SignView extends View {
	/**
	 * Each inner list is one stroke in touch order, and a stroke started by a touch always holds
	 * at least its down point.
	 */
	protected ArrayList<ArrayList<Point>> strokes = new ArrayList<ArrayList<Point>>();
	/**
	 * Both stay 0 until initCanvas or drawSignature sets them, and onDraw then draws at scale 1.
	 */
	int signWidth, signHeight;
	/**
	 * Always false in the layout constructor, so views inflated from XML always take touches.
	 */
	boolean readOnly;
	Paint paint = new Paint();

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * A read-only view ignores touches and only shows what drawSignature gives it.
	 */
	public SignView(Context context, boolean readOnly) {
		super(context);
		this.readOnly = readOnly;
		initPaint();
	}

	private void initPaint() {
		setBackgroundColor(Color.WHITE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(4);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
	}

	/**
	 * Takes the laid-out size as the signature space and starts empty.
	 */
	public void initCanvas() {
		signWidth = getWidth();
		signHeight = getHeight();
		strokes.clear();
	}

	public void clear() {
		strokes.clear();
		invalidate();
	}

	/**
	 * outText[0] gets the text form and outPoints[0] the number of points. False only if encoding
	 * fails.
	 */
	public boolean encodeSignature(String[] outText, int[] outPoints) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(signWidth).append(",").append(signHeight);
			int count = 0;
			for (ArrayList<Point> stroke : strokes) {
				sb.append(";");
				for (int i = 0; i < stroke.size(); i++) {
					if (i > 0) sb.append(",");
					sb.append(stroke.get(i).x).append(",").append(stroke.get(i).y);
				}
				count += stroke.size();
			}
			// For strokes (1,2),(3,4) and (5,6) in a 300x100 space the plain text is
			// 300,100;1,2,3,4;5,6 and the count is 3.
			outText[0] = Base64.encodeToString(sb.toString().getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
			outPoints[0] = count;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Replaces the strokes with those of a text made by encodeSignature. Throws on a malformed
	 * text.
	 */
	public void drawSignature(String text) {
		// Strokes are parsed into a new list and the fields are set only at the end, so a parse
		// error leaves the shown strokes untouched.
		String[] parts = new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.US_ASCII).split(";");
		String[] size = parts[0].split(",");
		ArrayList<ArrayList<Point>> read = new ArrayList<ArrayList<Point>>();
		for (int i = 1; i < parts.length; i++) {
			String[] values = parts[i].split(",");
			ArrayList<Point> stroke = new ArrayList<Point>();
			// Values are read in x,y pairs, and an odd trailing value is dropped.
			for (int j = 0; j + 1 < values.length; j += 2) {
				stroke.add(new Point(Integer.parseInt(values[j]), Integer.parseInt(values[j + 1])));
			}
			read.add(stroke);
		}
		signWidth = Integer.parseInt(size[0]);
		signHeight = Integer.parseInt(size[1]);
		strokes = read;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a signature stored 200 wide and shown in a 400-wide view gives sx 2, so x
		// 50 is drawn at 100.
		float sx = signWidth > 0 ? (float) getWidth() / signWidth : 1;
		float sy = signHeight > 0 ? (float) getHeight() / signHeight : 1;
		for (ArrayList<Point> stroke : strokes) {
			// A single-point stroke, a tap, has no segment to draw, so it is drawn as a dot.
			if (stroke.size() == 1) {
				canvas.drawPoint(stroke.get(0).x * sx, stroke.get(0).y * sy, paint);
			}
			for (int i = 1; i < stroke.size(); i++) {
				Point a = stroke.get(i - 1);
				Point b = stroke.get(i);
				canvas.drawLine(a.x * sx, a.y * sy, b.x * sx, b.y * sy, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (readOnly) return false;
		Point point = new Point((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ArrayList<Point> stroke = new ArrayList<Point>();
				stroke.add(point);
				strokes.add(stroke);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (strokes.isEmpty()) return true;
				strokes.get(strokes.size() - 1).add(point);
				break;
			default:
				return true;
		}
		invalidate();
		return true;
	}
}
