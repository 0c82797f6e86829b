/*
 * Reads code, msg and an untyped Obj value from a Message's Bundle, and returns false if reading
 * throws.
 */
package app.message;

import android.os.Bundle;
import android.os.Message;

public class ResultMessage {
	public int code;
	public String msg;
	public Object obj;
	
	public boolean fromMessage(Message m)
	{
		try {
			Bundle data = m.getData();
			
			code = data.getInt("Code");
			msg = data.getString("Msg");
			obj = data.get("Obj");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
