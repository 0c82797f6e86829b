/*
 * Shows one fixed string as the only row of a list, in black 25 sp text on a white background with
 * 5 dp padding. The string is set at construction and also returned by getItem, and getView builds
 * a new two-level view tree on each call.
 */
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

public class TextRowAdapter extends BaseAdapter {

	Context context;
	String text;

	public TextRowAdapter(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	/**
	 * Always one row, so getView is asked only for position 0.
	 */
	public int getCount() {
		return 1;
	}

	public Object getItem(int i) {
		return text;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// top level

		LinearLayout root = new LinearLayout(context);

		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));

		TextView textView = new TextView(context);
		// Weight 1 lets the text view take any spare height in the root, since it is the root's
		// only child.
		textView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				1f
				));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(25);
		textView.setText(text);

		root.addView(textView);

		return root;

	}

}
