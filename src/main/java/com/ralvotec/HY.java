/*
 * Builds five-byte camera control frames: a 0xA5 start byte, address, one command code, a 0x00 end
 * byte and a check byte. Each start method writes its code into one shared COMMAND and records a
 * tag in iOldCmdNo; Stop reads that tag to send the matching stop code. CheckSum must run after
 * the command method and before GetData, since it is the only place check changes. Speed arguments
 * are ignored, and presets, diagonals and cruise methods return false.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HY extends PTZProtocol {

	/**
	 * Only the motion, lens and scan tags are used, as values stored in iOldCmdNo for Stop to
	 * switch on; frame codes are literals in each method.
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

	private COMMAND cmd;
	/**
	 * Holds the last motion tag; it is -1 until a motion starts and is not cleared by Stop, so
	 * repeated Stop calls send the same stop code.
	 */
	private int iOldCmdNo;

	public HY() {
		cmd = new COMMAND();
		// begin and end are fixed for every frame; addr is 0 until SetAddress runs.
		cmd.begin = (byte) 0xA5;
		cmd.end = 0x00;
		iOldCmdNo = -1;
	}

	@Override
	public byte[] GetData(int[] size) {
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean Up(int nSpeed) {
		cmd.cmd = 0x02;
		iOldCmdNo = TILT_UP;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.cmd = 0x03;
		iOldCmdNo = TILT_DOWN;
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.cmd = 0x04;
		iOldCmdNo = PAN_LEFT;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.cmd = 0x05;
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
		// Each start code maps to its own stop code, e.g. Up 0x02 to 0x22 after TILT_UP; with no
		// recorded motion the default writes 0x25, the same code RightStop sends.
		switch (iOldCmdNo) {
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
		case FOCUS_FAR:
			FocusFarStop();
			break;
		case FOCUS_NEAR:
			FocusNearStop();
			break;
		case IRIS_OPEN:
			IrisOpenStop();
			break;
		case IRIS_CLOSE:
			IrisCloseStop();
			break;
		case ZOOM_IN:
			ZoomWideStop();
			break;
		case ZOOM_OUT:
			ZoomTeleStop();
			break;
		case PAN_AUTO:
			AutoScanStop();
			break;
		default:
			cmd.cmd = 0x25;
			break;
		}
		return true;
	}

	public boolean UpStop() {
		cmd.cmd = 0x22;
		return true;
	}

	public boolean DownStop() {
		cmd.cmd = 0x23;
		return true;
	}

	public boolean LeftStop() {
		cmd.cmd = 0x24;
		return true;
	}

	public boolean RightStop() {
		cmd.cmd = 0x25;
		return true;
	}

	public boolean AutoScanStop() {
		cmd.cmd = 0x2C;
		return true;
	}

	public boolean FocusFarStop() {
		cmd.cmd = 0x29;
		return true;
	}

	public boolean FocusNearStop() {
		cmd.cmd = 0x28;
		return true;
	}

	public boolean ZoomTeleStop() {
		cmd.cmd = 0x26;
		return true;
	}

	public boolean ZoomWideStop() {
		cmd.cmd = 0x27;
		return true;
	}

	public boolean IrisOpenStop() {
		cmd.cmd = 0x2B;
		return true;
	}

	public boolean IrisCloseStop() {
		cmd.cmd = 0x2A;
		return true;
	}

	@Override
	public void CheckSum() {
		// Byte fields are sign-extended, but the cast keeps the low 8 bits: address 1 and Up give
		// -91+0+2+0 = -89, which becomes 0xA7, equal to 0xA5+0x02.
		cmd.check = (byte) ((cmd.begin + cmd.addr + cmd.cmd + cmd.end) % 256);
	}

	@Override
	public boolean SetAddress(int nAddress) {
		// Address 1 is sent as 0x00; address 0 wraps to 0xFF.
		cmd.addr = (byte) (nAddress - 1);
		return true;
	}

	@Override
	public boolean FocusFar() {
		cmd.cmd = 0x09;
		iOldCmdNo = FOCUS_FAR;
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.cmd = 0x08;
		iOldCmdNo = FOCUS_NEAR;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.cmd = 0x0B;
		iOldCmdNo = IRIS_OPEN;
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.cmd = 0x0A;
		iOldCmdNo = IRIS_CLOSE;
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.cmd = 0x06;
		// ZoomTele records ZOOM_OUT and Stop sends ZoomTeleStop for that tag, so the two must
		// change together.
		iOldCmdNo = ZOOM_OUT;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.cmd = 0x07;
		iOldCmdNo = ZOOM_IN;
		return true;
	}

	@Override
	public boolean SetPreSet(int preset) {
		// Preset and cruise methods return false and leave cmd holding the previous command.
		return false;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		return false;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		return false;
	}

	@Override
	public boolean AutoScan() {
		cmd.cmd = 0x0C;
		iOldCmdNo = PAN_AUTO;
		return true;
	}

	/**
	 * Returns true without using buff or touching cmd.
	 */
	@Override
	public boolean CreateCmdPacket(byte[] buff) {

		return true;
	}

	@Override
	public boolean SetCommState() {

		return false;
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
	public boolean StartEditCruisePath(int iPath) {
		return false;
	}

	@Override
	public boolean EndEditCruisePaht(int iPath) {
		return false;
	}

	private class COMMAND {
		byte begin;
		byte addr;
		byte cmd;
		byte end;
		byte check;

		public byte[] getBytes() {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				// Frame order matches declaration order: begin, addr, cmd, end, check; null comes
				// back only if a write throws.
				dos.writeByte(begin);
				dos.writeByte(addr);
				dos.writeByte(cmd);
				dos.writeByte(end);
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
