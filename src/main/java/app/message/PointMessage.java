/*
 * Reads an int code and X and Y floats from a Message's Bundle, where missing keys give 0, and
 * returns false only if reading throws.
 */
package app.message;

import android.os.Bundle;
import android.os.Message;

public class PointMessage {
	public int code;
	public Float pointX, pointY;
	
	public boolean fromMessage(Message m) {
		try {
			Bundle data = m.getData();
			
			code = data.getInt("Code");
			pointX = data.getFloat("X");
			pointY = data.getFloat("Y");
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
}
