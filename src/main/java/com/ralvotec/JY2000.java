/*
 * Builds five-byte pan-tilt-zoom control frames for one camera protocol. A single shared COMMAND
 * object holds the frame. The constructor fixes the three header bytes, SetAddress fills the
 * address byte, and each movement, lens or scan method overwrites the command byte. GetData then
 * serializes whatever the frame holds at that moment. The frame has no checksum byte, and
 * operations without a code here return false and leave the frame as it was.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class JY2000 extends PTZProtocol {

	/**
	 * Frame layout on the wire: three header bytes, then address, then command code, written in
	 * exactly this field order.
	 */
	private class COMMAND {
		byte begin1;
		byte begin2;
		byte begin3;
		byte addr;
		byte cmd;

		/**
		 * DataOutputStream.writeByte keeps only the low 8 bits of each field, so the result is
		 * always 5 bytes long.
		 */
		public byte[] getBytes() {

			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(begin1);
				dos.writeByte(begin2);
				dos.writeByte(begin3);
				dos.writeByte(addr);
				dos.writeByte(cmd);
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
	 * Sets the fixed header 0xAA 0xCB 0x00; addr and cmd stay 0 until a setter writes them.
	 */
	public JY2000() {
		cmd.begin1 = (byte) 0xAA;
		cmd.begin2 = (byte) 0xCB;
		cmd.begin3 = 0x00;
	}
	
	@Override
	public byte[] GetData(int[] size) {
		// The caller must pass an array of length at least 1; size[0] receives the frame length,
		// here 5, and the frame is serialized again for the returned array.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return true;
	}

	@Override
	public boolean SetAddress(int nAddress) {
		// The cast keeps the low 8 bits, so 300 (0x12C) becomes address 0x2C.
		cmd.addr = (byte) nAddress;
		return true;
	}

	@Override
	public boolean Up(int nSpeed) {
		// Each command method only replaces the command byte, so the most recent call decides what
		// GetData sends.
		cmd.cmd = 0x01;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.cmd = 0x02;
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.cmd = 0x03;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.cmd = 0x04;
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
		// A single stop code ends every kind of motion, so Stop needs no memory of the previous
		// command.
		cmd.cmd = 0x05;
		return true;
	}

	@Override
	public boolean SetStickTime(int iTime, int preset) {
		return false;
	}

	/**
	 * The frame carries no check byte, so there is nothing to compute here.
	 */
	@Override
	public void CheckSum() {

	}

	@Override
	public boolean SetCommState() {
		return false;
	}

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
	public boolean AutoScan() {
		cmd.cmd = 0x17;
		return true;
	}

	@Override
	public boolean FocusFar() {
		cmd.cmd = 0x06;
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.cmd = 0x07;
		return true;
	}

	public boolean FocusStop() {
		cmd.cmd = 0x08;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.cmd = 0x09;
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.cmd = 0x0A;
		return true;

	}

	public boolean IrisStop() {
		cmd.cmd = 0x0B;
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.cmd = 0x0C;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.cmd = 0x0D;
		return true;
	}

	public boolean ZoomStop() {
		cmd.cmd = 0x0E;
		return true;
	}

	public boolean AutoScanStop() {
		cmd.cmd = 0x17;
		return true;
	}

}
