/*
 * Presents a RouteSelector's routes as groups and their child nodes as children of an expandable
 * list. Counts and nodes are read from the selector on every call, so the list follows the
 * selector without copying it. Group and child rows are both built by buildRow. They differ only
 * in the left indent and in the child index given to the box, which is -1 for groups. The caller's
 * listener receives every toggle.
 */
package app.summary.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.route.RouteNode;
import app.route.RouteSelector;
import app.util.DisplayUtils;
import view.ZoneCheckView;

/**
 * OrderZoneGuAct's zone tree: regions as groups, their areas as children, each row a check box
 * that mirrors the node's selected flag.
 */
public class ZoneAdapter extends BaseExpandableListAdapter {

	Context context;
	CompoundButton.OnCheckedChangeListener listener;
	RouteSelector zoneData;

	public ZoneAdapter(Context context, CompoundButton.OnCheckedChangeListener listener, RouteSelector zoneData) {
		this.context = context;
		this.listener = listener;
		this.zoneData = zoneData;
	}

	public int getGroupCount() {
		return zoneData.routeCount();
	}

	public int getChildrenCount(int groupPosition) {
		return zoneData.getRoute(groupPosition).getChildCount();
	}

	public Object getGroup(int groupPosition) {
		return zoneData.getRoute(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return zoneData.getRoute(groupPosition).getChild(childPosition);
	}

	/**
	 * Ids are plain positions, so they change when the selector changes. That is why hasStableIds
	 * returns false, and a child id repeats across groups.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 40dp leaves room for the list's expand indicator.
		return buildRow(zoneData.getRoute(groupPosition), groupPosition, -1, DisplayUtils.dpToPx(40));
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// At 70dp, children are indented 30dp past the group rows, which shows the tree depth.
		return buildRow(zoneData.getRoute(groupPosition).getChild(childPosition), groupPosition, childPosition, DisplayUtils.dpToPx(70));
	}

	/**
	 * Children report themselves as selectable so that the list delivers clicks on them.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The box is not focusable, so a touch beside it still reaches the list and expands the group.
	 * The listener is set after setChecked, so building a row stages nothing.
	 */
	View buildRow(RouteNode node, int group, int child, int indent) {
		// A new row is built on every call and convertView is never reused, so each row reflects
		// the node's current selected flag.
		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(Color.WHITE);
		// Only the left padding varies with the indent; the top, right and bottom always get 5dp.
		row.setPadding(indent, DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(5));

		ZoneCheckView box = new ZoneCheckView(context, group, child);
		box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		box.setFocusable(false);
		box.setTextColor(Color.BLACK);
		box.setTextSize(20);
		box.setText(node.getDisplayName());
		box.setChecked(node.isSelected());
		box.setOnCheckedChangeListener(listener);

		row.addView(box);
		return row;
	}

}
