/*
 * Carries one grid row or map marker between screens as a Parcelable. writeToParcel writes every
 * field and CREATOR reads them back in the same order. A field added to one must be added to the
 * other at the same place, or every later field is read wrongly.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of an AGrid (values, one per cell) or one marker of the map. The map reads the four
 * coordinates as numbers, so they default to "0"; the texts default to "".
 */
public class ArItem implements Parcelable {
	/** The array passed in, kept as is: callers edit it afterwards. */
	public String[] values;
	public int orderNo;
	public String startPlace = "";
	public String endPlace = "";
	public String orderType = "";
	public String amount = "";
	public String jangName = "";
	public String jangAddr1 = "";
	public String jangAddr2 = "";
	public String toName = "";
	public String baechaType = "";
	public String orderState = "";
	/** The order's date (yyyy-MM-dd), for the dispatched list. */
	public String orderDate = "";
	public String latitude = "0";
	public String longitude = "0";
	/** A second point; "0" = none. */
	public String secondLongitude = "0";
	public String secondLatitude = "0";
	public int index;
	public String title = "";
	public String subtitle = "";
	public String code = "";
	public String extra0 = "";
	public String extra1 = "";
	public String extra2 = "";
	public String extra3 = "";
	public String extra4 = "";
	public int rank;
	public int key;

	/**
	 * Only values is set here; the other fields keep their defaults until the caller assigns them.
	 */
	public ArItem(String[] values) {
		this.values = values;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// A null values array is written and read back as null by writeStringArray and
		// createStringArray.
		out.writeStringArray(values);
		out.writeInt(orderNo);
		out.writeString(startPlace);
		out.writeString(endPlace);
		out.writeString(orderType);
		out.writeString(amount);
		out.writeString(jangName);
		out.writeString(jangAddr1);
		out.writeString(jangAddr2);
		out.writeString(toName);
		out.writeString(baechaType);
		out.writeString(orderState);
		out.writeString(orderDate);
		out.writeString(latitude);
		out.writeString(longitude);
		// secondLongitude is written before secondLatitude, the reverse of the first pair, and
		// CREATOR reads them in the same order.
		out.writeString(secondLongitude);
		out.writeString(secondLatitude);
		out.writeInt(index);
		out.writeString(title);
		out.writeString(subtitle);
		out.writeString(code);
		out.writeString(extra0);
		out.writeString(extra1);
		out.writeString(extra2);
		out.writeString(extra3);
		out.writeString(extra4);
		out.writeInt(rank);
		out.writeInt(key);
	}

	/**
	 * Android finds this field by name to rebuild items from a Parcel.
	 */
	public static final Parcelable.Creator<ArItem> CREATOR = new Parcelable.Creator<ArItem>() {
		public ArItem createFromParcel(Parcel in) {
			// The values array is read first because the constructor needs it before the other
			// fields are read.
			ArItem item = new ArItem(in.createStringArray());
			item.orderNo = in.readInt();
			item.startPlace = in.readString();
			item.endPlace = in.readString();
			item.orderType = in.readString();
			item.amount = in.readString();
			item.jangName = in.readString();
			item.jangAddr1 = in.readString();
			item.jangAddr2 = in.readString();
			item.toName = in.readString();
			item.baechaType = in.readString();
			item.orderState = in.readString();
			// readString gives null back for a field that was null when written, so the ""
			// defaults hold only while callers never set null.
			item.orderDate = in.readString();
			item.latitude = in.readString();
			item.longitude = in.readString();
			item.secondLongitude = in.readString();
			item.secondLatitude = in.readString();
			item.index = in.readInt();
			item.title = in.readString();
			item.subtitle = in.readString();
			item.code = in.readString();
			item.extra0 = in.readString();
			item.extra1 = in.readString();
			item.extra2 = in.readString();
			item.extra3 = in.readString();
			item.extra4 = in.readString();
			item.rank = in.readInt();
			item.key = in.readInt();
			return item;
		}

		public ArItem[] newArray(int size) {
			return new ArItem[size];
		}
	};
}
