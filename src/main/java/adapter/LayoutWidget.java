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
public class LayoutWidget extends BaseAdapter {

	Context context;
	List<String[]> rows;

	public LayoutWidget(Context context, List<String[]> rows) {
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
		LinearLayout l0 = row(context, rows.get(position)[0], rows.get(position)[1]);
		l0.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		l0.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));
		return l0;
	}

	/** A grey row: the label at a fixed width on the left, the value right-aligned in the rest. */
	static LinearLayout row(Context context, String labelText, String valueText) {
		LinearLayout l0 = new LinearLayout(context);
		l0.setOrientation(LinearLayout.HORIZONTAL);
		l0.setBackgroundColor(Color.rgb(242, 242, 242));
		l0.setGravity(Gravity.CENTER_VERTICAL);

		TextView label = new TextView(context);
		label.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
		label.setTextColor(Color.BLACK);
		label.setTextSize(20);
		label.setText(labelText);

		TextView value = new TextView(context);
		value.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		value.setTextColor(Color.BLACK);
		value.setTextSize(20);
		value.setText(valueText);
		value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		l0.addView(label);
		l0.addView(value);
		return l0;
	}

}
