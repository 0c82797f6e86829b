/*
 * Builds one setting entry for each non-empty car-view code in the shared server settings, once,
 * at construction, and serves them to a list as check-box rows. Each row is a fresh check box that
 * carries its position, and the caller's listener receives every toggle. Nothing here writes a
 * toggle back to the entries, so their enabled flags keep the state given by the comma list.
 */
package app.summary.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppState;
import settings.model.SettingEntry;
import view.ZoneCheckView;

/**
 * ConfigAct's car list: one check box per car-view code the server sent. An entry's key is the
 * code, its value the car-view name (or the code when the name is unknown), and it is enabled when
 * the code is in the comma list passed in.
 */
public class CarListAdapter extends BaseAdapter {

	Context context;
	CompoundButton.OnCheckedChangeListener listener;
	ArrayList<SettingEntry> entries = new ArrayList<SettingEntry>();

	public CarListAdapter(Context context, CompoundButton.OnCheckedChangeListener listener, String enabledCsv) {
		this.context = context;
		this.listener = listener;
		// Codes are matched exactly, so a space beside a comma stops a match. An empty list yields
		// a single empty piece, and that piece can never match because empty codes are skipped.
		List<String> enabled = Arrays.asList(enabledCsv.split(","));
		for (String code : AppState.settings.carViewCodes.split(",")) {
			// Empty pieces, which come from an empty code list or from doubled commas, produce no
			// row.
			if (code.length() == 0) {
				continue;
			}
			SettingEntry entry = new SettingEntry();
			entry.key = code;
			entry.value = AppState.lookup.lookupCarViewName(code);
			if (entry.value.length() == 0) {
				entry.value = code;
			}
			entry.enabled = enabled.contains(code);
			entries.add(entry);
		}
	}

	public int getCount() {
		return entries.size();
	}

	public Object getItem(int i) {
		return entries.get(i);
	}

	/**
	 * The id is only the position, so it is not stable when the entries change.
	 */
	public long getItemId(int i) {
		return i;
	}

	/**
	 * The row is the check box itself, with its position as the group. The listener is set after
	 * setChecked, so building a row does not change the entry.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingEntry entry = entries.get(position);

		// A new view is built on every call and convertView is ignored, so no reused row keeps an
		// earlier listener or checked state.
		ZoneCheckView box = new ZoneCheckView(context, position, -1);
		box.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		box.setTextColor(Color.BLACK);
		box.setTextSize(20);
		box.setText(entry.value);
		box.setChecked(entry.enabled);
		box.setOnCheckedChangeListener(listener);

		return box;
	}

}
