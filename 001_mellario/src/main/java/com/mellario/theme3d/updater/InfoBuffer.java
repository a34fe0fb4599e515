/*
 * Builds a growable byte message of tag-length-value records, which can be copied out or written
 * to a stream. Each appendTagLength method first calls checkSize for the whole record. It then
 * writes a 4-byte tag, a 4-byte length and the value, advancing mDataLen, the count of valid bytes
 * in mDataBuf. Tags, lengths and numbers follow the byte order chosen at construction, while the
 * static readers always decode big-endian. reset only rewinds mDataLen, so one buffer can be
 * refilled without reallocating.
 */
package com.mellario.theme3d.updater;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class InfoBuffer {
	private static boolean sIsBigEndian = true;
	/**
	 * Fixed per instance; it decides whether the Big or Little writer is used for every tag,
	 * length and number.
	 */
	private boolean mIsBigEndian;
	private int mBufSize;
	/**
	 * Number of valid bytes; anything in mDataBuf at or past this index is stale or spare
	 * capacity.
	 */
	private int mDataLen;
	private byte[] mDataBuf;
	private static String UTF8 = "UTF-8";
	
	public boolean mHasAppended;
	public boolean mHasMacAcquired;
	
	public InfoBuffer() {
		this(sIsBigEndian);
	}

	public InfoBuffer(boolean isBigEndian) {
		super();
		mIsBigEndian = isBigEndian;
		mBufSize = 256;
		mDataLen = 0;
		mDataBuf = new byte[mBufSize];
	}
	
	/**
	 * Raw copy with no tag or length prefix, so a reader must know this length from elsewhere.
	 */
	public void appendArray(byte[] array) {
		int len = array.length;
		checkSize(len);
		
		// 复制数据
		System.arraycopy(array, 0, mDataBuf, mDataLen, len);
		mDataLen += len;
	}

	public void appendTagLengthByte(int key, byte val) {
		checkSize(9); // 4 + 4 + 1

		// Tag
		appendInt(mDataBuf, mDataLen, key);
		mDataLen += 4;

		// append Length
		appendInt(mDataBuf, mDataLen, 1);
		mDataLen += 4;

		// append value
		mDataBuf[mDataLen] = val;
		mDataLen += 1;
	}
	
	public void appendTagLengthString(int key, String str) {
		byte[] array = null;
		try {
			// Every Java platform must support UTF-8, so the catch should not run; if it did,
			// array stays null and no record is written.
			array = str.getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {
		}
		
		if (array != null) {
			int len = array.length;
			
			// Reserves the tag, the 4-byte length written by appendLenArray, and the payload; for
			// "abc" that is 3 + 8 = 11 bytes.
			checkSize(len + 8);

			// append Tag
			appendInt(mDataBuf, mDataLen, key);
			mDataLen += 4;
			
			// Length + Value
			appendLenArray(array);
		}
	}
	
	public void appendTagLengthByte(int key, byte[] array) {
		// A null array writes no record at all, not even a tag.
		if (array != null) {
			int len = array.length;
			
			checkSize(len + 8);
			
			// append Tag
			appendInt(mDataBuf, mDataLen, key);
			mDataLen += 4;
			
			// Length + Value
			appendLenArray(array);
		}
	}
	
	/**
	 * The record is 10 bytes: tag, a length of 2, then the short. appendShort advances mDataLen
	 * itself, while each appendInt call needs the explicit += 4 after it.
	 */
	public void appendTagLengthShort(int key, short value) {
		checkSize(10); // 4 + 4 + 2
		
		// append Tag
		appendInt(mDataBuf, mDataLen, key);
		mDataLen += 4;
		
		// 占用字节长度
		appendInt(mDataBuf, mDataLen, 2);
		mDataLen += 4;
		
		// 值
		appendShort(value);
	}
	
	public void appendTagLengthInt(int key, int value) {
		checkSize(12); // 4 + 4 + 4, tag + length + data
		
		// append Tag
		appendInt(mDataBuf, mDataLen, key);
		mDataLen += 4;
		
		// Length + Value
		appendLen4_Int(value);
	}
	
	public void appendTagLengthLong(int key, long value) {
		checkSize(16); // 4 + 4 + 8, tag + length + data
		
		// append Tag
		appendInt(mDataBuf, mDataLen, key);
		mDataLen += 4;
		
		// Length + Value
		appendLen8_Long(value);
	}
	
	/**
	 * Returns a new array of exactly mDataLen bytes, so later appends or reset leave it unchanged;
	 * an empty buffer gives a zero-length array.
	 */
	public byte[] getData() {
		byte[] data = new byte[mDataLen];
		System.arraycopy(mDataBuf, 0, data, 0, mDataLen);
		
		return data;
	}
	
	/**
	 * Returns the internal array, which is usually longer than the data; only the first
	 * getLength() bytes are valid. A later growth in checkSize swaps in a new array that this
	 * reference will not see.
	 */
	public byte[] getDataBuf() {
		return mDataBuf;
	}
	
	/**
	 * Writes only the valid bytes and flushes. Returns false when the buffer is empty or when
	 * write or flush throws IOException, and leaves the stream open either way.
	 */
	public boolean sendData(OutputStream out) {
		boolean sent = false;
		
		if (mDataLen > 0) {
			try {
				out.write(mDataBuf, 0, mDataLen);
				out.flush();
				sent = true;
			} catch (IOException e) {
			}
		}
		
		return sent;
	}
	
	/**
	 * Most significant byte first: 0x01020304 becomes 01 02 03 04. Writes at offset without moving
	 * mDataLen.
	 */
	private void appendBigInt(byte[] array, int offset, int value) {
		array[offset]	 	= (byte) (value >> 24);  
		array[offset + 1] 	= (byte) (value >> 16);  
		array[offset + 2] 	= (byte) (value >> 8); 
		array[offset + 3] 	= (byte) value;  
	}
	
	private void appendBigLong(byte[] array, int offset, long value) {
		array[offset]	 	= (byte)(value >> 56);  
		array[offset + 1] 	= (byte)(value >> 48);  
		array[offset + 2] 	= (byte)(value >> 40); 
		array[offset + 3] 	= (byte)(value >> 32); 
		array[offset + 4] 	= (byte)(value >> 24); 
		array[offset + 5] 	= (byte)(value >> 16); 
		array[offset + 6] 	= (byte)(value >>  8);
		array[offset + 7] 	= (byte)value;
	}
	
	private void appendShort(short value) {
		if (mIsBigEndian) {
			appendShortB(value);
		} else {
			appendShortL(value);
		}
	}
	
	private void appendShortB(short value) {
		mDataBuf[mDataLen ++] = (byte) (value >> 8);
		mDataBuf[mDataLen ++] = (byte) (value >> 0);
	}
	
	private void appendShortL(short value) {
		mDataBuf[mDataLen ++] = (byte) (value >> 0);
		mDataBuf[mDataLen ++] = (byte) (value >> 8);
	}
	
	private void appendInt(byte[] array, int offset, int value) {
		if (mIsBigEndian) {
			appendBigInt(array, offset, value);
		} else {
			appendLittleInt(array, offset, value);
		}
	}
	
	/**
	 * Writes a length field of 4, then the value, 8 bytes in all; the caller must already have
	 * reserved the space.
	 */
	private void appendLen4_Int(int value) {
		if (mIsBigEndian) {
			// Length bytes
			appendBigInt(mDataBuf, mDataLen, 4);
			mDataLen += 4;
			
			// value
			appendBigInt(mDataBuf, mDataLen, value);
			mDataLen += 4;
		} else {
			appendLittleInt(mDataBuf, mDataLen, 4);
			mDataLen += 4;
			
			appendLittleInt(mDataBuf, mDataLen, value);
			mDataLen += 4;
		}
	}
	
	private void appendLen8_Long(long value) {
		if (mIsBigEndian) {
			appendBigInt(mDataBuf, mDataLen, 8);
			mDataLen += 4;
			
			appendBigLong(mDataBuf, mDataLen, value);
			mDataLen += 8;
		} else {
			appendLittleInt(mDataBuf, mDataLen, 8);
			mDataLen += 4;
			
			appendLittleLong(mDataBuf, mDataLen, value);
			mDataLen += 8;
		}
	}
	
	/**
	 * Writes the array length as a 4-byte int, then the bytes themselves; callers reserve len + 8
	 * to cover the tag written before this.
	 */
	private void appendLenArray(byte[] array) { 
		int len = array.length;

		appendInt(mDataBuf, mDataLen, len);
		mDataLen += 4;
		
		System.arraycopy(array, 0, mDataBuf, mDataLen, len);
		mDataLen += len;
	}
	
	/**
	 * Least significant byte first: 0x01020304 becomes 04 03 02 01.
	 */
	private void appendLittleInt(byte[] array, int offset, int value) {
		array[offset] 		= (byte) value;  
		array[offset + 1] 	= (byte) (value >> 8);  
		array[offset + 2] 	= (byte) (value >> 16); 
		array[offset + 3] 	= (byte) (value >> 24); 
	}
	
	private void appendLittleLong(byte[] array, int offset, long value) {
		array[offset]	 	= (byte)(value);  
		array[offset + 1] 	= (byte)(value >> 8);  
		array[offset + 2] 	= (byte)(value >> 16); 
		array[offset + 3] 	= (byte)(value >> 24); 
		array[offset + 4] 	= (byte)(value >> 32); 
		array[offset + 5] 	= (byte)(value >> 40); 
		array[offset + 6] 	= (byte)(value >> 48);
		array[offset + 7] 	= (byte)(value >> 56);
	}
	
	/**
	 * Keeps the grown capacity and the old bytes; only the write position returns to 0.
	 */
	public void reset() {
		mDataLen = 0;
	}
	
	/**
	 * Grows to old size + request + 128 rather than doubling. Example: size 256, 250 bytes
	 * written, request 20 gives 270 > 256, so the new size is 256 + 20 + 128 = 404 and the 250
	 * bytes are copied over.
	 */
	private void checkSize(int len) {
		if (mDataLen + len > mBufSize) {
			// 扩大.
			mBufSize = mBufSize + len + 128;
			
			byte[] tmp =  new byte[mBufSize];
			System.arraycopy(mDataBuf, 0, tmp, 0, mDataLen);
			mDataBuf = tmp;
		}
	}
	
	public int getLength() {
		return mDataLen;
	}
	
	/**
	 * Always big-endian. Each mask drops the sign bits that promoting a negative byte spreads:
	 * byte 0x80 in the last position adds 0x80, not 0xFFFFFF80.
	 */
	public static int getIntFromByteArray(int offset, byte[] array) {
		int ret = 0;
		ret |= (array[offset] << 24) 		& 0xFF000000;
		ret |= (array[offset + 1] << 16)	& 0x00FF0000;
		ret |= (array[offset + 2] << 8) 	& 0x0000FF00;
		ret |= (array[offset + 3])			& 0x000000FF;
		
		return ret;
	}
	
	/**
	 * Returns null instead of throwing when offset + len runs past the end of the array.
	 */
	public static String getStringFromByteArray(int offset, int len,
			byte[] array) {
		String ret = null;
		if (offset + len > array.length) {
			ret = null;
		} else {
			try {
				ret = new String(array, offset, len, UTF8);
			} catch (UnsupportedEncodingException e) {
			}
		}
			
		return ret;
	}
	
	/**
	 * Widens each byte to long before shifting, so shifts of 32 and more keep their bits; the
	 * masks strip sign extension as in getIntFromByteArray.
	 */
	public static long getLongFromByteArray(int offset, byte[] array) {
		long ret = 0;
		ret |= (((long)array[offset]) << 56) 		& 0xFF00000000000000L;
		ret |= (((long)array[offset + 1]) << 48)	& 0x00FF000000000000L;
		ret |= (((long)array[offset + 2]) << 40) 	& 0x0000FF0000000000L;
		ret |= (((long)array[offset + 3]) << 32)	& 0x000000FF00000000L;
		ret |= (((long)array[offset + 4]) << 24)	& 0x00000000FF000000L;
		ret |= (((long)array[offset + 5]) << 16)	& 0x0000000000FF0000L;
		ret |= (((long)array[offset + 6]) << 8) 	& 0x000000000000FF00L;
		ret |= (((long)array[offset + 7])) 			& 0x00000000000000FFL;
		
		return ret;
	}
}
