/*
 * Reads an int code, a message string and one Parcelable from a Message's data Bundle under the
 * keys Code, Msg and Parcelable, and returns false if reading throws.
 */
package app.message;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

public class ParcelableMessage {
	public int code;
	public String msg;
	public Parcelable parcelable;
	
	public boolean fromMessage(Message m)
	{
		try {
			Bundle data = m.getData();
			
			code = data.getInt("Code");
			msg = data.getString("Msg");
			parcelable = data.getParcelable("Parcelable");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
