/*
 * Shows a list of two-string arrays in a ListView, one row per array. The static row builder makes
 * the grey label/value strip that ChargeHisInfoAdapter also uses for its panels, and getView adds
 * list layout params and 5 dp of padding around it.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.util.DisplayUtils;

/**
 * List adapter with one row per { label, value } pair, the label at a fixed width on the left and
 * the value right-aligned in the rest.
 */
public class LabelValueAdapter extends BaseAdapter {

	Context context;
	/**
	 * Each element needs at least two entries: index 0 is the label and index 1 the value. Any
	 * further entries are ignored.
	 */
	List<String[]> rows;

	public LabelValueAdapter(Context context, List<String[]> rows) {
		this.context = context;
		this.rows = rows;
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int i) {
		return rows.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call builds a new row; convertView is not reused.
		LinearLayout row = row(context, rows.get(position)[0], rows.get(position)[1]);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		row.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
		return row;
	}

	/** A grey row: the label at a fixed width on the left, the value right-aligned in the rest. */
	static LinearLayout row(Context context, String labelText, String valueText) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(Color.rgb(242, 242, 242));
		row.setGravity(Gravity.CENTER_VERTICAL);

		TextView label = new TextView(context);
		// A width of 100 dp with weight 0 keeps the label column the same width whatever its text.
		label.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		label.setTextColor(Color.BLACK);
		// TextView.setTextSize takes scaled pixels, so a size of 20 follows the user's font scale.
		label.setTextSize(20);
		label.setText(labelText);

		TextView value = new TextView(context);
		// Weight 1 gives the value all the width left after the label.
		value.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		value.setTextColor(Color.BLACK);
		value.setTextSize(20);
		value.setText(valueText);
		value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		row.addView(label);
		row.addView(value);
		return row;
	}

}
