package app.summary.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DisplayUtils;

/**
 * Single-row list adapter that shows one fixed string.
 */
public class TextRowAdapter extends BaseAdapter {

	Context context;
	String text;

	public TextRowAdapter(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	public int getCount() {
		return 1;
	}

	public Object getItem(int i) {
		// The item is the same string for any position, since there is only one row.
		return text;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// top level

		LinearLayout l0 = new LinearLayout(context);

		// The row asks for the full height of the list.
		l0.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		l0.setOrientation(LinearLayout.VERTICAL);
		l0.setBackgroundColor(Color.WHITE);
		l0.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));

		TextView tx1 = new TextView(context);
		// Weight 1 lets the only child take all spare height in the vertical layout.
		tx1.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				1f
				));
		tx1.setTextColor(Color.BLACK);
		tx1.setTextSize(25);
		tx1.setText(text);

		l0.addView(tx1);

		return l0;

	}

}
