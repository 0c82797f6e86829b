/*
 * Shows a fixed set of five label/value pairs as a single vertical list row, built with
 * LabelValueAdapter.row for each grey panel. The values are fixed at construction, and the row is
 * rebuilt on every getView call.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.util.DisplayUtils;

/**
 * Single-row list adapter that shows one charge-history entry: date, time, content, amount and
 * total, one labelled line each.
 */
public class ChargeHisInfoAdapter extends BaseAdapter {

	Context context;
	int rowHeight;
	/**
	 * Parallel to values: labels[i] heads values[i], and the loop in getView walks both by this
	 * array's length.
	 */
	String[] labels = { "날짜", "시간", "내용", "금액", "총액" };
	String[] values;

	/**
	 * rowHeight is in pixels and becomes the exact height of the single row.
	 */
	public ChargeHisInfoAdapter(Context context, int rowHeight, String date, String time, String content, String amount, String totalAmount) {
		this.context = context;
		this.rowHeight = rowHeight;
		this.values = new String[] { date, time, content, amount, totalAmount };
	}

	public int getCount() {
		return 1;
	}

	public Object getItem(int i) {
		return 0;
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * convertView is ignored, so every call builds a new row with five panels.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// top level

		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));

		// One grey panel a value, each with weight 1 so the panels share the row's height.
		for (int i = 0; i < labels.length; i++) {
			LinearLayout panel = LabelValueAdapter.row(context, labels[i], values[i]);
			// WRAP_CONTENT with weight 1 lets each panel keep its own height and take an equal
			// share of any height left in the fixed row.
			LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1f);
			panelParams.setMargins(0, DisplayUtils.dpToPx(2), 0, DisplayUtils.dpToPx(2));
			panel.setLayoutParams(panelParams);
			root.addView(panel);
		}

		return root;

	}

}
