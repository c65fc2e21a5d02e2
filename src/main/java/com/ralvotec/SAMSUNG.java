/*
 * Builds nine-byte frames: 0xA0, 0x00, the address, five data bytes and a check byte, held in one
 * COMMAND object. Each command method overwrites all five data bytes with a fixed pattern and
 * ignores its speed argument. Most of them also store a tag in iOldCmdNo, which Stop reads to
 * choose between a plain stop pattern and the auto-scan stop pattern. No method here updates
 * check, so CheckSum has to be called before GetData for the frame to carry it. Diagonal moves,
 * clearing presets, cruise operations and the per-function stop methods return false and leave the
 * frame as it was.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SAMSUNG extends PTZProtocol
{
	//command table 
	final int SET_PRESET = 		0x08;	//设置预置位
	/**
	 * Within this class, these values serve only as tags stored in iOldCmdNo; no frame byte is
	 * taken from them.
	 */
	final int CLE_PRESET = 		0x09;	//清除预置位
	final int GOTO_PRESET = 		0x27;	//转到预置位
	
	final int ADD_CRUISE = 		0x28;	//加入预置位到巡航线路
	final int CLN_CRUISE = 		0x29;	//清除巡航线路
	final int SET_STICKTIME = 		0x2A;	//设置巡航停留时间
	final int AUTO_CRUISE = 		0x2B;	//开始巡航
	final int STOPCRUISE = 		0x32;	//停止巡航
	final int CLE_CRUISE_PATH = 		0x2C; 	//清除巡航线路
	final int START_EDIT_CRUISE_PATH = 	0x2D; 	//开始编辑巡航线路
	final int END_EDIT_CRUISE_PATH = 	0x2E; 	//结束编辑巡航线路
	
	final int LIGHT_PWRON = 		0x02;	//开关灯光电源
	final int WIPER_PWRON = 		0x03;	//开关雨刷电源
	final int FAN_PWRON = 		0x04;	//开关风扇电源
	final int HEATER_PWRON = 		0x05;	//开关加热器电源
	final int AUX_PWRON = 		0x06;	//开关辅助开关电源
	
	final int ZOOM_IN = 		0x0B;	//放大
	final int ZOOM_OUT = 		0x0C;	//缩小
	final int FOCUS_NEAR = 		0x0D;	//调近焦距
	final int FOCUS_FAR = 		0x0E;	//调远焦距
	final int IRIS_OPEN = 		0x0F; 	//光圈扩大
	final int IRIS_CLOSE = 		0x10; 	//光圈缩小
	final int TILT_UP = 		0x15; 	//向上
	final int TILT_DOWN = 		0x16; 	//向下
	final int PAN_LEFT = 		0x17; 	//向左
	final int PAN_RIGHT = 		0x18; 	//向右
	final int PAN_AUTO = 		0x1D; 	//自动
	final int STOPPTZ = 		0x1E; 	//停止
		
	/**
	 * Starts at -1, which matches no tag, so a Stop issued before any command takes the default
	 * branch. Stop itself never changes it.
	 */
	private int iOldCmdNo;
	private class COMMAND 
	{
		byte begin1; 	//开始1，0xA0
		byte begin2; 	//开始2
		byte addr; 		// 地址
		byte data1; 	//数据1
		byte data2; 	//数据2
		byte data3; 	//数据3
		byte data4; 	//数据4
		byte data5; 	//数据5
		byte check; 	// 校验和，开始2 或 地址 或 数据1 或 数据2 或 数据3 或 数据4 或 数据5

		/**
		 * Writes the nine fields in frame order, always nine bytes, or returns null after printing
		 * the trace on an IOException.
		 */
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos =new DataOutputStream(bytesOut);
			
			try 
			{
				dos.writeByte(begin1);
				dos.writeByte(begin2);
				dos.writeByte(addr);
				dos.writeByte(data1);
				dos.writeByte(data2);
				dos.writeByte(data3);
				dos.writeByte(data4);
				dos.writeByte(data5);
				dos.writeByte(check);
				
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			return bytesOut.toByteArray();			
		}
	}
	
	private COMMAND cmd;
	
	/**
	 * Only the two start bytes are set, so address, data and check begin at zero.
	 */
	public SAMSUNG() 
	{
		cmd = new COMMAND();
		cmd.begin1 = (byte) 0XA0; 	//开始1，0xA0
		cmd.begin2 = 0X00; 			//开始2
	
		iOldCmdNo = -1;	
	}
	
	@Override
	public byte[] GetData(int[] size) {
		// getBytes runs twice; size[0] receives 9, and the second, separate array is returned.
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
		
		// data3 holds the direction bit: 0x04 up, 0x08 down, 0x01 left, 0x02 right. data4 and
		// data5 carry a fixed 0x40 for pan or tilt, and nSpeed is never read.
		cmd.data1 = 0x01;
		cmd.data2 = 0x00;
		cmd.data3 = 0x04;
		cmd.data4 = 0x00;
		cmd.data5 = 0x40;
		
		iOldCmdNo = TILT_UP;
		
		return true;
		
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.data1 = 0x01;
		cmd.data2 = 0x00;
		cmd.data3 = 0x08;
		cmd.data4 = 0x00;
		cmd.data5 = 0x40;
		
		iOldCmdNo = TILT_DOWN;
		
		return true;
	}

	@Override
	public boolean Left(int nSpeed) 
	{
		cmd.data1 = 0x01;
		cmd.data2 = 0x00;
		cmd.data3 = 0x01;
		cmd.data4 = 0x40;
		cmd.data5 = 0x00;
		
		iOldCmdNo = PAN_LEFT;
		
		return true;
	}

	@Override
	public boolean Right(int nSpeed) 
	{
		cmd.data1 = 0x01;
		cmd.data2 = 0x00;
		cmd.data3 = 0x02;
		cmd.data4 = 0x40;
		cmd.data5 = 0x00;
		
		iOldCmdNo = PAN_RIGHT;
		
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		// The four diagonal moves are not supported here and return false.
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
	public boolean Stop() 
	{	
		// After AutoScan the stop frame is 03 13 00 FF FF; after any other tag it is 01 00 00 00
		// 00. Because iOldCmdNo is not reset, repeated Stops after AutoScan keep sending the
		// auto-scan stop.
		switch (iOldCmdNo) 
		{
			case PAN_AUTO:
				AutoScanStop();
				break;
	
			default:
				cmd.data1 = 0x01;
				cmd.data2 = 0x00;
				cmd.data3 = 0x00;
				cmd.data4 = 0x00;
				cmd.data5 = 0x00;	
				
				break;
		}
		
		return true;
	}
	
	/**
	 * 自动扫描停止
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean AutoScanStop() 
	{
		// Matches the AutoScan pattern except that data3 is 0x00 instead of 0x01. It leaves
		// iOldCmdNo unchanged.
		cmd.data1 = 0x03;
		cmd.data2 = 0x13;
		cmd.data3 = 0x00;
		cmd.data4 = (byte) 0xff;
		cmd.data5 = (byte) 0xff;

		return true;
	}
	
	@Override
	public boolean FocusFar() 
	{
		// data2 holds one lens bit per method: 0x01 focus far, 0x02 focus near, 0x08 iris open,
		// 0x10 iris close, 0x20 ZoomWide and 0x40 ZoomTele.
		cmd.data1 = 0x01;
		cmd.data2 = 0x01;
		cmd.data3 = 0x00;
		cmd.data4 = 0x00;
		cmd.data5 = 0x00;	
		
		iOldCmdNo = FOCUS_FAR;
		
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.data1 = 0x01;
		cmd.data2 = 0x02;
		cmd.data3 = 0x00;
		cmd.data4 = 0x00;
		cmd.data5 = 0x00;	
		
		iOldCmdNo = FOCUS_NEAR;
		
		return true;

	}

	@Override
	public boolean ZoomTele() {
		
		cmd.data1 = 0x01;
		cmd.data2 = 0x40;
		cmd.data3 = 0x00;
		cmd.data4 = 0x00;
		cmd.data5 = 0x00;	
		
		iOldCmdNo = ZOOM_OUT;
		
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.data1 = 0x01;
		cmd.data2 = 0x20;
		cmd.data3 = 0x00;
		cmd.data4 = 0x00;
		cmd.data5 = 0x00;	
		
		iOldCmdNo = ZOOM_IN;
		
		return true;
	}

	@Override
	public boolean IrisOpen() 
	{
		cmd.data1 = 0x01;
		cmd.data2 = 0x08;
		cmd.data3 = 0x00;
		cmd.data4 = 0x00;
		cmd.data5 = 0x00;
		
		iOldCmdNo = IRIS_OPEN;
		
		return true;
	}

	@Override
	public boolean IrisClose() 
	{	
		cmd.data1 = 0x01;
		cmd.data2 = 0x10;
		cmd.data3 = 0x00;
		cmd.data4 = 0x00;
		cmd.data5 = 0x00;
		
		iOldCmdNo = IRIS_CLOSE;
		
		return true;
	}

	@Override
	public boolean SetPreSet(int preset) 
	{
		// data3 keeps only the low 8 bits of preset, so 300 becomes 44. The FF FF tail makes the
		// OR check 0xFF, and iOldCmdNo is not updated.
		cmd.data1 = 0x03;
		cmd.data2 = 0x50;
		cmd.data3 = (byte) preset;
		cmd.data4 = (byte) 0xff;
		cmd.data5 = (byte) 0xff;

		return false;
	}

	@Override
	public boolean ClearPreSet(int preset) 
	{
		return false;
	}

	@Override
	public boolean GotoPreSet(int preset) 
	{
		// Same layout as SetPreSet, with data2 0x19.
		cmd.data1 = 0x03;
		cmd.data2 = 0x19;
		cmd.data3 = (byte) preset;
		cmd.data4 = (byte) 0xff;
		cmd.data5 = (byte) 0xff; 

		return false;
	}

	@Override
	public boolean AutoScan() 
	{
		cmd.data1 = 0x03;
		cmd.data2 = 0x13;
		cmd.data3 = 0x01;
		cmd.data4 = (byte) 0xff;
		cmd.data5 = (byte) 0xff;	
		
		// Setting this tag makes the next Stop send the auto-scan stop pattern.
		iOldCmdNo = PAN_AUTO;
		
		return true;
	}

	@Override
	public boolean CreateCmdPacket(byte[] buff) {
		// Returns true without reading buff.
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

	/**
	 * 停止向上
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean UpStop() {
		// This and the following stop methods return false without touching the frame.
		return false;
	}

	/**
	 * 停止向下
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean DownStop() {
		return false;
	}

	/**
	 * 停止向左
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean LeftStop() {
		return false;
	}

	/**
	 * 停止向右
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean RightStop() {
		return false;
	}

	/**
	 * 停止调远焦距
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean FocusFarStop() {
		return false;
	}

	/**
	 * 停止调近焦距
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean FocusNearStop() {
		return false;
	}

	/**
	 * 停止放大
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean ZoomTeleStop() {
		return false;
	}

	/**
	 * 停止缩小
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean ZoomWideStop() {
		return false;
	}

	/**
	 * 停止光圈扩大
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean IrisOpenStop() {
		return false;
	}

	/**
	 * 停止光圈缩小
	 * 
	 * @return 执行成功，返回true,否则返回false
	 */
	public boolean IrisCloseStop() {
		return false;
	}
	
	@Override
	public boolean StopCruise(int iPath) {
		return false;
	}	

	@Override
	public void CheckSum() {
				
		// ORs rather than adds the bytes after begin1, and the byte cast keeps the low 8 bits.
		// Example: Up at address 1 gives 0x00|0x01|0x01|0x00|0x04|0x00|0x40 = 0x45, while any
		// frame with an 0xFF data byte, such as AutoScan's, gives 0xFF.
		cmd.check = (byte)((cmd.begin2 | cmd.addr | cmd.data1 | cmd.data2
				| cmd.data3 | cmd.data4 | cmd.data5) % 0x100);	
	}

}
