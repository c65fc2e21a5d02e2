/*
 * Builds eight-byte pan-tilt-zoom control frames for one camera address by keeping a single
 * mutable COMMAND that each control call overwrites. A call sets the instruction word and speed
 * bytes, and the motion, lens and Stop calls then call CheckSum so the check byte matches those
 * fields. GetData serializes the current frame, so a caller makes one control call and reads
 * GetData before the next one. Fields a call does not touch, such as a speed byte, keep the value
 * an earlier call left.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TcPelco_p extends PTZProtocol {

	/**
	 * The one frame shared by every call; its field values persist from one call to the next.
	 */
	private COMMAND cmd = new COMMAND();

	/**
	 * Starts at address 1 with a zero instruction and zero speeds, so a GetData before any control
	 * call returns this idle frame.
	 */
	public TcPelco_p()
	{
		cmd.sync = (byte) 0xA0;
		cmd.addr = 0x01;
		cmd.instruction.num = 0;
		cmd.instruction.code = 0;
		cmd.h_speed = 0;
		cmd.v_speed = 0;
		cmd.tail = (byte) 0xaf;
	}
	@Override
	public byte[] GetData(int[] size) {
		// getBytes builds a fresh array each time, and the frame is always 8 bytes: sync, address,
		// two instruction bytes, two speeds, tail, check.
		size[0] = cmd.getBytes().length;

		return cmd.getBytes();
	}

	@Override
	public boolean Up(int nSpeed) {
		// Worked example with address 1, speed 0x20 and h_speed still 0: num's low byte is 0x00
		// and its high byte 0x08, so check = 0x01^0x00^0x08^0x00^0x20 = 0x29. Only v_speed is set,
		// so h_speed keeps its earlier value and still enters the checksum.
		cmd.instruction.num = 0x800;
		cmd.instruction.code=0x08;
		cmd.v_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.instruction.num=0;
		cmd.instruction.num=0x1000;
		cmd.instruction.code=0x10;
		cmd.v_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.instruction.num=0;
		cmd.instruction.num=0x400;
		cmd.instruction.code=0x04;
		cmd.h_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.instruction.num=0;
		cmd.instruction.num=0x200;
		cmd.instruction.code=0x02;
		cmd.h_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		cmd.instruction.num=0;
		// Diagonals set both speed bytes to the same value, and the instruction is the OR of the
		// two single-axis codes: left 0x04 | up 0x08 = 0x0C.
		cmd.instruction.num = 0xC00;
		cmd.instruction.code=0x0C;
		cmd.h_speed=(byte) nSpeed;
		cmd.v_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean LeftDown(int nSpeed) {
		cmd.instruction.num=0;
		cmd.instruction.num = 0x1400;
		cmd.instruction.code=0x14;
		cmd.h_speed=(byte) nSpeed;
		cmd.v_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean RightUp(int nSpeed) {
		cmd.instruction.num=0;
		cmd.instruction.num = 0xA00;
		cmd.instruction.code=0xa;
		cmd.h_speed=(byte) nSpeed;
		cmd.v_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean RightDown(int nSpeed) {
		cmd.instruction.num=0;
		cmd.instruction.num = 0x1200;
		cmd.instruction.code=0x12;
		cmd.h_speed=(byte) nSpeed;
		cmd.v_speed=(byte) nSpeed;
		CheckSum();
		return true;
	}

	@Override
	public boolean Stop() {
		// Zeroes the instruction but keeps both speed bytes, so the check works out to
		// addr^h_speed^v_speed.
		cmd.instruction.num=0;
		cmd.instruction.code=0x00;
		CheckSum();
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.instruction.num=0;
		cmd.instruction.num = 0x2000;
		cmd.instruction.code=0x20;
		CheckSum();
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.instruction.num=0;
		cmd.instruction.num = 0x4000;
		cmd.instruction.code=0x40;
		CheckSum();
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.instruction.num=0;
		// The set bit is in the high byte of code and the low byte of num, the reverse of the pan,
		// tilt and zoom calls, so the wire carries 0x02 then 0x00.
		cmd.instruction.num = 0x0002;
		cmd.instruction.code=0x0200;
		CheckSum();
		return true;
	}

	@Override
	public boolean FocusFar() {
		cmd.instruction.num=0;
		cmd.instruction.num = 0x0001;
		cmd.instruction.code=0x0100;
		CheckSum();
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.instruction.num=0;
		cmd.instruction.num = 0x0004;
		cmd.instruction.code = 0x0400;
		CheckSum();
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.instruction.num=0;
		cmd.instruction.num = 0x0008;
		cmd.instruction.code=0x0800;
		CheckSum();
		return true;
	}

	/**
	 * Every operand is widened to int with sign extension, but XOR is bitwise, so the low eight
	 * bits equal the XOR of the raw bytes and the final mask and cast keep only those.
	 */
	@Override
	public void CheckSum() {
		// XOR of the address, both instruction bytes and both speed bytes
		cmd.check=(byte) ((cmd.addr^(cmd.instruction.num&0xff)^(cmd.instruction.num>>8)^cmd.h_speed^cmd.v_speed)&0xff);
	}

	@Override
	public boolean SetPreSet(int preset) {
		// The preset number goes in v_speed, masked to seven bits, so 130 becomes 2; h_speed is
		// cleared.
		cmd.instruction.num=0x0300;
		cmd.instruction.code=0x03;
		cmd.h_speed=0;
		cmd.v_speed=(byte) (preset&0x7f);
		return true;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		cmd.instruction.num=0x0500;
		cmd.instruction.code=0x05;
		cmd.h_speed=0;
		cmd.v_speed=(byte) (preset&0x7f);
		return true;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		cmd.instruction.num=0x0700;
		cmd.instruction.code=0x07;
		cmd.h_speed=0;
		cmd.v_speed=(byte) (preset&0x7f);
		return true;
	}

	@Override
	public boolean AutoScan() {
		cmd.instruction.num=0;
		cmd.instruction.num=0x0020;
		cmd.instruction.code=0x2000;
		cmd.h_speed=0;
		cmd.v_speed=0;
		return true;
	}

	@Override
	public boolean SetAddress(int nAddress) {
		// Only the low eight bits are kept, so 257 becomes address 1.
		cmd.addr = (byte) nAddress;
		return true;
	}

	/**
	 * The field order here is not the wire order; getBytes alone fixes the layout: sync, addr,
	 * instruction code, h_speed, v_speed, tail, check.
	 */
	private class COMMAND{
		byte sync;
		byte addr;
		public Instruction instruction = new Instruction();
		byte tail;
		byte check;
		byte h_speed;
		byte v_speed;

		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);

			try
			{
				dos.writeByte(sync&0xff);
				dos.writeByte(addr&0xff);
				// writeShort emits the high byte first, so code 0x0008 goes out as 0x00, 0x08.
				dos.writeShort(instruction.code);
				dos.writeByte(h_speed&0xff);
				dos.writeByte(v_speed&0xff);
				dos.writeByte(tail&0xff);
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

	// code is what goes on the wire; num holds the same bytes swapped and feeds the checksum
	private class Instruction{
		short code;
		short num;

	}
	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		// Each call from here to the end returns false and leaves the frame untouched, so callers
		// can tell from the result that the operation has no encoding in this protocol.
		return false;
	}
	@Override
	public boolean SetStickTime(int iTime,int preset) {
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
	public boolean AddCruise(int preset, int iPath, int iSpeed,int iStickTime) {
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
