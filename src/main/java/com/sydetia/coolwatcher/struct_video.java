/*
 * Parses one received video fragment: a 12-byte big-endian header holding the magic value, image
 * number, fragment count and fragment index, followed by the payload, which is copied out.
 */
package com.sydetia.coolwatcher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class struct_video {
	
	public static final int HEADSIZE = 12;
	
	
	public int s_uliMagic ; //  4 帧头幻数
	public int s_uliSN ;			//	4 帧所属图像序号
	public int s_usiFgAll ;		//	2 帧所属包数(分片)
	public int s_usiFgSN ;		//	2 帧所属包数(分片)流水ID号
	
	public byte[] s_strData;
	
	public struct_video(byte[] buff){

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buff));
		try { 			
			s_uliMagic = dis.readInt();
			s_uliSN = dis.readInt();
			s_usiFgAll = dis.readUnsignedShort();
			s_usiFgSN = dis.readUnsignedShort();
			// A buffer shorter than HEADSIZE makes a header read throw EOFException, which is
			// caught, leaving s_strData null; exactly HEADSIZE bytes gives an empty payload.
			s_strData = new byte[buff.length - HEADSIZE];
			System.arraycopy(buff, HEADSIZE, s_strData, 0, buff.length - HEADSIZE);
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try { dis.close(); } catch (IOException e) {}
		}	
	}
	
	
}
