/*
 * Builds two-byte frames of an address byte and an instruction code, for pan, tilt, diagonal,
 * zoom, iris and auto-scan moves. Each command method overwrites the instruction byte of one
 * shared frame, and GetData serializes the current pair, so the command call must come first.
 * Speed arguments are ignored, and methods that return false leave the frame unchanged.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Lilin_1016 extends PTZProtocol {
	/**
	 * Shared frame. The constructor's address 0x80 equals what SetAddress(1) produces, and its
	 * instruction 0 is the same code Up writes.
	 */
	private COMMAND cmd = new COMMAND();
	private class COMMAND
	{
		byte addr;
		byte instruction;
		/**
		 * Emits addr then instruction (two bytes), or returns null if the stream write throws.
		 */
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(addr);
				dos.writeByte(instruction);
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return	bytesOut.toByteArray();
		}
	}
	public Lilin_1016(){
		cmd.addr = (byte)0x80;
		cmd.instruction = 0;
	}
	@Override
	public byte[] GetData(int[] size) {
		// Serializes twice. size needs at least one element and receives 2.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean SetCommState() {
		return false;
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return true;
	}

	@Override
	public boolean SetAddress(int nAddress) {
		// Address n maps to n + 127, keeping the low 8 bits: 1 gives 0x80, 2 gives 0x81, and 129
		// wraps to 0x00.
		cmd.addr = (byte)((nAddress + 128)-1);
		return true;
	}

	@Override
	public boolean Up(int nSpeed) {
		cmd.instruction = 0;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.instruction = 1;
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.instruction = 2;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.instruction = 3;
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		cmd.instruction = 21;
		return true;
	}

	@Override
	public boolean LeftDown(int nSpeed) {
		cmd.instruction = 35;
		return true;
	}

	@Override
	public boolean RightUp(int nSpeed) {
		cmd.instruction = 26;
		return true;
	}

	@Override
	public boolean RightDown(int nSpeed) {
		cmd.instruction = 58;
		return true;
	}

	@Override
	public boolean Stop() {
		// One stop code, 14, is written whatever the last motion was. CheckSum has no body in this
		// class, so the call leaves the frame as it is.
		cmd.instruction = 14;
		CheckSum();
		return true;
	}

	@Override
	public boolean FocusFar() {
		// Focus has no code in this protocol, so the frame keeps the previous instruction.
		return false;
	}

	@Override
	public boolean FocusNear() {
		return false;
	}

	@Override
	public boolean IrisOpen() {
		cmd.instruction = 6;
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.instruction = 7;
		return true;
	}

	@Override
	public boolean ZoomTele() {
		// Zoom tele writes 5 and wide writes 4, next to iris open 6 and iris close 7.
		cmd.instruction = 5;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.instruction = 4;
		return true;
	}

	@Override
	public boolean SetPreSet(int preset) {
		// The preset and cruise methods below return false without touching the frame.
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
	public void CheckSum() {
	}

	@Override
	public boolean AutoScan() {
		// Auto scan uses code 15. Stop's code 14 overwrites it like any other motion.
		cmd.instruction = 15;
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

}
