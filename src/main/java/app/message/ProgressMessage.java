/*
 * Unpacks a progress update from a Message's Bundle, with code and progress as ints and msg, data
 * and proc as strings, where absent strings read as null and absent ints as 0.
 */
package app.message;

import android.os.Bundle;
import android.os.Message;

public class ProgressMessage {
	public int code;
	public String msg, data, proc;
	public int progress;
	
	public boolean fromMessage(Message m)
	{
		try {
			Bundle bundle = m.getData();
			code = bundle.getInt("Code");
			msg = bundle.getString("Msg");
			data = bundle.getString("Data");
			proc = bundle.getString("Proc");
			progress = bundle.getInt("Progress");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
