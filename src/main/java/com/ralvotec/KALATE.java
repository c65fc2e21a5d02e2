/*
 * Builds six-byte pan-tilt-zoom control frames for another camera protocol, whose last byte is a
 * checksum. Command methods write three data bytes into one shared COMMAND and record a tag for
 * the motion they started in iOldCmdNo. Stop reads that tag to choose the matching stop bytes.
 * Callers must set the data bytes, then call CheckSum, then call GetData, because GetData
 * serializes the stored check byte without recomputing it.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KALATE extends PTZProtocol {

	/**
	 * Wire order: start byte, address, three data bytes, checksum.
	 */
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
	};

	private COMMAND cmd = new COMMAND();
	/**
	 * Tag of the last motion started. It begins at -1, which matches no case in Stop, so Stop
	 * sends the default stop frame. Stop helpers never reset it, so calling Stop twice repeats the
	 * same stop.
	 */
	private int iOldCmdNo = -1;

	/**
	 * These values serve as tags stored in iOldCmdNo, and several of them are also ORed into data1
	 * as command codes.
	 */
	final int SET_PRESET = 0x08;
	final int CLE_PRESET = 0x09;

	final int GOTO_PRESET = 0x27;

	final int ADD_CRUISE = 0x28;
	final int CLN_CRUISE = 0x29;

	final int SET_STICKTIME = 0x2A;
	final int AUTO_CRUISE = 0x2B;

	final int STOPCRUISE = 0x32;

	final int CLE_CRUISE_PATH = 0x2C;
	final int START_EDIT_CRUISE_PATH = 0x2D;
	final int END_EDIT_CRUISE_PATH = 0x2E;

	final int LIGHT_PWRON = 0x02;
	final int WIPER_PWRON = 0x03;
	final int FAN_PWRON = 0x04;
	final int HEATER_PWRON = 0x05;
	final int AUX_PWRON = 0x06;

	final int ZOOM_IN = 0x0B;
	final int ZOOM_OUT = 0x0C;
	final int FOCUS_NEAR = 0x0D;
	final int FOCUS_FAR = 0x0E;
	final int IRIS_OPEN = 0x0F;
	final int IRIS_CLOSE = 0x10;

	final int TILT_UP = 0x15;
	final int TILT_DOWN = 0x16;
	final int PAN_LEFT = 0x17;
	final int PAN_RIGHT = 0x18;
	final int PAN_AUTO = 0x1D;
	final int STOPPTZ = 0x1E;

	/**
	 * Start byte 0xA0 is fixed; the address and data bytes stay 0 until set.
	 */
	public KALATE() {
		cmd.begin = (byte) 0xA0;
	}

	@Override
	public byte[] GetData(int[] size) {
		// Serializes the stored check byte as it stands, so CheckSum must run after the data bytes
		// change; size[0] receives 6.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean SetAddress(int nAddress) {
		// Keeps the low 8 bits of the address, so 257 becomes 1.
		cmd.addr = (byte) nAddress;
		return true;
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return false;
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {
		return false;
	}

	@Override
	public boolean Up(int nSpeed) {
		// data1 = 4 selects tilt, and data2 gives the direction: 0x00 here, 0x80 in Down.
		cmd.data1 = 0x00;
		cmd.data1 |= 4;
		cmd.data2 = 0x00;
		cmd.data3 = 0x00;
		iOldCmdNo = TILT_UP;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.data1 = 0x00;
		cmd.data1 |= 4;
		cmd.data2 = (byte) 0x80;
		cmd.data3 = 0x00;
		iOldCmdNo = TILT_DOWN;
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		// data1 = 3 selects pan; data2 0x80 turns left and 0x00 turns right.
		cmd.data1 = 0x00;
		cmd.data1 |= 3;
		cmd.data2 = (byte) 0x80;
		cmd.data3 = 0x00;
		iOldCmdNo = PAN_LEFT;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.data1 = 0x00;
		cmd.data1 |= 3;
		cmd.data2 = 0x00;
		cmd.data3 = 0x00;
		iOldCmdNo = PAN_RIGHT;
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
	public boolean Stop() {
		// Each recorded tag maps to its own stop helper. The iris stop helpers leave the frame
		// unchanged, so after an iris tag GetData sends the previous bytes again.
		switch (iOldCmdNo) {
		case ZOOM_IN:
			ZoomWideStop();
			break;
		case ZOOM_OUT:
			ZoomTeleStop();
			break;
		case FOCUS_NEAR:
			FocusNearStop();
			break;
		case FOCUS_FAR:
			FocusFarStop();
			break;
		case IRIS_OPEN:
			IrisOpenStop();
			break;
		case IRIS_CLOSE:
			IrisCloseStop();
			break;
		case TILT_UP:
			UpStop();
			break;
		case TILT_DOWN:
			DownStop();
			break;
		case PAN_LEFT:
			LeftStop();
			break;
		case PAN_RIGHT:
			RightStop();
			break;
		case PAN_AUTO:
			AutoScanStop();
			break;
		default:
			// -1 is sent as 0xFF, the same stop frame the tilt, pan and scan stop helpers write.
			cmd.data1 = -1;
			cmd.data2 = 0;
			cmd.data3 = 0;
		}
		return true;
	}

	public boolean AutoScanStop() {
		cmd.data1 = -1;
		cmd.data2 = 0;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean SetCommState() {
		return false;
	}

	@Override
	public boolean SetPreSet(int preset) {
		// data1 = 5 and the preset number's low byte go into data2. iOldCmdNo is left unchanged,
		// so a later Stop repeats the stop for the motion before it.
		cmd.data1 = 0;
		cmd.data1 |= 5;
		cmd.data2 = (byte) preset;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		// Writes STOPPTZ (0x1E) into data1 and zero into data2; the preset number does not reach
		// the frame.
		cmd.data1 = 0;
		cmd.data1 |= STOPPTZ;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		// data1 = 6 with the preset number in data2; preset 300 would go out as 0x2C.
		cmd.data1 = 0;
		cmd.data1 |= 6;
		cmd.data2 = (byte) preset;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean RunCruise(int iPath) {
		return false;
	}

	@Override
	public boolean ClearCruise(int iPath) {
		return false;

	}

	@Override
	public boolean StopCruise(int iPath) {
		return false;

	}

	@Override
	public boolean AddCruise(int preset, int iPath, int iSpeed, int iStickTime) {
		return false;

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
	public boolean AutoScan() {
		// data1 = 0x1D with data2 = 0x05, and PAN_AUTO is recorded so Stop routes to AutoScanStop.
		cmd.data1 = 0;
		cmd.data1 |= PAN_AUTO;
		cmd.data2 = 0x05;
		cmd.data3 = 0;
		iOldCmdNo = PAN_AUTO;
		return true;
	}

	@Override
	public boolean FocusFar() {
		// data1 gets 0x0B, the value of ZOOM_IN, while the tag recorded is FOCUS_FAR, so Stop
		// routes to FocusFarStop.
		cmd.data1 = 0;
		cmd.data1 |= ZOOM_IN;
		cmd.data2 = 0;
		cmd.data3 = 0;
		iOldCmdNo = FOCUS_FAR;
		return true;
	}

	public boolean FocusFarStop() {
		// This focus stop and the zoom stop helpers all write data1 = 0x0D.
		cmd.data1 = 0;
		cmd.data1 |= FOCUS_NEAR;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.data1 = 0;
		cmd.data1 |= ZOOM_OUT;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		iOldCmdNo = FOCUS_NEAR;
		return true;
	}

	public boolean FocusNearStop() {
		cmd.data1 = 0;
		cmd.data1 |= FOCUS_NEAR;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean ZoomTele() {

		// data1 = 9, and the tag ZOOM_OUT makes Stop call ZoomTeleStop.
		cmd.data1 = 0;
		cmd.data1 |= 9;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		iOldCmdNo = ZOOM_OUT;
		return true;
	}

	public boolean ZoomTeleStop() {
		cmd.data1 = 0;
		cmd.data1 |= FOCUS_NEAR;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		// data1 = 7, and the tag ZOOM_IN makes Stop call ZoomWideStop.
		cmd.data1 = 0;
		cmd.data1 |= 7;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		iOldCmdNo = ZOOM_IN;
		return true;
	}

	public boolean ZoomWideStop() {
		cmd.data1 = 0;
		cmd.data1 |= FOCUS_NEAR;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		// Leaves the frame and the tag unchanged, so GetData sends the previous command.
		return true;

	}

	public boolean IrisOpenStop() {
		return false;

	}

	@Override
	public boolean IrisClose() {
		return true;

	}

	public boolean IrisCloseStop() {
		return false;
	}

	public boolean UpStop() {
		// The tilt and pan stop helpers share the 0xFF stop frame used by the default case of
		// Stop.
		cmd.data1 = -1;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	public boolean DownStop() {
		cmd.data1 = -1;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	public boolean LeftStop() {
		cmd.data1 = -1;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	public boolean RightStop() {
		cmd.data1 = -1;
		cmd.data2 = 0x00;
		cmd.data3 = 0;
		return true;
	}

	@Override
	public void CheckSum() {
		// Sums the signed bytes; the byte cast keeps the low 8 bits. Example: start 0xA0 (-96),
		// address 1, Up (4, 0, 0) gives -91, sent as 0xA5, the same as 0xA0+1+4.
		cmd.check = (byte) ((cmd.begin + cmd.addr + cmd.data1 + cmd.data2 + cmd.data3) % 0x100);
	}

}
