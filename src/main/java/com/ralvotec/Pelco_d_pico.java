/*
 * Builds 7-byte pan-tilt-zoom packets that start with the sync byte 0xFF and end with a modulo-256
 * sum. Lens and movement operations write an instruction pair and speed bytes into one shared
 * COMMAND and recompute the sum. GetData then serializes that object. Preset and cruise operations
 * return false and leave the command as it was, so GetData still yields the previous packet. Speed
 * bytes persist across operations until a later move overwrites them.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Pelco_d_pico extends PTZProtocol {

	private COMMAND cmd;

	/**
	 * sync is fixed at 0xFF and never changed afterward. It is left out of the check sum; only the
	 * fields after it are added.
	 */
	public Pelco_d_pico() {
		super();
		cmd = new COMMAND();
		cmd.sync = (byte) 0xff;
		cmd.addr = 1;

		cmd.instruction.num = 0;
		cmd.instruction.code = 0;

		cmd.h_speed = 0;
		cmd.v_speed = 0;
	}

	@Override
	public boolean SetCommState() {

		return false;
	}

	@Override
	public void CheckSum() {
		// Adds the address, the low and high bytes of num and both speeds, then keeps the low
		// byte. Signed bytes can make the sum and the % 256 result negative, yet the cast still
		// yields the right low 8 bits. Example: address 1 with FocusFar gives num & 0xff = 0 and
		// num >> 8 = -128, so 1 + 0 - 128 = -127, stored as 0x81.
		cmd.check = (byte) ((cmd.addr + (cmd.instruction.num & 0xff)
				+ (cmd.instruction.num >> 8) + cmd.h_speed + cmd.v_speed) % 256);
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {

		return false;
	}

	@Override
	public byte[] GetData(int[] size) {
		// Returns 7 bytes, and size[0] receives that length.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean SetAddress(int nAddress) {
		cmd.addr = (byte) nAddress;
		return true;
	}

	@Override
	public boolean FocusFar() {

		// The cast is needed because 0x8000 exceeds the short range, so it is stored as -32768.
		// With address 1 and zero speeds, the packet becomes FF 01 00 80 00 00 81.
		cmd.instruction.num = (short) 0x8000;
		cmd.instruction.code = 0x80;
		CheckSum();
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.instruction.num = 1;
		cmd.instruction.code = 0x100;
		CheckSum();
		return true;
	}

	@Override
	public boolean IrisOpen() {

		cmd.instruction.num = 2;
		cmd.instruction.code = 0x200;
		CheckSum();
		return true;
	}

	@Override
	public boolean IrisClose() {

		cmd.instruction.num = 4;
		cmd.instruction.code = 0x400;
		CheckSum();
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.instruction.num = 0x2000;
		cmd.instruction.code = 0x20;

		CheckSum();

		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.instruction.num = 0x4000;
		cmd.instruction.code = 0x40;
		CheckSum();
		return true;
	}

	@Override
	public boolean Up(int nSpeed) {

		cmd.instruction.num = 0x800;
		cmd.instruction.code = 0x8;
		// A speed above 127 becomes negative here; for example, 200 becomes -56. It still adds the
		// correct low byte to the sum.
		cmd.v_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.instruction.num = 0x1000;
		cmd.instruction.code = 0x10;
		cmd.v_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.instruction.num = 0x400;
		cmd.instruction.code = 0x4;
		cmd.h_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.instruction.num = 0x200;
		cmd.instruction.code = 0x2;
		cmd.h_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		// Diagonal codes are the OR of the single-direction codes (left 0x4 | up 0x8 = 0xC), with
		// nSpeed applied to both axes.
		cmd.instruction.num = 0xC00;
		cmd.instruction.code = 0xC;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean LeftDown(int nSpeed) {
		cmd.instruction.num = 0x1400;
		cmd.instruction.code = 0x14;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean RightUp(int nSpeed) {
		cmd.instruction.num = 0xa00;
		cmd.instruction.code = 0xa;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean RightDown(int nSpeed) {
		cmd.instruction.num = 0x1200;
		cmd.instruction.code = 0x12;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Stop() {
		// Only the instruction is zeroed. After LeftUp(0x20) with address 1, Stop gives a check of
		// 1 + 0x20 + 0x20 = 0x41 and the packet FF 01 00 00 20 20 41.
		cmd.instruction.num = 0;
		cmd.instruction.code = 0;
		CheckSum();
		return true;
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {

		return false;
	}

	/**
	 * Returns false without touching the command.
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
	public boolean AutoScan() {
		cmd.instruction.num = 0x10;
		cmd.instruction.code = 0x1000;
		cmd.h_speed = 0;
		cmd.v_speed = 0;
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

	/**
	 * There is no end byte, so this frame is one byte shorter than the 0xA0 to 0xAF frame.
	 */
	private class COMMAND {
		byte sync;
		byte addr;
		public class_instruction instruction = new class_instruction();
		byte h_speed;
		byte v_speed;
		byte check;

		/**
		 * Writes sync, addr, code high byte, code low byte, h_speed, v_speed and check. On
		 * IOException it prints the trace and returns null.
		 */
		public byte[] getBytes() {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(sync);
				dos.writeByte(addr);
				dos.writeShort(instruction.code);
				dos.writeByte(h_speed);
				dos.writeByte(v_speed);
				dos.writeByte(check);
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			return bytesOut.toByteArray();
		}

	}

	private class class_instruction {
		/**
		 * num feeds only CheckSum, while code is what getBytes writes.
		 */
		short num;
		short code;
	}

}
