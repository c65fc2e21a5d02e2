/*
 * Builds six-byte control frames for a pan-tilt-zoom camera: a 0x02 start byte, the address, three
 * data bytes and a check byte. Every command method rewrites the data bytes of one shared COMMAND,
 * so the object holds only the latest command. The check byte changes only in CheckSum, which has
 * to run after the command method and before GetData. Motion methods record a tag in iOldCmdNo
 * that Stop uses to pick its stop frame, and speed arguments are not read.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DRAGON extends PTZProtocol
{
	/**
	 * No constant here is written into a frame; those that are referenced only tag iOldCmdNo, and
	 * because they are constant final fields they can serve as case labels in Stop.
	 */
	final int SET_PRESET=0x08;
	final int CLE_PRESET=0x09;
	final int GOTO_PRESET=0x27;
	
	final int ADD_CRUISE=0x28;
	final int CLN_CRUISE=0x29;
	final int SET_STICKTIME=0x2A;
	final int AUTO_CRUISE=0x2B;
	final int STOPCRUISE=0x32;	
	final int CLE_CRUISE_PATH=0x2C;
	final int START_EDIT_CRUISE_PATH=0x2D;
	final int END_EDIT_CRUISE_PATH=0x2E;
	
	final int LIGHT_PWRON=0x02;
	final int WIPER_PWRON=0x03;
	final int FAN_PWRON=0x04;
	final int HEATER_PWRON=0x05;
	final int AUX_PWRON=0x06;
	
	final int ZOOM_IN=0x0B;
	final int ZOOM_OUT=0x0C;
	final int FOCUS_NEAR=0x0D;
	final int FOCUS_FAR=0x0E;
	final int IRIS_OPEN=0x0F;
	final int IRIS_CLOSE=0x10;

	final int TILT_UP=0x15;
	final int TILT_DOWN=0x16;
	final int PAN_LEFT=0x17;
	final int PAN_RIGHT=0x18;
	final int PAN_AUTO=0x1D;
	final int STOPPTZ=0x1E;
	
	private COMMAND cmd;
	/**
	 * Holds -1 until a motion starts; Stop never clears it, so repeated Stop calls pick the same
	 * branch.
	 */
	private int iOldCmdNo;
	public DRAGON() {
		cmd = new COMMAND();
		cmd.begin = 0x02;
		iOldCmdNo=-1;
	}
	
	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return false;
	}
	@Override
	public boolean SetCommState() {
		return false;
	}

	@Override
	public byte[] GetData(int[] size) {
		// size needs at least one element and receives 6; each getBytes call builds a new array.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	
	
	
	@Override
	public boolean SetAddress(int nAddress) {
		// No 1 is subtracted here, unlike HD600 and HY; the value keeps only its low 8 bits, so
		// 257 becomes 0x01.
		cmd.addr=(byte)nAddress;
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
	public boolean Up(int nSpeed) {
		 // Motions set data1 to 0x01 and one single bit in data2: right 0x01, left 0x02, up 0x04,
		 // down 0x08, tele 0x10, wide 0x20, far 0x40, near 0x80. The stop variants clear data2 to
		 // 0x00. nSpeed is not used.
		 cmd.data1=0x01;
		 cmd.data2=0x04;
		 cmd.data3=0x00;
		 iOldCmdNo=TILT_UP;
		 return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		 cmd.data1=0x01;
		 cmd.data2=0x08;
		 cmd.data3=0x00;
		 iOldCmdNo=TILT_DOWN;
		 return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		 cmd.data1=0x01;
		 cmd.data2=0x02;
		 cmd.data3=0x00;
		 iOldCmdNo=PAN_LEFT;
		 return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		 cmd.data1=0x01;
		 cmd.data2=0x01;
		 cmd.data3=0x00;
		 iOldCmdNo=PAN_RIGHT;
		 return true;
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
	public boolean FocusFar() {
		 cmd.data1=0x01;
		 cmd.data2=0x40;
		 cmd.data3=0x00;
		 iOldCmdNo=FOCUS_FAR;
		return true;
	}

	@Override
	public boolean FocusNear() {
		 cmd.data1=0x01;
		 cmd.data2=(byte)0x80;
		 cmd.data3=0x00;
		 iOldCmdNo=FOCUS_NEAR;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		 // iOldCmdNo is left as it was, so a later Stop follows the motion recorded before this
		 // call.
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x01;
		return true;
	}
	
	@Override
	public boolean IrisClose() {
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x02;
		 return true;
	}

	@Override
	public boolean ZoomTele() {
		 cmd.data1=0x01;
		 cmd.data2=0x10;
		 cmd.data3=0x00;
		 // ZoomTele records ZOOM_OUT and Stop maps that tag to ZoomTeleStop, so the pair must
		 // change together.
		 iOldCmdNo=ZOOM_OUT;
		 return true;
	}

	@Override
	public boolean ZoomWide() {
		 cmd.data1=0x01;
		 cmd.data2=0x20;
		 cmd.data3=0x00;
		 iOldCmdNo=ZOOM_IN;
		 return true;
	}
	
	@Override
	public boolean Stop() {
		// All branches but PAN_AUTO write data1 0x01 with data2 and data3 zero; AutoScanStop
		// writes all three as zero.
		switch(iOldCmdNo){
		case TILT_UP:UpStop();break;
		case TILT_DOWN:DownStop();break;
		case PAN_LEFT:LeftStop();break;
		case PAN_RIGHT:RightStop();break;
		case FOCUS_FAR:FocusFarStop();break;
		case FOCUS_NEAR:FocusNearStop();break;
		case IRIS_OPEN:IrisOpenStop();break;
		case IRIS_CLOSE:IrisCloseStop();break;
		case ZOOM_IN:ZoomWideStop();break;
		case ZOOM_OUT:ZoomTeleStop();break;
		case PAN_AUTO:AutoScanStop();break;
		default:
			cmd.data1=0x01;
			 cmd.data2=0x00;
			 cmd.data3=0x00;
		 break;
		}
		return true;
	}
	public boolean UpStop(){
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}
	public boolean DownStop(){
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}
	public boolean LeftStop(){
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}
	public boolean RightStop(){
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}
	public boolean FocusFarStop() {
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}

	public boolean FocusNearStop() {
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}
	public boolean ZoomTeleStop() {
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}

	public boolean ZoomWideStop() {
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}

	public boolean IrisOpenStop() {
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}

	public boolean IrisCloseStop() {
		 cmd.data1=0x01;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}
	@Override
	public boolean AutoScan() {
		 // These are the same three zero data bytes that AutoScanStop writes, so starting and
		 // stopping the scan give identical frames.
		 cmd.data1=0x00;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		 iOldCmdNo=PAN_AUTO;
		return true;
	}

	public boolean AutoScanStop() {
		 cmd.data1=0x00;
		 cmd.data2=0x00;
		 cmd.data3=0x00;
		return true;
	}

	

	@Override
	public boolean SetPreSet(int preset) {
		 cmd.data1=0x05;
		 cmd.data2=(byte)preset;
		 // data3 keeps the low 8 bits of the first four bytes, e.g. address 1, preset 3:
		 // 0x02+0x01+0x05+0x03 = 0x0B; CheckSum then counts it again.
		 cmd.data3=(byte)(cmd.begin+cmd.addr+cmd.data1+cmd.data2);
		return true;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		return true;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		 cmd.data1=0x02;
		 cmd.data2=(byte)preset;
		 cmd.data3=(byte)(cmd.begin+cmd.addr+cmd.data1+cmd.data2);
		return true;
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {
		return false;
	}
	@Override
	public boolean RunCruise(int iPath) {
		return false;
	}

	@Override
	public boolean StopCruise(int iPath) {
		return false;
	}

	@Override
	public boolean ClearCruise(int iPath) {
		return false;
	}

	@Override
	public boolean AddCruise(int preset, int iPath, int iSpeed, int iStickTime) {
		return false;
	}
	@Override
	public void CheckSum() {

		// Fields are signed, so the sum can be negative, but the cast keeps the low 8 bits:
		// FocusNear at address 1 gives 2+1+1-128+0 = -124, i.e. 0x84, equal to
		// 0x02+0x01+0x01+0x80.
		cmd.check = (byte) ((cmd.begin + cmd.addr + cmd.data1 + cmd.data2 + cmd.data3) % 256);
	}
	private class COMMAND {
		byte begin;
		byte addr;
		byte data1;
		byte data2;
		byte data3;
		byte check;
		public byte[] getBytes() {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				// Bytes are written in field order; null is returned only if a write throws.
				dos.writeByte(begin);
				dos.writeByte(addr);
				dos.writeByte(data1);
				dos.writeByte(data2);
				dos.writeByte(data3);
				dos.writeByte(check);
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return bytesOut.toByteArray();

		}
	}
}
