/*
 * Builds five-byte camera control frames, sent as address, 0xBF marker, command code, data byte
 * and check byte. Each command method sets cmd and data in one shared COMMAND; CheckSum has to run
 * afterwards for check to match, and GetData then serialises the frame. No last motion is
 * recorded, so Stop always writes the same code. Speed arguments are ignored, and diagonals,
 * presets and cruise editing return false without touching cmd.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HD600 extends PTZProtocol{
	private COMMAND cmd;

	public HD600() {
		cmd = new COMMAND();
		cmd.begin = (byte) 0xBF;
	}

	@Override
	public byte[] GetData(int[] size) {
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean Up(int nSpeed) {
		// Pan and tilt use codes 0x50 to 0x53 with a fixed data value 0x07, whatever nSpeed is.
		cmd.cmd = 0x50;
		cmd.data = 0x07;
		return true;
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.cmd = 0x51;
		cmd.data = 0x07;
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.cmd = 0x52;
		cmd.data = 0x07;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.cmd = 0x53;
		cmd.data = 0x07;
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
		cmd.cmd = 0x31;
		cmd.data = 0x00;
		return true;
	}

	@Override
	public void CheckSum() {
		// Sums addr, begin and data but not cmd, keeping the low 8 bits: address 1 and Up give
		// 0x00 + 0xBF + 0x07 = 0xC6.
		cmd.check = (byte) (cmd.addr + cmd.begin + cmd.data);
	}

	@Override
	public boolean StopCruise(int iPath) {
		cmd.cmd = 0x20;
		cmd.data = 0;
		return true;
	}
	/**
	 * Stores nAddress minus one, so address 1 is sent as 0x00 and address 0 wraps to 0xFF.
	 */
	@Override
	public boolean SetAddress(int nAddress) {
		// 获取索引
		cmd.addr = (byte) (nAddress - 1);
		return true;
	}

	@Override
	public boolean FocusFar() {
		cmd.cmd = 0x0A;
		cmd.data = 0x00;
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.cmd = 0x0B;
		cmd.data = 0x00;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.cmd = 0x08;
		cmd.data = 0x00;
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.cmd = 0x09;
		cmd.data = 0x00;
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.cmd = 0x0D;
		cmd.data = 0x00;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.cmd = 0x0C;
		cmd.data = 0x00;
		return true;
	}

	@Override
	public boolean SetPreSet(int preset) {
		// 不存在该命令
		return false;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		// 不存在该命令
		return false;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		// 不存在该命令
		return false;
	}

	@Override
	public boolean AutoScan() {
		cmd.cmd = 0x60;
		cmd.data = 0x00;
		return true;
	}

	/**
	 * Returns true but leaves buff and cmd untouched.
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
		byte data;
		byte check;

		public byte[] getBytes() {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				// addr is written before the begin marker, so the 0xBF byte is second in the
				// frame.
				dos.writeByte(addr);
				dos.writeByte(begin);
				dos.writeByte(cmd);
				dos.writeByte(data);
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
