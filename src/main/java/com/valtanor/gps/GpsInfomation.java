/*
 * Holds one location report as public string fields and turns it into a byte packet. The packet is
 * a 0xE0 marker, the total length as two big-endian bytes, two zero bytes, then the fields joined
 * by semicolons in the platform default charset. toString joins all fifteen fields and
 * toStringNoGps joins only the first five, and each toBytes variant frames its own string the same
 * way. Each toBytes call overwrites the length field with the size of the packet it built.
 */
package com.valtanor.gps;

import android.util.Log;

public class GpsInfomation {
		public static final String TAG = "GpsInfomation";
		public byte[] messageHead = {(byte) 0xE0};
		public short length = 0;
		public short identification = 0;
		public String fromId = "";
		public String fromUtype = "";
		public String loctype = "";
		public String RESULT = "";
		public String MSSTATUS = "";
		public String LOCALTIME = "";
		public String LATTITUDETYPE = "";
		public String LATTITUDE = "";
		public String LONGITUDETYPE = "";
		public String LONGITUDE = "";
		public String VELOCITY = "";
		public String DIRECTION = "";
		public String RADIUS = "";
		public String AREACODE = "";
		public String STATUS = "";
		
		public String toString()
		{
			return fromId + ";" 
					+fromUtype + ";"
					+loctype + ";"
					+RESULT + ";"
					+MSSTATUS + ";"
					+LOCALTIME + ";"
					+LATTITUDETYPE + ";"
					+LATTITUDE + ";"
					+LONGITUDETYPE + ";"
					+LONGITUDE + ";"
					+VELOCITY + ";"
					+DIRECTION + ";"
					+RADIUS + ";"
					+AREACODE + ";"
					+STATUS;
		}
		
		public byte[] toBytes()
		{
			// The length covers the 5-byte header plus the encoded text, so a 20-byte string gives
			// 25; the cast to short caps what fits at 32767.
			length = (short) (toString().getBytes().length + 5);
			Log.d(TAG, " length = " + (int)length);			
			Log.d(TAG, " "+toString());
			byte[] dataBytes = new byte[length];
			dataBytes[0]=(byte) 0xE0;
			byte[] lenth =shortToByteArray(length);
			dataBytes[1] = lenth[0];
			dataBytes[2] = lenth[1];
			dataBytes[3]= 0;
			dataBytes[4]= 0;
			// The string is encoded again with the same default charset, so length-5 matches the
			// byte count taken above.
			System.arraycopy(toString().getBytes(),0,dataBytes,5,length-5);
			return dataBytes;
		}
		
		public String toStringNoGps()
		{
			return fromId + ";" 
					+fromUtype + ";"
					+loctype + ";"
					+RESULT + ";"
					+MSSTATUS;
		}
		
		public byte[] toBytesNoGps()
		{
			// Same framing as toBytes, but the payload holds only the five fields of
			// toStringNoGps.
			length = (short) (toStringNoGps().getBytes().length + 5);
			Log.d(TAG, " length = " + (int)length);			
			Log.d(TAG, " "+toStringNoGps());
			byte[] dataBytes = new byte[length];
			dataBytes[0]=(byte) 0xE0;
			byte[] lenth =shortToByteArray(length);
			dataBytes[1] = lenth[0];
			dataBytes[2] = lenth[1];
			dataBytes[3]= 0;
			dataBytes[4]= 0;
			System.arraycopy(toStringNoGps().getBytes(),0,dataBytes,5,length-5);
			return dataBytes;
		}
		
		/**
		 * Big-endian, high byte first: 0x01020304 becomes {0x01, 0x02, 0x03, 0x04}.
		 */
		public byte[] intToByteArray(int i) {
			byte[] result = new byte[4];
	        result[0] = (byte)((i >> 24) & 0xFF);
	        result[1] = (byte)((i >> 16) & 0xFF);
	        result[2] = (byte)((i >> 8) & 0xFF);
	        result[3] = (byte)(i & 0xFF);
	        return result;
		}
		
		/**
		 * Big-endian, so 25 (0x0019) becomes {0x00, 0x19}, the order written into bytes 1 and 2 of
		 * the packet.
		 */
		public byte[] shortToByteArray(short i) {
			byte[] result = new byte[2];
	        result[0] = (byte)((i >> 8) & 0xFF);
	        result[1] = (byte)(i & 0xFF);
	        return result;
		}

}
