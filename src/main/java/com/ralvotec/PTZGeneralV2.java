/*
 * Builds a 29-byte control frame: sync byte 0xa5, address, an eleven-byte dome block, an
 * eleven-byte camera block, four function bytes and a checksum byte. The dome and camera blocks
 * are nested helper objects whose fields no method here assigns, so they go out as zeros. Every
 * supported command writes all four function bytes of the one shared frame, so Stop, preset and
 * cruise calls differ only in those four bytes. GetData serializes whatever the last call set.
 * Moves, lens commands and auto scan return false and change nothing.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PTZGeneralV2 extends PTZProtocol {
	final int CMD_TYPE_DOME = 0x0;
	final int CMD_TYPE_CAMERA = 0x1;
	final int CMD_TYPE_FUNCTION = 0x2;
	final int BASE_CMD_LEN = 6;
	final int ADVC_CMD_LEN = 5;

	/**
	 * Single frame reused across calls. A command's bytes persist until another command overwrites
	 * them.
	 */
	private COMMAND cmd = new COMMAND();
	private class COMMAND
	{
		byte sync;
		byte addr;
		public class_data data = new class_data();
		byte checksum;

		/**
		 * Wire order is set here, not by field declaration. The dome type byte is written twice
		 * and reserved precedes Up, giving offsets sync 0, address 1, dome 2 to 12, camera 13 to
		 * 23, function 24 to 27 and checksum 28.
		 */
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(sync);
				dos.writeByte(addr);
				/***************    dome      *********************/
				dos.writeByte(data.dome.cmd_type);
				dos.writeByte(data.dome.cmd_type);
				dos.writeByte(data.dome.reserved);
				dos.writeByte(data.dome.Up);
				dos.writeByte(data.dome.Down);
				dos.writeByte(data.dome.Left);
				dos.writeByte(data.dome.Right);
				dos.writeByte(data.dome.speed_h);
				dos.writeByte(data.dome.speed_v);
				dos.writeByte(data.dome.version);
				dos.writeByte(data.dome.reserved_PRI);

				/***************************************************/

				/***************    camera      *********************/
				dos.writeByte(data.camera.cmd_type);
				dos.writeByte(data.camera.IrisClose);
				dos.writeByte(data.camera.IrisOpen);
				dos.writeByte(data.camera.FocusNear);
				dos.writeByte(data.camera.FocusFar);
				dos.writeByte(data.camera.ZoomWide);
				dos.writeByte(data.camera.ZoomTele);
				dos.writeByte(data.camera.speed_focus);
				dos.writeByte(data.camera.speed_zoom);
				dos.writeByte(data.camera.version);
				dos.writeByte(data.camera.reserved_PRI);

				/***************************************************/

				/***************    function      *********************/

				dos.writeByte(data.function.byte3);

				dos.writeByte(data.function.byte4);
				dos.writeByte(data.function.byte5);
				dos.writeByte(data.function.byte6);
				/***************************************************/
				dos.writeByte(checksum);
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return	bytesOut.toByteArray();
		}
	} 
	private class DOME
	{
		byte cmd_type;
		byte Up;
		byte Down;
		byte Left;
		byte Right;
		byte speed_h;
		byte speed_v;
		byte reserved;
		byte version;
		byte reserved_PRI;
	} 
	private class CAMERA
	{
		byte cmd_type;
		byte IrisClose;
		byte IrisOpen;
		byte FocusNear;
		byte FocusFar;
		byte ZoomWide;
		byte ZoomTele;
		byte speed_focus;
		byte speed_zoom;
		byte version;
		byte reserved_PRI;

	} 

	/**
	 * byte3 carries 0x81 to 0x84 depending on the command. The other three bytes carry path,
	 * preset or constants as each method sets them.
	 */
	private class FUNCTION
	{
		byte byte3;
		byte byte4;
		byte byte5;
		byte byte6;
	} 
	private class class_data
	{
		public DOME dome;
		public CAMERA camera;
		public FUNCTION function;
		/**
		 * Allocating the three blocks here keeps getBytes from reaching a null block.
		 */
		public class_data()
		{
			dome = new DOME();
			camera = new CAMERA();
			function = new FUNCTION();

		}
	} 

	public PTZGeneralV2()
	{
		// The address is 1 until SetAddress is called. The checksum stays 0, since nothing here
		// recomputes it.
		cmd.sync = (byte)0xa5;
		cmd.addr = 1;
		cmd.data.function.byte3 = 0;
		cmd.data.function.byte4 = 0;
		cmd.data.function.byte5 = 0;
		cmd.data.function.byte6 = 0;
		cmd.checksum = 0;
	}


	@Override
	public byte[] GetData(int[] size) {
		// Serializes twice. size needs at least one element and receives 29.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean SetCommState() {
		return false;
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return false;
	}

	@Override
	public boolean SetAddress(int nAddress) {
		// Only the low 8 bits of the address are kept, so 256 becomes 0.
		cmd.addr = (byte)nAddress;
		return true;
	}

	@Override
	public boolean Up(int nSpeed) {
		// Motion and lens methods return false and leave the frame unchanged, so a GetData after
		// them resends the last function bytes.
		return false;
	}

	@Override
	public boolean Down(int nSpeed) {
		return false;
	}

	@Override
	public boolean Left(int nSpeed) {
		return false;
	}

	@Override
	public boolean Right(int nSpeed) {
		return false;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		return false;
	}

	@Override
	public boolean LeftDown(int nSpeed) {
		return false;
	}

	@Override
	public boolean RightUp(int nSpeed) {
		return false;
	}

	@Override
	public boolean RightDown(int nSpeed) {
		return false;
	}

	@Override
	public boolean Stop() {
		// These bytes equal what GotoPreSet(90) writes, since 0x5a is 90 and both use byte3 0x83
		// with byte4 0.
		cmd.data.function.byte3 = (byte)0x83;
		cmd.data.function.byte4 = 0;
		cmd.data.function.byte5 = 0x5a;
		cmd.data.function.byte6 = 0;
		return true;
	}

	@Override
	public boolean FocusFar() {
		return false;
	}

	@Override
	public boolean FocusNear() {
		return false;
	}

	@Override
	public boolean IrisOpen() {
		return false;
	}

	@Override
	public boolean IrisClose() {
		return false;
	}

	@Override
	public boolean ZoomTele() {
		return false;
	}

	@Override
	public boolean ZoomWide() {
		return false;
	}

	@Override
	public boolean SetPreSet(int preset) {
		cmd.data.function.byte3 = (byte)0x81;
		cmd.data.function.byte4 = 0x0;
		// preset is cut to 8 bits, so 300 is sent as 44.
		cmd.data.function.byte5 = (byte)preset;
		cmd.data.function.byte6 = 0x0;
		return true;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		// Reports success but writes nothing, so GetData afterwards still sends the previous
		// command.
		return true;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		cmd.data.function.byte3 = (byte)0x83;
		cmd.data.function.byte4 = 0x0;
		cmd.data.function.byte5 = (byte)preset;
		cmd.data.function.byte6 = 0x0;
		return true;
	}

	@Override
	public void CheckSum() {

	}

	@Override
	public boolean AutoScan() {
		return false;
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {
		return false;
	}

	@Override
	public boolean RunCruise(int iPath) {
		// Shares byte3 0x83 with GotoPreSet but puts the path in byte4 and 0x63 in byte5.
		// RunCruise(2) gives 83 02 63 00.
		cmd.data.function.byte3 = (byte)0x83;
		cmd.data.function.byte4 = (byte)iPath;
		cmd.data.function.byte5 = 0x63;
		cmd.data.function.byte6 = 0x0;
		return true;
	}

	@Override
	public boolean ClearCruise(int iPath) {
		// ClearCruise(1) gives the function bytes 82 01 FF 00.
		cmd.data.function.byte3 = (byte)0x82;
		cmd.data.function.byte4 = (byte)iPath;
		cmd.data.function.byte5 = (byte)0xff;
		cmd.data.function.byte6 = 0x0;
		
		return true;
	}

	/**
	 * This two-argument overload is not a PTZProtocol method. A call to the four-argument
	 * AddCruise reaches the override below, which returns false.
	 */
	public boolean AddCruise(int preset, int iPath) {
		cmd.data.function.byte3 = (byte)0x84;
		cmd.data.function.byte4 = (byte)iPath;
		cmd.data.function.byte5 = (byte)preset;
		cmd.data.function.byte6 = 0x0;
		return true;
	}

	@Override
	public boolean StartEditCruisePath(int iPath) {
		return false;
	}

	@Override
	public boolean EndEditCruisePaht(int iPath) {
		return false;
	}

	@Override
	public boolean AddCruise(int preset, int iPath, int iSpeed, int iStickTime) {
		return false;
	}

	@Override
	public boolean StopCruise(int iPath) {
		return false;
	}

}
