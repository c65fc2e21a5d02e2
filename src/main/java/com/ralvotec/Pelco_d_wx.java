/*
 * Builds seven-byte pan, tilt and lens control frames in a single COMMAND object that each command
 * method overwrites in place. A command method sets the two-byte instruction and copies its speed
 * argument into h_speed, v_speed or both. Most of them then call CheckSum, and GetData serializes
 * whatever state is current. Fields a call does not touch keep their earlier values, so a speed
 * left by one movement stays in later frames and in their checksums. The preset, cruise, packet
 * and comm-state methods return false and leave the frame unchanged.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Pelco_d_wx extends PTZProtocol 
{
	/**
	 * Holds each instruction twice: code is what gets serialized, and num is the same two bytes
	 * swapped, which CheckSum reads. Every setter in this class changes both together, for example
	 * code 0x08 with num 0x0800.
	 */
	public class class_instruction 
	{
		short code;	// 发送的指令字
		short num;	// 指令字的字节交换形式，用于计算校验和
	}
	
	/**
	 * Field order here matches the byte order written by getBytes.
	 */
	private class COMMAND 
	{
		byte sync; 	// 同步位，0xFF
		byte addr; 	// 地址
		public class_instruction instruction = new class_instruction();	//指令0x00
		byte h_speed;		//水平移动速度0X00～0XFF
		byte v_speed;		//垂直移动速度0X00～0XFF
		byte check; 		//校验和，地址+指令（2字节）＋水平速度+垂直速度，取模256

		/**
		 * Writes the fields in frame order, and writeShort puts the high byte of code first, so
		 * code 0x08 becomes 0x00 then 0x08. A successful call yields 7 bytes. On an IOException it
		 * prints the trace and returns null.
		 */
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos =new DataOutputStream(bytesOut);
			
			try 
			{
				dos.writeByte(sync);
				dos.writeByte(addr);
				dos.writeShort(this.instruction.code);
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
	
	private COMMAND cmd = new COMMAND();
	
	/**
	 * Starts at address 1 with zero instruction and speeds. check stays at its default of zero
	 * until the first CheckSum, so an early GetData yields FF 01 00 00 00 00 00.
	 */
	public Pelco_d_wx() 
	{
		this.cmd.sync = (byte) 0XFF; 	// 同步位，0xFF
		this.cmd.addr = 0X01; 	// 地址
		this.cmd.instruction.num = 0x00; // 先初始化指令
		this.cmd.h_speed = 0x00;		// 水平移动速度0X00～0XFF
		this.cmd.v_speed = 0x00;
	}
	
	@Override
	public byte[] GetData(int[] size) 
	{		
		// Each getBytes call builds a new array from the same state, so the length stored in
		// size[0] (7) matches the array that is returned. size needs at least one element.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean Up(int nSpeed) 
	{
		// Example: with address 1 and h_speed 0, Up(0x20) sends FF 01 00 08 00 20 with check
		// 1+0x00+0x08+0+0x20 = 0x29. Only v_speed changes, and h_speed keeps its earlier value.
		cmd.instruction.num = (short) (0x08 << 8);
		cmd.instruction.code = 0x08;
		cmd.v_speed = (byte) nSpeed;
		
		CheckSum();
		
		return true;
		
	}

	@Override
	public boolean Down(int nSpeed) 
	{
		cmd.instruction.num = (short) (0x10 << 8);
		cmd.instruction.code = 0x10;
		cmd.v_speed = (byte) nSpeed;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean Left(int nSpeed) 
	{
		cmd.instruction.num = (short) (0x04 << 8);
		cmd.instruction.code = 0x04;
		// Only h_speed is set, so v_speed from an earlier call is still sent and summed.
		cmd.h_speed = (byte) nSpeed;	
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean Right(int nSpeed) 
	{
		cmd.instruction.num = (short) (0x02 << 8);
		cmd.instruction.code = 0x02;
		cmd.h_speed = (byte) nSpeed;	
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) 
	{
		// The diagonal code is the OR of two direction bits, 0x04|0x08 = 0x0C, and one speed
		// drives both axes. LeftDown, RightUp and RightDown combine bits the same way.
		cmd.instruction.num = (short) (0x0c << 8);
		cmd.instruction.code = 0x0c;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean LeftDown(int nSpeed) 
	{
		cmd.instruction.num = (short) (0x14 << 8);
		cmd.instruction.code = 0x14;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		
		CheckSum();
		
		
		return true;
	}

	@Override
	public boolean RightUp(int nSpeed) 
	{
		cmd.instruction.num = (short) (0x0a << 8);
		cmd.instruction.code = 0x0a;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean RightDown(int nSpeed) 
	{
		cmd.instruction.num = (short) (0x12 << 8);
		cmd.instruction.code = 0x12;
		cmd.h_speed = (byte) nSpeed;
		cmd.v_speed = (byte) nSpeed;
		
		CheckSum();
		
		
		return true;
	}

	@Override
	public boolean Stop() 
	{
		// Only the instruction is cleared; both speeds keep their last values and still enter the
		// checksum.
		cmd.instruction.num = 0;
		cmd.instruction.code = 0x00;
		CheckSum();
		
		return true;
	}

	@Override
	public void CheckSum()
	{						
		// Adds the address, both halves of num and both speeds, then keeps the low 8 bits; the
		// sign extension of byte and short values does not change those bits. Example: with
		// address 1, FocusFar (num 0x8000) and speeds 0x20/0x20, the sum is 1+0+0x80+0x20+0x20 =
		// 0xC1.
		cmd.check = (byte) ((int)(cmd.addr + (cmd.instruction.num & 0XFF) + (cmd.instruction.num >> 8) + cmd.h_speed + cmd.v_speed) % 256);		
	}
	
	@Override
	public boolean SetAddress(int nAddress) {
		
		// Keeps only the low 8 bits and does not recompute check, so the new address enters the
		// checksum at the next command method that calls CheckSum.
		cmd.addr = (byte) nAddress;
		return true;
	}

	@Override
	public boolean FocusFar() {
		cmd.instruction.num = (short) (0x80 << 8);
		cmd.instruction.code = 0x80;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean FocusNear() {
		// code 0x100 goes out as bytes 0x01 0x00, and num 0x01 adds 1 to the checksum.
		cmd.instruction.num = (short) (0x01);
		cmd.instruction.code = 0x100;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.instruction.num = (short) (0x02);
		cmd.instruction.code = 0x200;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.instruction.num = (short) (0x04);
		cmd.instruction.code = 0x400;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.instruction.num = (short) (0x20 << 8);
		cmd.instruction.code = 0x20;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.instruction.num = (short) (0x40 << 8);
		cmd.instruction.code = 0x40;
		
		CheckSum();
		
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
	public boolean AutoScan() 
	{
		// Fixes both speeds at 0x20 and does not call CheckSum, so check holds the previous
		// command's value unless CheckSum runs before GetData.
		cmd.instruction.num = (short) (0x10);
		cmd.instruction.code = 0x1000;
		cmd.h_speed = 0x20;
		cmd.v_speed = 0x20;
		
		return true;
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		return false;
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

	@Override
	public boolean StopCruise(int iPath) {
		return false;
	}
	
}
