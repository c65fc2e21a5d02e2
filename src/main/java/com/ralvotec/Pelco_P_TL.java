/*
 * Builds 8-byte pan-tilt-zoom packets framed by the bytes 0xA0 and 0xAF and closed by an XOR check
 * byte. Each supported operation writes an instruction pair, plus speed bytes for moves, into one
 * shared COMMAND object. Most of them then recompute the check. GetData serializes that object, so
 * the packet it returns reflects the last operation called. Speed bytes set by a move stay in
 * place for later commands until another move overwrites them.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Pelco_P_TL extends PTZProtocol {
	/**
	 * Single command reused by every operation; each call overwrites some of its fields rather
	 * than starting fresh.
	 */
	private COMMAND cmd;

	/**
	 * Starts with address 1 and a zero instruction and speeds. check stays 0 until the first
	 * CheckSum, so GetData before any operation yields A0 01 00 00 00 00 AF 00.
	 */
	public Pelco_P_TL() {
		super();
		cmd = new COMMAND();

		cmd.a0h = (byte) 0xa0;

		cmd.addr = 1;

		cmd.instruction.num = 0;
		cmd.instruction.code = 0;

		cmd.h_speed = 0;
		cmd.v_speed = 0;

		cmd.afh = (byte) 0xaf;
	}

	@Override
	public boolean SetCommState() {

		return false;
	}

	@Override
	public void CheckSum() {
		cmd.check = (byte) (cmd.a0h ^ cmd.addr ^ cmd.instruction.num & 0xff
				^ cmd.instruction.num >> 8 ^ cmd.h_speed ^ cmd.v_speed ^ cmd.afh);
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return false;
	}

	@Override
	public byte[] GetData(int[] size) {
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean SetAddress(int nAddress) {
		// Address 257 is stored as 1, because only the low byte survives the cast.
		cmd.addr = (byte) nAddress;
		return true;
	}

	@Override
	public boolean FocusFar() {
		// With address 1 and zero speeds, the packet becomes A0 01 01 00 00 00 AF 0F; code 0x100
		// is written high byte first.
		cmd.instruction.num = 1;
		cmd.instruction.code = 0x100;
		CheckSum();
		return true;

	}

	@Override
	public boolean FocusNear() {
		cmd.instruction.num = 2;
		cmd.instruction.code = 0x200;
		CheckSum();
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.instruction.num = 4;
		cmd.instruction.code = 0x400;
		CheckSum();
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.instruction.num = 8;
		cmd.instruction.code = 0x800;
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
		// Only v_speed changes here. h_speed keeps whatever an earlier horizontal move set, and it
		// still enters the check byte.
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
		// Diagonal codes are the OR of the single-direction codes (left 0x4 | up 0x8 = 0xc, left
		// 0x4 | down 0x10 = 0x14), and nSpeed is applied to both axes.
		cmd.instruction.num = 0xc00;
		cmd.instruction.code = 0xc;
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
		// Zeroes only the instruction. Speed bytes from the last move remain in the packet and in
		// the check.
		cmd.instruction.num = 0;
		cmd.instruction.code = 0;
		CheckSum();
		return true;
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {

		return false;
	}

	@Override
	public boolean SetPreSet(int preset) {
		cmd.instruction.num = 0x300;
		cmd.instruction.code = 0x03;
		cmd.h_speed = 0;
		// The preset number is masked to 0 to 127 and carried in the v_speed byte, with h_speed
		// cleared; for example, preset 130 is sent as 2.
		cmd.v_speed = (byte) (preset & 0x7f);

		return true;
	}

	@Override
	public boolean ClearPreSet(int preset) {

		cmd.instruction.num = 0x500;
		cmd.instruction.code = 0x05;

		cmd.h_speed = 0;
		cmd.v_speed = (byte) (preset & 0x7f);

		return true;
	}

	@Override
	public boolean GotoPreSet(int preset) {

		cmd.instruction.num = 0x700;
		cmd.instruction.code = 0x07;
		cmd.h_speed = 0;
		cmd.v_speed = (byte) (preset & 0x7f);

		return true;
	}

	@Override
	public boolean AutoScan() {
		cmd.instruction.num = 0x20;
		cmd.instruction.code = 0x2000;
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
	 * Field order matches the wire order in getBytes, except that instruction contributes only its
	 * code.
	 */
	private class COMMAND {
		byte a0h;
		byte addr;
		public class_instruction instruction = new class_instruction();
		byte h_speed;
		byte v_speed;
		byte afh;
		byte check;

		/**
		 * DataOutputStream writes the short high byte first, giving 0xA0, addr, code high, code
		 * low, h_speed, v_speed, 0xAF, check. On IOException it prints the trace and returns null.
		 */
		public byte[] getBytes() {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(a0h);
				dos.writeByte(addr);
				dos.writeShort(instruction.code);
				dos.writeByte(h_speed);
				dos.writeByte(v_speed);
				dos.writeByte(afh);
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
		 * num feeds only CheckSum, while code is the 16-bit value written into the packet.
		 */
		short num;
		short code;

	}

}
