/*
 * Converts an 8-byte heartbeat message of command and session ID, each a big-endian int, to and
 * from bytes.
 */
package com.sydetia.p2pdef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class struct_p2p_heartbeat {
	public int 	s_uliCmd; //命令号
	public int 	s_uliID; //会话ID

	public final static int SIZE = (4+4);

	public struct_p2p_heartbeat(int cmd , int id) //构造
	{
		s_uliCmd = cmd;
		s_uliID = id;
	}

	public struct_p2p_heartbeat(byte[] aBuff) {
		// Only the first SIZE bytes are read; a shorter buffer hits end of stream, the exception
		// is printed, and unread fields stay 0.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(aBuff,0,SIZE));
		try {
			this.s_uliCmd = dis.readInt();
			this.s_uliID = dis.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				dis.close();
			} catch (IOException e) {
				// ignore
			}
		}

	}
	
	public byte[] getBytes() {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytesOut);
		try {
			dos.writeInt(s_uliCmd);
			dos.writeInt(s_uliID);
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// null is returned on failure rather than a partial array.
			return null;
		}
		return bytesOut.toByteArray();
	}
}
