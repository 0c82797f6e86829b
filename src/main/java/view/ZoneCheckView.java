/*
 * A CheckBox that carries the group and child positions it was created for, fixed at construction,
 * so a click handler can tell which list row it belongs to.
 */
package view;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A check box that knows its row in a list: the group and the child, where child -1 marks the
 * group row itself.
 */
public class ZoneCheckView extends CheckBox {
	int groupPosition;
	int childPosition;

	public ZoneCheckView(Context context, int groupPosition, int childPosition) {
		super(context);
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}
}
