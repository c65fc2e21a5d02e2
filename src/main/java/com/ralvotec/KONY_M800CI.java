/*
 * Builds four-byte pan-tilt-zoom frames for a camera protocol that puts the address first,
 * followed by a fixed byte, one instruction code and an additive checksum. Command methods set the
 * instruction and record a motion tag. Stop uses that tag to send either the scan-stop code or a
 * general stop code. CheckSum must run after the instruction changes and before GetData, because
 * the stored check byte is sent as is.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KONY_M800CI extends PTZProtocol {

	/**
	 * Wire order: address, start byte 0x77, instruction, checksum.
	 */
	private class COMMAND {

		byte addr;
		byte begin;
		byte instruction;
		byte check;

		public byte[] getBytes() {

			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(addr);
				dos.writeByte(begin);
				dos.writeByte(instruction);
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
	 * An int field defaults to 0, which matches no tag, so Stop before any motion sends the
	 * general stop code.
	 */
	private int iOldCmdNo;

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

	public KONY_M800CI() {
		cmd.begin = 0x77;
		cmd.instruction = 0;
	}

	@Override
	public byte[] GetData(int[] size) {
		// Sends the stored check byte without recomputing it; size[0] receives 4.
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
		// Direction codes run 0x31 up, 0x32 down, 0x33 left, 0x34 right, one instruction byte per
		// call.
		cmd.instruction = 0x31;
		iOldCmdNo = TILT_UP;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.instruction = 0x32;
		iOldCmdNo = TILT_DOWN;
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.instruction = 0x33;
		iOldCmdNo = PAN_LEFT;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.instruction = 0x34;
		iOldCmdNo = PAN_RIGHT;
		return true;
	}

	@Override
	public boolean AutoScan() {
		// Auto scan has its own stop code, 0x47, so the tag PAN_AUTO is recorded for Stop.
		cmd.instruction = 0x46;
		iOldCmdNo = PAN_AUTO;
		return true;
	}

	public boolean AutoScanStop() {
		cmd.instruction = 0x47;
		return true;
	}

	public boolean FocusFarStop() {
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
		// Only auto scan needs a dedicated stop; every other recorded tag falls through to the
		// general stop.
		switch (iOldCmdNo) {
		case PAN_AUTO:
			AutoScanStop();
			break;
		default:
			// 0x80 is -128 as a byte; the cast is needed because the literal is out of byte range.
			cmd.instruction = (byte) 0x80;
		}
		return true;
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {
		return false;
	}

	@Override
	public boolean FocusFar() {
		// Lens codes are 0x35 iris open, 0x36 iris close, 0x37 zoom tele, 0x38 zoom wide, 0x39
		// focus far and 0x41 focus near.
		cmd.instruction = 0x39;
		iOldCmdNo = FOCUS_FAR;
		return true;
	}

	@Override
	public boolean FocusNear() {

		cmd.instruction = 0x41;
		iOldCmdNo = FOCUS_NEAR;
		return true;
	}

	@Override
	public boolean ZoomTele() {

		cmd.instruction = 0x37;
		iOldCmdNo = ZOOM_OUT;
		return true;
	}

	@Override
	public boolean ZoomWide() {

		cmd.instruction = 0x38;
		iOldCmdNo = ZOOM_IN;
		return true;
	}

	@Override
	public boolean IrisOpen() {

		cmd.instruction = 0x35;
		iOldCmdNo = IRIS_OPEN;
		return true;
	}

	/**
	 * The per-motion stop helpers return false and leave the frame unchanged; Stop does not call
	 * them.
	 */
	public boolean IrisOpenStop() {
		return false;

	}

	@Override
	public boolean IrisClose() {
		cmd.instruction = 0x36;
		iOldCmdNo = IRIS_CLOSE;
		return true;
	}

	public boolean IrisCloseStop() {
		return false;
	}

	public boolean UpStop() {
		return false;
	}

	public boolean DownStop() {
		return false;
	}

	public boolean LeftStop() {
		return false;
	}

	public boolean RightStop() {
		return false;
	}

	/**
	 * Preset and cruise operations have no instruction here, so each returns false and leaves the
	 * frame unchanged.
	 */
	@Override
	public boolean SetPreSet(int preset) {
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
	public boolean CreateCmdPacket(byte[] buff) {
		return true;
	}

	@Override
	public boolean SetCommState() {
		return false;
	}

	public boolean FocusNearStop() {
		return false;
	}

	public boolean ZoomTeleStop() {
		return false;
	}

	public boolean ZoomWideStop() {
		return false;
	}

	@Override
	public void CheckSum() {
		// Example: address 1 with Up gives 1 + 0x77 + 0x31 = 0xA9. With the stop code, 1 + 119 -
		// 128 = -8, which casts to 0xF8, the same as the unsigned sum.
		cmd.check = (byte) ((cmd.addr + cmd.begin + cmd.instruction) % 0x100);
	}

}
