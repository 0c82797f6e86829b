/*
 * Draws a table directly on a Canvas: onDraw paints a header band of column titles, then one band
 * per item, and drawCell clips each cell's text to its column. The setters only store values; font
 * and theme take effect when applyColumns rebuilds the paints, and new items show after refresh or
 * another invalidating call. The selection is an index into the current item list. selectItemAt
 * sets it from a y coordinate and selectItem sets it directly; it is cleared whenever the list is
 * replaced. Touches go wholly to the listener when one is set.
 */
package ALib.AWidget.AGrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.util.DisplayUtils;
import grid.GridColumn;
import model.ArItem;

/**
 * A plain table: a header of column titles, then one row per item whose cell i shows values[i]
 * for the first N columns. While there are no items the message, if any, shows instead.
 * Columns, row height and font are set before applyColumns. The grid measures as wide as its columns
 * (or the width it is given, if wider), so a HorizontalScrollView around it scrolls them sideways.
 */
public class AGrid extends View {
	ArrayList<GridColumn> columns = new ArrayList<GridColumn>();
	ArrayList<ArItem> items = new ArrayList<ArItem>();
	/**
	 * -1 means no selection. selectItem stores any value as given, and getSelectedItem treats a
	 * value outside the list as no selection.
	 */
	int selectedIndex = -1;
	String message = "";

	/**
	 * The header and every item row share this height, so item i (0-based) starts at rowHeight *
	 * (i + 1).
	 */
	int rowHeight = DisplayUtils.dpToPx(20);
	boolean rowLines;
	int leftMargin;
	int fontSize = 14;
	boolean fontBold;
	boolean blackTheme;

	View.OnTouchListener touchListener;

	Paint textPaint = new Paint();
	Paint headerPaint = new Paint();
	Paint linePaint = new Paint();
	Paint selectPaint = new Paint();
	int backColor;

	public AGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Builds the paints once with the default font size and light theme, so the view can draw
		// before applyColumns is called again.
		applyColumns();
	}

	/** rowHeight in pixels is also the header height; lines draws a line under every row. */
	public void setRowHeight(int rowHeight, boolean lines) {
		this.rowHeight = rowHeight;
		this.rowLines = lines;
	}

	public void addColumn(GridColumn column) {
		columns.add(column);
	}

	/** The indent of every cell's text, in pixels. */
	public void setLeftTextMargin(int margin) {
		leftMargin = margin;
	}

	/** Font size in dp. */
	public void setFontSize(int size) {
		fontSize = size;
	}

	public void setFontBold(boolean bold) {
		fontBold = bold;
	}

	/** White text on black instead of black on white. */
	public void setBlackTheme(boolean black) {
		blackTheme = black;
	}

	/** Makes the paints from the font and theme settings and redraws. */
	public void applyColumns() {
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DisplayUtils.dpToPx(fontSize));
		textPaint.setTypeface(fontBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		textPaint.setColor(blackTheme ? Color.WHITE : Color.BLACK);
		headerPaint.setColor(blackTheme ? Color.rgb(64, 64, 64) : Color.rgb(242, 242, 242));
		linePaint.setColor(Color.GRAY);
		selectPaint.setColor(blackTheme ? Color.rgb(30, 60, 120) : Color.rgb(200, 220, 255));
		backColor = blackTheme ? Color.BLACK : Color.WHITE;
		invalidate();
	}

	/** Shown while the grid has no items; "" shows nothing. */
	public void setMessage(String message) {
		this.message = message;
		invalidate();
	}

	public void clearItems() {
		// Makes a fresh list rather than calling clear(), so a list the caller passed to setItems
		// is left untouched.
		items = new ArrayList<ArItem>();
		selectedIndex = -1;
		invalidate();
	}

	/** Replaces the items and clears the selection; refresh() draws them. */
	public void setItems(ArrayList<ArItem> items) {
		// Keeps the caller's list itself, so later changes to that list appear on the next draw.
		this.items = items;
		selectedIndex = -1;
	}

	public int getItemCount() {
		return items.size();
	}

	public void refresh() {
		invalidate();
	}

	/** Selects the row under y, or none when y is on the header or below the last row. */
	public void selectItemAt(int y) {
		// The header takes the first rowHeight pixels. For example, rowHeight 40 and y 95 give (95
		// - 40) / 40 = 1, the second item.
		int row = y < rowHeight ? -1 : (y - rowHeight) / rowHeight;
		selectedIndex = row < items.size() ? row : -1;
	}

	/** Selects row index (0-based), as a touch on it would. */
	public void selectItem(int index) {
		selectedIndex = index;
	}

	/** null when no row is selected. */
	public ArItem getSelectedItem() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return items.get(selectedIndex);
	}

	public void setOnItemTouchListener(View.OnTouchListener listener) {
		touchListener = listener;
	}

	/** The width of the column with this title, else defaultWidth. */
	public int getColumnWidth(String title, int defaultWidth) {
		for (GridColumn column : columns) {
			if (column.title.equals(title)) {
				return column.width;
			}
		}
		return defaultWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int columnsWidth = 0;
		for (GridColumn column : columns) {
			columnsWidth += column.width;
		}
		// Takes the larger of the column total and what the parent offers: columns of 100 and 150
		// px in a 200 px slot measure 250 px wide.
		setMeasuredDimension(Math.max(columnsWidth, getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec)),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			// The listener's answer replaces the default handling entirely, and no selection is
			// made here.
			return touchListener.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backColor);
		int width = getWidth();
		// Text sits on a baseline centred in the row.
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative. For example, rowHeight 40, ascent -30 and descent 8 give (40 + 30 -
		// 8) / 2 = 31, which places the glyphs between 1 and 39.
		float baseline = (rowHeight - fm.ascent - fm.descent) / 2;

		canvas.drawRect(0, 0, width, rowHeight, headerPaint);
		int x = 0;
		for (GridColumn column : columns) {
			drawCell(canvas, column.title, x, 0, column.width, baseline);
			x += column.width;
		}
		canvas.drawLine(0, rowHeight - 1, width, rowHeight - 1, linePaint);

		if (items.size() == 0) {
			if (message.length() > 0) {
				drawCell(canvas, message, 0, rowHeight, width, baseline);
			}
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			int top = rowHeight * (i + 1);
			// Rows that start below the view's bottom are skipped; a row cut off at the bottom is
			// still drawn.
			if (top > getHeight()) {
				break;
			}
			if (i == selectedIndex) {
				canvas.drawRect(0, top, width, top + rowHeight, selectPaint);
			}
			String[] values = items.get(i).values;
			x = 0;
			for (int c = 0; c < columns.size(); c++) {
				// An item with fewer values than columns leaves the remaining cells blank, and
				// values beyond the last column are never drawn. x still advances for every
				// column.
				if (c < values.length) {
					drawCell(canvas, values[c], x, top, columns.get(c).width, baseline);
				}
				x += columns.get(c).width;
			}
			if (rowLines) {
				canvas.drawLine(0, top + rowHeight - 1, width, top + rowHeight - 1, linePaint);
			}
		}
	}

	/** Draws text indented by the margin and clipped to its cell. */
	void drawCell(Canvas canvas, String text, int x, int top, int cellWidth, float baseline) {
		// save and restore keep each cell's clip from narrowing the drawing of the next cell.
		canvas.save();
		canvas.clipRect(x, top, x + cellWidth, top + rowHeight);
		canvas.drawText(text, x + leftMargin, top + baseline, textPaint);
		canvas.restore();
	}
}
