/*
 * Encodes pan-tilt-zoom commands as three-byte frames: an address plus two data bytes, held in one
 * shared COMMAND. Each motion or lens call writes its start code and records which motion it was
 * in iOldCmdNo. Stop reads that record to choose the matching stop code, because each motion has
 * its own stop value. GetData serializes whatever the last call wrote. Speed arguments are not
 * encoded and no check byte is added.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class YX_V1200 extends PTZProtocol {

	/**
	 * These numbers serve only as tags stored in iOldCmdNo; none is written to the frame, which
	 * carries just the data bytes each method sets.
	 */
	final int SET_PRESET = 0x8;
	final int CLE_PRESET = 0x9;
	final int GOTO_PRESET = 0x27;
	final int ADD_CRUISE = 0x28;
	final int CLN_CRUISE = 0x29;
	final int SET_STICKTIME = 0x2A;
	final int AUTO_CRUISE = 0x2B;
	final int STOPCRUISE = 0x32;
	final int CLE_CRUISE_PATH = 0x2C;
	final int START_EDIT_CRUISE_PATH = 0x2D;
	final int END_EDIT_CRUISE_PATH = 0x2E;
	final int LIGHT_PWRON = 0x2;
	final int WIPER_PWRON = 0x3;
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
	
	private COMMAND cmd = new COMMAND();

	/**
	 * -1 matches no case, so a Stop before any motion call takes the default branch and writes
	 * 0xC0 0x00.
	 */
	private int iOldCmdNo = -1;

	/**
	 * The address stays at byte default 0 until SetAddress is called.
	 */
	public YX_V1200() {

	}

	@Override
	public byte[] GetData(int[] size) {
		// size[0] is 3: address, data1, data2.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean SetAddress(int nAddress) {
		cmd.addr = (byte) nAddress;
		return true;
	}

	@Override
	public boolean Up(int nSpeed) {
		// nSpeed is not encoded, so any speed yields the same two bytes.
		cmd.data1 = (byte) 0xC0;
		cmd.data2 = 0x70;
		iOldCmdNo = TILT_UP;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {

		cmd.data1 = (byte) 0xC0;
		cmd.data2 = (byte) 0xf0;
		iOldCmdNo = TILT_DOWN;

		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.data1 = (byte) 0xC0;
		cmd.data2 = 0x07;
		iOldCmdNo = PAN_LEFT;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {

		cmd.data1 = (byte) 0xC0;
		cmd.data2 = 0x0F;
		iOldCmdNo = PAN_RIGHT;
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		// Diagonal moves return false and leave both the frame and iOldCmdNo unchanged.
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
		// the protocol has a separate stop code for each motion, so stop the last one started
		switch (iOldCmdNo) {
		// ZoomWide tags itself ZOOM_IN and ZoomTele tags itself ZOOM_OUT, so each case calls the
		// stop for the method that set that tag. iOldCmdNo is not cleared afterwards, so a second
		// Stop sends the same stop code again.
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
		case STOPPTZ:
		// STOPPTZ and any unmatched tag write the same bytes as UpStop.
		default:
			cmd.data1 = (byte) 0xc0;
			cmd.data2 = 0x0;
			break;
		}

		// Returns true whichever branch ran; the helpers' results are discarded.
		return true;
	}

	/**
	 * These stop helpers only set the data bytes and never touch iOldCmdNo, so calling one
	 * directly does not change what Stop later picks.
	 */
	public boolean AutoScanStop() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x0f;
		return true;
	}

	/**
	 * Each pan or tilt stop value is its start value with the direction bits cleared: tilt clears
	 * 0x70 (0x70 to 0x00, 0xF0 to 0x80) and pan clears 0x07 (0x07 to 0x00, 0x0F to 0x08).
	 */
	public boolean UpStop() {
		cmd.data1 = (byte) 0xc0;
		cmd.data2 = 0x0;
		return true;
	}

	public boolean DownStop() {
		cmd.data1 = (byte) 0xc0;
		cmd.data2 = (byte) 0x80;
		return true;
	}

	public boolean LeftStop() {
		cmd.data1 = (byte) 0xc0;
		cmd.data2 = 0x00;
		return true;
	}

	public boolean RightStop() {
		cmd.data1 = (byte) 0xc0;
		cmd.data2 = 0x08;
		return true;
	}

	/**
	 * Both focus directions share one stop code, as do both zoom and both iris directions, so for
	 * lens motions only the kind of motion matters.
	 */
	public boolean FocusNearStop() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x20;
		return true;
	}

	public boolean FocusFarStop() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x20;
		return true;
	}

	public boolean ZoomTeleStop() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x1f;
		return true;
	}

	public boolean ZoomWideStop() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x1f;
		return true;
	}

	public boolean IrisOpenStop() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x1e;
		return true;
	}

	public boolean IrisCloseStop() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x1e;
		return true;
	}

	@Override
	public boolean AutoScan() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x0e;
		iOldCmdNo = PAN_AUTO;
		return true;
	}

	@Override
	public boolean FocusFar() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x14;
		iOldCmdNo = FOCUS_FAR;
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x15;
		iOldCmdNo = FOCUS_NEAR;
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x12;
		iOldCmdNo = ZOOM_OUT;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x13;
		iOldCmdNo = ZOOM_IN;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x10;
		iOldCmdNo = IRIS_OPEN;
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.data1 = (byte) 0x80;
		cmd.data2 = 0x11;
		iOldCmdNo = IRIS_CLOSE;
		return true;
	}

	/**
	 * Left empty because the three-byte frame has no check byte.
	 */
	@Override
	public void CheckSum() {

	}

	@Override
	public boolean SetPreSet(int preset) {
		// preset is cast to a byte, so 300 becomes 44; keeping it in range is the caller's job.
		cmd.data1 = (byte) 0xa0;
		cmd.data2 = (byte) preset;
		return true;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		return false;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		cmd.data1 = (byte) 0x97;
		cmd.data2 = (byte) preset;

		return true;
	}

	/**
	 * getBytes writes exactly addr, data1, data2 in that order.
	 */
	private class COMMAND {
		byte addr;
		byte data1;
		byte data2;

		public byte[] getBytes() {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);

			try {
				dos.writeByte(addr & 0xff);
				dos.writeByte(data1 & 0xff);
				dos.writeByte(data2 & 0xff);
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return bytesOut.toByteArray();
		}
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {
		return false;
	}

	/**
	 * Returns true without reading buff or touching the frame.
	 */
	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return true;
	}

	/**
	 * Each of the calls below returns false and leaves the frame as it was.
	 */
	@Override
	public boolean RunCruise(int iPath) {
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
	public boolean StartEditCruisePath(int iPath) {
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
