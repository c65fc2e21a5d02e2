/*
 * Encodes pan-tilt-zoom commands into six-byte frames (sync, address, three data bytes, check)
 * held in one shared COMMAND. Move, lens, scan and Stop calls fill all three data bytes and select
 * the full length, while preset, dwell and cruise calls fill only data1 and data2 and select the
 * short length. No command method computes the checksum, so a caller runs the command, then
 * CheckSum, then GetData. CheckSum reads iCmdLen to decide whether the sum goes into data3 or into
 * the check byte.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Yaan_v1 extends PTZProtocol {

	private COMMAND cmd = new COMMAND();
	/**
	 * Preset, dwell and cruise calls switch to ADVC_CMD_LEN, and the move, lens and stop calls
	 * switch back to BASE_CMD_LEN.
	 */
	final int BASE_CMD_LEN = 6;
	/**
	 * getBytes still writes six bytes when this length is selected; the length only changes where
	 * CheckSum puts the sum.
	 */
	final int ADVC_CMD_LEN = 5;
	private int iCmdLen = BASE_CMD_LEN;

	/**
	 * Starts with sync 0x02, address 1 and zero data in full-length mode.
	 */
	public Yaan_v1()
	{
		cmd.sync=0x2;
		cmd.addr=0x01;
		cmd.data1=0x0;
		cmd.data2=0x0;
		cmd.data3=0x0;
		iCmdLen = BASE_CMD_LEN;
	}
	@Override
	public byte[] GetData(int[] size) {
		// size[0] is always 6, whatever iCmdLen holds.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}
	@Override
	public boolean AutoScan() {
		cmd.data1=0x0F;
		cmd.data2 = (byte) 0x3;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public void CheckSum() {
		// short commands carry the sum in data3, full-length ones in the trailing check byte
		if(iCmdLen==ADVC_CMD_LEN)
		{
		// Example, SetPreSet(3) at address 1: 2+1+5+3 = 11, so data3 = 0x0B. The bytes add as
		// signed ints, so preset 200 gives 2+1+5-56 = -48; %256 keeps -48, and &0xff turns it into
		// 208, the unsigned sum.
		cmd.data3=(byte) ((cmd.sync+cmd.addr+cmd.data1+cmd.data2)%256&0xff);
		}else if(iCmdLen==BASE_CMD_LEN)
		{
			 // Example, Up at address 1: 2+1+1+4+0 = 8, so check is 0x08.
			 cmd.check=(byte) ((cmd.sync+cmd.addr+cmd.data1+cmd.data2+cmd.data3)%256&0xff);
		}
	}
	@Override
	public boolean ClearPreSet(int preset) {
		// GotoPreSet writes the same data1 and data2, so for the same preset the two calls give
		// the same data bytes.
		cmd.data1=0x02;
		cmd.data2=(byte) preset;
		// data3 is not cleared here because CheckSum overwrites it with the sum in short mode.
		iCmdLen = ADVC_CMD_LEN;
		return true;
	}
	@Override
	public boolean Down(int nSpeed) {
		cmd.data1=0x01;
		cmd.data2 = 0x08;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean FocusFar() {
		cmd.data1=0x01;
		cmd.data2 = 0x40;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean FocusNear() {
		cmd.data1=0x01;
		cmd.data2 = (byte) 0x80;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean GotoPreSet(int preset) {
		cmd.data1=0x02;
		cmd.data2 = (byte) preset;
		iCmdLen = ADVC_CMD_LEN;
		return true;
	}
	@Override
	public boolean IrisClose() {
		cmd.data1=0x04;
		cmd.data2 = (byte) 0x0;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean IrisOpen() {
		cmd.data1=0x02;
		cmd.data2 = (byte) 0x0;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean Left(int nSpeed) {
		cmd.data1=0x01;
		cmd.data2 = 0x02;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean LeftDown(int nSpeed) {
		return false;
	}
	@Override
	public boolean LeftUp(int nSpeed) {
		return false;
	}
	@Override
	public boolean Right(int nSpeed) {
		cmd.data1=0x01;
		cmd.data2 = (byte) 0x1;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean RightDown(int nSpeed) {
		return false;
	}
	@Override
	public boolean RightUp(int nSpeed) {
		return false;
	}
	@Override
	public boolean SetAddress(int nAddress) {
		cmd.addr = (byte) nAddress;
		return true;
	}
	@Override
	public boolean SetPreSet(int preset) {
		cmd.data1 = 0x5;
		cmd.data2 = (byte) preset;
		iCmdLen = ADVC_CMD_LEN;
		return true;
	}
	@Override
	public boolean Stop() {
		// Uses the same data1 as the move, zoom and focus calls, with data2 and data3 zeroed.
		cmd.data1 = 0x01;
		cmd.data2 = (byte) 0x0;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean Up(int nSpeed) {
	
		cmd.data1=0x01;
		cmd.data2 = 0x04;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean ZoomTele() {
		cmd.data1=0x01;
		cmd.data2 = 0x20;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	@Override
	public boolean ZoomWide() {
		cmd.data1=0x01;
		cmd.data2 = 0x10;
		cmd.data3 = (byte) 0x0;
		iCmdLen = BASE_CMD_LEN;
		return true;
	}
	/**
	 * getBytes writes all six fields in declaration order, regardless of iCmdLen.
	 */
	private class COMMAND{
		byte sync;
		byte addr;
		byte data1;
		byte data2;
		byte data3;
		byte check;
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);

			try
			{
				dos.writeByte(sync&0xff);
				dos.writeByte(addr&0xff);
				dos.writeByte(data1&0xff);
				dos.writeByte(data2&0xff);
				dos.writeByte(data3&0xff);
				dos.writeByte(check&0xff);

				dos.close();
			} catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}

			return bytesOut.toByteArray();
		}
	}
	@Override
	public boolean SetStickTime(int iTime,int preset) {
		// dwell time is clamped to 3..255
		int iStickTime = iTime;
		
		// Example: 1 becomes 3, 300 becomes 255 and 100 stays 100. The preset argument is not
		// used.
		if(iTime<0x03)
		{
			iStickTime = 0x03;
		}
		if(iTime>0xff)
		{
			iStickTime = 0xff;
			
		}
		cmd.data1=0x0b;
		cmd.data2 = (byte) iStickTime;
		iCmdLen = ADVC_CMD_LEN;
		return true;
	}
	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return false;
	}
	@Override
	public boolean RunCruise(int iPath) {
		// Only a path of 0 or below is accepted; any positive path returns false and leaves the
		// frame untouched.
		if(iPath>0)
		{
			return false;
		}
		cmd.data1=0x03;
		cmd.data2 = 0x00;
		iCmdLen = ADVC_CMD_LEN;
		return true;
	}
	@Override
	public boolean ClearCruise(int iPath) {
		// iPath is not used; the frame is always data1 0x08 with data2 0x00.
		cmd.data1=0x08;
		cmd.data2 = 0x00;
		iCmdLen = ADVC_CMD_LEN;
		return true;
	}
	@Override
	public boolean AddCruise(int preset, int iPath, int iSpeed,int iStickTime) {
		// Only the preset goes into the frame; the path, speed and dwell arguments are not used.
		cmd.data1=0x06;
		cmd.data2 = (byte) preset;
		iCmdLen = ADVC_CMD_LEN;
		return true;
	}
	@Override
	public boolean StartEditCruisePath(int iPath) {
		// Returns false without touching the frame, as do the calls below it.
		return false;
	}
	@Override
	public boolean EndEditCruisePaht(int iPath) {
		return false;
	}
	@Override
	public boolean StopCruise(int iPath) {
		return false;
	}
	@Override
	public boolean SetCommState() {
		return false;
	}

}
