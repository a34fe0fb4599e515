/*
 * Holds one record's five values, set once in the constructor and only read afterwards. The static
 * helpers form a round trip: serialize turns a whole list into bytes with Java object
 * serialization, and toHex turns those bytes into text. toByte and deserialize undo the two steps
 * in reverse order.
 */
package com.mellario.skyappselfupdate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One launcher usage record (or, with an error reason, an error record), kept in the
 * preferences as a hex string of the serialized list until LauncherDataReceiver uploads it.
 */
public class LauncherDataEventTime implements Serializable {
	/**
	 * Stored bytes carry this number, so changing it makes lists written earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	int mActionType;
	private int mActionStyle;
	private String mActionContent;
	private String mErrorReason;
	private String mAccessTime;

	public LauncherDataEventTime(int actionType, int actionStyle, String actionContent, String errorReason, String accessTime) {
		mActionType = actionType;
		mActionStyle = actionStyle;
		mActionContent = actionContent;
		mErrorReason = errorReason;
		mAccessTime = accessTime;
	}

	public int getActionType() {
		return mActionType;
	}

	public int getActionStyle() {
		return mActionStyle;
	}

	public String getActionContent() {
		return mActionContent;
	}

	public String getErrorReason() {
		return mErrorReason;
	}

	public String getAccessTime() {
		return mAccessTime;
	}

	// null when the list cannot be written
	public static byte[] serialize(ArrayList<LauncherDataEventTime> list) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(list);
			// Closing flushes the object stream's buffered data into bos; bytes taken before this
			// could be incomplete.
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bos.toByteArray();
	}

	// throws on empty or damaged data
	@SuppressWarnings("unchecked")
	public static ArrayList<LauncherDataEventTime> deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			// The cast is unchecked, so a stored list of another element type passes here and
			// fails only where an element is used as this class.
			return (ArrayList<LauncherDataEventTime>) ois.readObject();
		} finally {
			// Runs whether or not readObject throws, so the stream is closed on damaged data too.
			ois.close();
		}
	}

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Writes the high nibble, then the low one, each masked to 0..15 so a negative byte's
			// sign bits do not matter; byte -1 (0xff) gives "ff", in lowercase because forDigit
			// gives lowercase letters.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static byte[] toByte(String hex) {
		// Each pair of characters becomes one byte, so an odd trailing character is ignored; a
		// non-hex pair throws NumberFormatException, and "ff" parses to 255, which the cast turns
		// into -1.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
