/*
 * Byte-level helpers: strlen measures a zero-terminated byte buffer, int2Byte gives the four
 * big-endian bytes of an int, and the Revert methods reverse the byte order of ints and shorts.
 */
package com.Talvatro;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GF {
	/**
	 * Counts bytes before the first zero, or the whole array length if there is none.
	 */
	public static int strlen(byte[] aByteBuff){
		int cnt = 0;
		for( int i = 0; i < aByteBuff.length; ++i){
			if( aByteBuff[i] == 0 ){
				break;
			}
			cnt++;
		}
		return cnt;
	}
	
	public static byte[] int2Byte(int n) {

	    ByteArrayOutputStream bos = new ByteArrayOutputStream();

	    DataOutputStream dos = new DataOutputStream(bos);

	    try {

	        dos.writeInt(n);

	    } catch (IOException e) {

	        // 写入字节流出现错误

	    } finally {

	        try {

	            dos.close();

	        } catch (IOException e) {

	            // 关闭字节流出现错误

	            e.printStackTrace();

	        }

	    }

	    return bos.toByteArray();

	}

	public static int intRevert(int aInt){
		int iRtn = 0;
		for( int idx = 0; idx <= 3; ++idx ){
			// Moves byte idx to position 3-idx, so 0x11223344 becomes 0x44332211.
			iRtn |= (((aInt>>(8*idx)) & 0x000000ff)<<(8*(3-idx)));
		}
		return iRtn;
	}

	public static short shortRevert(short aShort){
		short sRtn = 0;
		for (int idx=0;idx<=1;++idx){
			sRtn |= (((aShort >> (8*idx)) & 0x00ff)<<(8*(1-idx)));
		}
		return sRtn;
	}

	public static int shortRevert(int aShort){
		int sRtn = 0;
		for (int idx=0;idx<=1;++idx){
			// Only the low two bytes are swapped and higher bits dropped: 0x12345678 gives 0x7856.
			sRtn |= (((aShort >> (8*idx)) & 0x00ff)<<(8*(1-idx)));
		}
		return sRtn;
	}

}
