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
	String[] labels = { "날짜", "시간", "내용", "금액", "총액" };
	String[] values;

	/**
	 * rowHeight is in pixels and becomes the exact height of the single row.
	 */
	public ChargeHisInfoAdapter(Context context, int rowHeight, String date, String time, String content, String amt, String totalAccount) {
		this.context = context;
		this.rowHeight = rowHeight;
		this.values = new String[] { date, time, content, amt, totalAccount };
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

	public View getView(int position, View convertView, ViewGroup parent) {

		// top level

		LinearLayout l0 = new LinearLayout(context);
		l0.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
		l0.setOrientation(LinearLayout.VERTICAL);
		l0.setBackgroundColor(Color.WHITE);
		l0.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));

		// One grey panel a value, each with weight 1 so the panels share the row's height.
		for (int i = 0; i < labels.length; i++) {
			LinearLayout ll = LayoutWidget.row(context, labels[i], values[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1f);
			lp.setMargins(0, DisplayUtils.dpToPx(2), 0, DisplayUtils.dpToPx(2));
			ll.setLayoutParams(lp);
			l0.addView(ll);
		}

		return l0;

	}

}
