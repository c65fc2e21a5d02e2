/*
 * Converts a 12-byte message of command, IPv4 address and port to and from big-endian bytes; the
 * address can be printed with P2pDef.int2String4Ipv4.
 */
package com.sydetia.p2pdef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class struct_p2p_hole {
	public int	s_uliCmd; //命令号
	public int 	s_uliIpv4; //IPV4地址
	public int 	s_usiPort; //端口

	public static final int SIZE =  4+4+2+2;//sizeof(struct_p2p_hole);	

	public struct_p2p_hole(int cmd, int ip, int pt) {
		this.s_uliCmd = cmd;
		this.s_uliIpv4 = ip;
		this.s_usiPort = pt;
	}
	
	public struct_p2p_hole(byte[] aBuff) {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(aBuff,0,SIZE));
		try {
			this.s_uliCmd = dis.readInt();
			this.s_uliIpv4 = dis.readInt();
			// The port is read unsigned, so it lands in 0..65535; the 2 trailing bytes are never
			// read, and a short buffer leaves fields at 0 with no report.
			this.s_usiPort = dis.readUnsignedShort();
		} catch (IOException e) {
			
		}finally{
			try {
				dis.close();
			} catch (IOException e) {
				// ignore
			}
		}

	}

	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytesOut);
		dos.writeInt(s_uliCmd);
		dos.writeInt(s_uliIpv4);
		dos.writeShort(s_usiPort);
		// Two zero bytes pad the message to SIZE.
		dos.writeShort(0);
		dos.close();
		return bytesOut.toByteArray();
	}
	
}
