/*
 * Builds three-byte frames of address, instruction and data, for pan, tilt, lens, zoom, stop and
 * auto-scan actions. Every supported command method sets both the instruction and data bytes of
 * one shared frame, so no byte lingers from an earlier command; GetData serializes the result.
 * Lens commands put their code in the instruction byte with data 0. Stop, AutoScan and the two
 * zoom commands use instruction 0 and are told apart by data. Speed is ignored, and methods that
 * return false leave the frame unchanged.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Lilin_FASTDOME extends PTZProtocol {
	private COMMAND cmd = new COMMAND();
	private class COMMAND
	{
		byte addr;
		byte instruction;
		byte data;
		/**
		 * Writes addr, instruction and data in that order, or returns null if the stream write
		 * throws.
		 */
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(addr);
				dos.writeByte(instruction);
				dos.writeByte(data);
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return	bytesOut.toByteArray();
		}
	}

	public Lilin_FASTDOME()
	{
		// An all-zero start gives the same instruction and data bytes that ZoomTele writes.
		cmd.addr = 0x0;
		cmd.instruction = 0;
		cmd.data = 0;
	}

	@Override
	public byte[] GetData(int[] size) {
		// size needs at least one element and receives 3.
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
		// Only the low 8 bits are kept, with no offset, so 300 becomes 44.
		cmd.addr = (byte)nAddress;
		return true;
	}

	@Override
	public boolean Up(int nSpeed) {
		// Vertical moves share data 0x90 and horizontal ones share 0x82. The instruction byte (4,
		// 8, 2 or 1) picks the direction.
		cmd.instruction = 4;
		cmd.data = (byte)0x90;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.instruction = 8;
		cmd.data = (byte)0x90;	
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.instruction = 2;
		cmd.data = (byte)0x82;	
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.instruction = 1;
		cmd.data = (byte)0x82;
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		// There are no diagonal codes. Returning false keeps the last frame.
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
		// Stop and AutoScan both keep instruction 0 and differ only in data: 0x0f versus 0x0a.
		cmd.instruction = 0;
		cmd.data = 0x0f;
		return true;
	}

	@Override
	public void CheckSum() {
	}

	@Override
	public boolean FocusFar() {
		cmd.instruction = 0x40;
		cmd.data = 0;
		return true;
	}

	@Override
	public boolean FocusNear() {
		// 0x80 exceeds the byte range, so the cast yields -128, which still goes out as 0x80.
		// Focus and iris use the single-bit codes 0x40, 0x80, 0x20 and 0x10.
		cmd.instruction = (byte)0x80;
		cmd.data = 0;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.instruction = 0x20;
		cmd.data = 0;
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.instruction = 0x10;
		cmd.data = 0;
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.instruction = 0;
		cmd.data = 0;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		// Wide differs from ZoomTele only by data 1 instead of 0.
		cmd.instruction = 0;
		cmd.data = 1;
		return true;
	}

	@Override
	public boolean SetPreSet(int preset) {
		// The preset and cruise methods return false and write nothing.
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
		cmd.instruction = 0;
		cmd.data = 0x0a;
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
