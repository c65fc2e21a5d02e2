/*
 * Serialises a 40-byte message: command and session ID as big-endian ints followed by a fixed
 * 32-byte random field.
 */
package com.sydetia.p2pdef;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class struct_p2p_session {
	public int 	s_uliCmd; //命令号
	public int 	s_uliID; //会话ID
	public byte[] s_strRandom; // 32//随机码
	
	public final static int SIZE = 4 + 4 + P2pDef.P2P_RANDOM_SIZE;

	public struct_p2p_session(int cmd, int id, String random) {
		this.s_strRandom = new byte[P2pDef.P2P_RANDOM_SIZE];
		s_uliCmd = cmd;
		s_uliID = id;
		// random is copied in the default charset and zero-padded; more than 32 encoded bytes
		// makes arraycopy throw.
		System.arraycopy(random.getBytes(), 0, this.s_strRandom, 0, random.getBytes().length);
	}

	public byte[] getBytes() {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytesOut);
		try {
			dos.writeInt(s_uliCmd);
			dos.writeInt(s_uliID);
			dos.write(s_strRandom, 0, s_strRandom.length);
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Returns null instead of a partial array if writing fails.
			return null;
		}finally{
			try {
				dos.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return bytesOut.toByteArray();
	}
}
