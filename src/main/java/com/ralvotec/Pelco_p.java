/*
 * Builds eight-byte pan, tilt and lens frames. Each frame is start byte 0xA0, address, two-byte
 * instruction, two speeds, end byte 0xAF and an XOR check byte, all held in one COMMAND object
 * that command methods overwrite. Movement, stop and lens methods recompute check through
 * CheckSum. The preset methods and AutoScan set fields without recomputing it, so CheckSum must
 * run before GetData for their frames. Unchanged fields, including speeds, carry over between
 * calls, and the cruise and comm-state methods return false without changing anything.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Pelco_p extends PTZProtocol{
	/**
	 * code is serialized high byte first, and num is the same value with its bytes swapped, for
	 * CheckSum's use; every setter here updates the two together.
	 */
	private class Instruction 
	{
		short code;	// 发送的指令字
		short num;	// 指令字的字节交换形式，用于计算校验和
	}
	
	private class COMMAND 
	{
		byte a0h; 	//同步位，0xA0
		byte addr; 	// 地址
		public Instruction instruction = new Instruction();	//指令0x00
		byte h_speed;		//水平移动速度0X00～0XFF
		byte v_speed;		//垂直移动速度0X00～0XFF
		byte afh; 		//AFH
		byte check; 		//异或校验和，同步位+地址+指令（2字节）＋水平速度+垂直速度+AFH

		/**
		 * Writes 8 bytes in frame order, with code's high byte first. Returns null after printing
		 * the trace if an IOException occurs.
		 */
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos =new DataOutputStream(bytesOut);
			
			try 
			{
				dos.writeByte(a0h);
				dos.writeByte(addr);
				dos.writeShort(this.instruction.code);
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
	
	private COMMAND cmd = new COMMAND();
	
	/**
	 * The initial frame is A0 01 00 00 00 00 AF 00, since check stays zero until CheckSum runs.
	 */
	public Pelco_p() 
	{
		this.cmd.a0h = (byte) 0XA0; 	//同步位，0xA0
		this.cmd.addr = 0X01; 	// 地址
		this.cmd.instruction.num = 0x00000000; // 先初始化指令
		this.cmd.instruction.code = 0x00000000;
		
		this.cmd.h_speed = 0x00;		// 水平移动速度0X00～0XFF
		this.cmd.v_speed = 0x00;
		this.cmd.afh = (byte) 0XAF;
	}
	
	@Override
	public byte[] GetData(int[] size) 
	{		
		// getBytes runs twice, and size[0] gets 8, the length of the separate array that is
		// returned.
		size[0] = cmd.getBytes().length;
		return cmd.getBytes();
	}

	@Override
	public boolean Up(int nSpeed) 
	{
		// Example: with address 1 and h_speed 0, Up(0x20) gives check
		// 0xA0^0x01^0x00^0x08^0x00^0x20^0xAF = 0x26.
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
		// Diagonal codes OR two direction bits, e.g. 0x04|0x08 = 0x0C, with the same speed on both
		// axes.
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
		// Only the instruction is zeroed, so the last speeds remain in the frame and in the XOR.
		cmd.instruction.num = 0;
		cmd.instruction.code = 0x00;
		CheckSum();
		
		return true;
	}

	/**
	 * XORs every byte before check, including both halves of num and the fixed 0xA0 and 0xAF
	 * bytes. The byte cast drops sign-extended high bits, so only the low 8 bits count.
	 */
	@Override
	public void CheckSum()
	{
		// 异或校验和，同步位+地址+指令（2字节）＋水平速度+垂直速度+AFH
		cmd.check = (byte) (cmd.a0h ^ cmd.addr ^ (cmd.instruction.num & 0XFF) ^ (cmd.instruction.num >> 8) ^ cmd.h_speed ^ cmd.v_speed ^ cmd.afh);		
	}
	
	@Override
	public boolean SetAddress(int nAddress) {
		
		// Keeps the low 8 bits without recomputing check; the next command method that calls
		// CheckSum covers the new address.
		cmd.addr = (byte) nAddress;
		return true;
	}

	@Override
	public boolean FocusFar() {
		
		// code 0x100 is sent as 0x01 0x00, while num 0x01 feeds the XOR; the other lens methods
		// shift one bit further each, up to 0x800 for IrisClose.
		cmd.instruction.num = (short) (0x01);
		cmd.instruction.code = 0x100;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.instruction.num = (short) (0x02);
		cmd.instruction.code = 0x200;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.instruction.num = (short) (0x04);
		cmd.instruction.code = 0x400;
		
		CheckSum();
		
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.instruction.num = (short) (0x08);
		cmd.instruction.code = 0x800;
		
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
		// The preset number goes in v_speed masked to 7 bits, so 130 becomes 2. h_speed is zeroed,
		// and check is left for a later CheckSum.
		cmd.instruction.num = 0x0300;
		cmd.instruction.code = 0x03;
		cmd.h_speed = 0X00;
		cmd.v_speed = (byte) (preset & 0X7f);
		
		return true;
	}

	@Override
	public boolean ClearPreSet(int preset) {
		// Same layout as SetPreSet, with instruction 0x05.
		cmd.instruction.num = 0x0500;
		cmd.instruction.code = 0x05;
		cmd.h_speed = 0X00;
		cmd.v_speed = (byte) (preset & 0X7f);
		
		return true;
	}

	@Override
	public boolean GotoPreSet(int preset) {
		// Same layout as SetPreSet, with instruction 0x07.
		cmd.instruction.num = 0x0700;
		cmd.instruction.code = 0x07;
		cmd.h_speed = 0X00;
		cmd.v_speed = (byte) (preset & 0X7f);
		
		return true;
	}

	@Override
	public boolean AutoScan() {
		// Both speeds are fixed at 0x20, and check is not recomputed here.
		cmd.instruction.num = (short) (0x20);
		cmd.instruction.code = 0x2000;
		cmd.h_speed = 0x20;
		cmd.v_speed = 0x20;
		
		return true;
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		// These remaining methods return false without changing the frame.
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
