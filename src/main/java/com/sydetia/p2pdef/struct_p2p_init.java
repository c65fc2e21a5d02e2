/*
 * Serialises a 20-byte message: a big-endian command int followed by a fixed 16-byte field.
 */
package com.sydetia.p2pdef;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class struct_p2p_init {
	
	public int 	s_uliCmd; //命令号
	public byte[] s_strI2c; // 16 //I2C
	
	public static final int SIZE =  4+P2pDef.P2P_I2C_SIZE;
	
	public struct_p2p_init(int cmd, String i2c) {
		this.s_strI2c = new byte[P2pDef.P2P_I2C_SIZE];
		s_uliCmd = cmd;
		// The string's bytes in the default charset are copied to the front and the rest stay
		// zero; i2c must encode to at most 16 bytes or arraycopy throws.
		System.arraycopy(i2c.getBytes(), 0, this.s_strI2c, 0, i2c.getBytes().length);
	}
	
	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytesOut);
		dos.writeInt(s_uliCmd);
		dos.write(s_strI2c, 0, s_strI2c.length);
		dos.close();
		return bytesOut.toByteArray();
	}
}
