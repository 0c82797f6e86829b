/*
 * A custom view that draws a text label with a check mark in a style chosen by checkType. Style 1
 * draws a ring to the left of the text and fills it when checked, style 0 draws a border around
 * the whole view when checked, and other values draw plain left-aligned text. The paints are built
 * once in the constructor, the setters change state, and onDraw reads that state on each draw.
 * value is an extra string carried with the view and is never drawn.
 */
package ALib.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.util.DisplayUtils;

public class ACheckView extends View {
	static final int DEFAULT_COLOR = Color.argb(255, 22, 126, 251);
	static final int ACCENT_COLOR = Color.argb(255, 22,126,251); 
	
	//property variables
	boolean checked = false;
	String text = "";
	/**
	 * Gap in dp between the left edge and the ring, read on each draw.
	 */
	public int circleMarginDp = 2;
	/**
	 * 0 is the boxed style, 1 the ring style, and any other value plain text, as handled in
	 * onDraw.
	 */
	int checkType = 0;
	String value = "";
	
	//view items
	Paint fillPaint;
	Paint ringPaint;
	Paint textPaint;
	Paint boxPaint;
	
	public ACheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	void initPaints() {
		fillPaint = new Paint();
		fillPaint.setColor(DEFAULT_COLOR);
		fillPaint.setAntiAlias(true);
		
		ringPaint = new Paint();
		ringPaint.setColor(DEFAULT_COLOR);
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// This default size of 15 is in pixels, and setTextSizeDp replaces it with a dp-scaled
		// size.
		textPaint.setTextSize(15);
		
		boxPaint = new Paint();
		boxPaint.setColor(ACCENT_COLOR);
		boxPaint.setStyle(Paint.Style.STROKE);
		boxPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
	}
	
	public boolean getChecked() {
		return checked;
	}
	
	public String getText() {
		return text;
	}
	
	public String getValue() {
		return value;
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			int viewWidth = canvas.getWidth();
			int viewHeight = canvas.getHeight();
			
			Rect textBound = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), textBound);
			// The text is centered horizontally by default, and the ring and plain styles
			// overwrite this start.
			int textLeft = (viewWidth - textBound.width()) / 2;
			
			// type 1: radio circle before the text, type 0: box around centered text
			if (checkType == 1) {
				int radius =  viewWidth < viewHeight ?  viewWidth : viewHeight;
				// The outer radius is a quarter of the smaller side: 100x40 px gives 40/2/2 = 10
				// px, and the filled dot is 2/3 of that, 6 px.
				radius = (radius / 2 * 1 ) / 2;
				int centerX = DisplayUtils.dpToPx(circleMarginDp) + radius;
				int centerY = viewHeight / 2;
				if (checked)
					canvas.drawCircle(centerX, centerY, (radius * 2 ) / 3, fillPaint);
				canvas.drawCircle(centerX, centerY, radius, ringPaint);
				// The text starts 10 dp to the right of the ring's right edge.
				textLeft = centerX + radius + DisplayUtils.dpToPx(10);
			} else if (checkType == 0) {
				if (checked) {
					// The rectangle is inset by half the stroke width so the whole stroke lies
					// inside the view and is not half clipped at the edges.
					float offset = boxPaint.getStrokeWidth() / 2;
					canvas.drawRect(offset, offset, viewWidth - offset, viewHeight - offset, boxPaint);
				}
			} else {
				textLeft = 0;
			}
			
			// Ascent is negative, so subtracting the average of ascent and descent from half the
			// height centers the glyphs vertically.
			canvas.drawText(text, textLeft, (viewHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2), textPaint);
		} catch (Exception e) {}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
	}
	
	/**
	 * This does not redraw, so the new style appears at the next draw.
	 */
	public void setCheckType(int type ) {
		checkType = type;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}
	
	/**
	 * Unlike setChecked this does not invalidate, so the new text appears at the next draw.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public void setTextColor(int color) {
		textPaint.setColor(color);
	}
	
	public void setTextSizeDp(int size) {
		textPaint.setTextSize(DisplayUtils.dpToPx(size));
	}
	
	public void setValue(String val) {
		value = val;
	}
}
