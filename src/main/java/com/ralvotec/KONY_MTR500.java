/*
 * Builds three-byte control frames from an address, a fixed 0x77 lead byte and an instruction
 * code, for pan, tilt, lens and auto-scan actions. Each supported command method overwrites the
 * instruction byte of the one shared frame and records a tag in iOldCmdNo. GetData then serializes
 * whatever the last call left, so a command call must come before each GetData. Stop reads the tag
 * to choose between the auto-scan stop code and the general 0x80 stop. Speed arguments are
 * ignored, and methods that return false leave the frame as it was.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class KONY_MTR500 extends PTZProtocol {
	/**
	 * Integer tags stored in iOldCmdNo. Stop compares only against PAN_AUTO, so the other values
	 * never change the bytes sent.
	 */
	final int SET_PRESET = 8;
	final int CLE_PRESET = 9;
	final int GOTO_PRESET = 39;
	final int ADD_CRUISE = 40;
	final int CLN_CRUISE = 41;
	final int SET_STICKTIME = 42;
	final int AUTO_CRUISE = 43;
	final int STOPCRUISE = 50;
	final int CLE_CRUISE_PATH = 44;
	final int START_EDIT_CRUISE_PATH = 45;
	final int END_EDIT_CRUISE_PATH = 46;
	final int LIGHT_PWRON = 2; // 灯光开
	final int WIPER_PWRON = 3; // 雨刷开
	final int FAN_PWRON = 4; // 风扇开
	final int HEATER_PWRON = 5;
	final int AUX_PWRON = 6; // 附加开关开

	final int ZOOM_IN = 11; // 变倍+
	final int ZOOM_OUT = 12; // 变倍-

	final int FOCUS_NEAR = 13; // 聚焦-
	final int FOCUS_FAR = 14; // 聚焦+
	final int IRIS_OPEN = 15; // 光圈+
	final int IRIS_CLOSE = 16; // 光圈－

	final int TILT_UP = 21;
	final int TILT_DOWN = 22;
	final int PAN_LEFT = 23;
	final int PAN_RIGHT = 24;
	final int PAN_AUTO = 29;
	final int STOPPTZ = 30;
	/**
	 * The single frame reused by every command. A value stays in it until a later call overwrites
	 * it.
	 */
	private COMMAND cmd = new COMMAND();
	// last command issued, used by Stop() to pick the matching stop command
	private int iOldCmdNo;
	private class COMMAND
	{
		byte addr;
		byte begin;
		byte instruction;		
		/**
		 * Writes the fields in wire order (addr, begin, instruction), giving three bytes, or
		 * returns null if the stream write throws.
		 */
		public byte[] getBytes()
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytesOut);
			try {
				dos.writeByte(addr);
				dos.writeByte(begin);
				dos.writeByte(instruction);				
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return	bytesOut.toByteArray();
		}
	}


	public KONY_MTR500()
	{
		cmd.begin = 0x77;
		cmd.instruction = 0;
		// Starting at -1 makes a Stop before any command fall to the default branch and send 0x80.
		iOldCmdNo = -1 ;
	}

	@Override
	public byte[] GetData(int[] size) {
		// Serializes the frame twice, once for the length and once for the result. size needs at
		// least one element and receives 3.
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
		// Only the low 8 bits survive the cast, so 257 becomes address 1 and 200 is sent as 0xC8.
		cmd.addr = (byte)nAddress;
		return true;

	}

	@Override
	public boolean Up(int nSpeed) {
		
		// Direction codes are 0x31 up, 0x32 down, 0x33 left and 0x34 right. nSpeed is not placed
		// in the frame.
		cmd.instruction = 0x31;
		iOldCmdNo = TILT_UP;
		return true;
		
		
	}

	@Override
	public boolean Down(int nSpeed) {
		cmd.instruction = 0x32;
		iOldCmdNo = TILT_DOWN;
		return true;
	}

	@Override
	public boolean Left(int nSpeed) {
		cmd.instruction = 0x33;
		iOldCmdNo = PAN_LEFT;
		return true;
	}

	@Override
	public boolean Right(int nSpeed) {
		cmd.instruction = 0x34;
		iOldCmdNo = PAN_RIGHT;
		return true;
	}

	@Override
	public boolean LeftUp(int nSpeed) {
		// Diagonal moves have no code here. The frame is untouched, so a following GetData resends
		// the previous command.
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
		// Traced: AutoScan then Stop sets instruction 0x47, and Up then Stop sets 0x80. iOldCmdNo
		// is not cleared, so a second Stop after AutoScan sends 0x47 again.
		switch(iOldCmdNo){
		
		case PAN_AUTO:
			AutoScanStop();
			break;
			default:
				cmd.instruction = (byte)(0x80);
		
				break;
		}
		return true;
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
	public void CheckSum() {
		
	}

	@Override
	public boolean AutoScan() {
		cmd.instruction = 0x46;
		iOldCmdNo = PAN_AUTO;
		return true;
	}

	public boolean AutoScanStop() {
		// Does not touch iOldCmdNo, so a later Stop still takes the PAN_AUTO branch.
		cmd.instruction = 0x47;
		return true;
	}

	public boolean FocusFarStop() {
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
	public boolean FocusFar() {
		
		// Lens codes are 0x35/0x36 for iris open/close, 0x37/0x38 for zoom tele/wide, 0x39 for
		// focus far and 0x41 for focus near.
		cmd.instruction    = 0x39;
		
		iOldCmdNo = this.FOCUS_FAR;
		return true;
	}

	@Override
	public boolean FocusNear() {
		cmd.instruction = 0x41;
		iOldCmdNo = this.FOCUS_NEAR;
		return true;
	}

	@Override
	public boolean ZoomTele() {
		cmd.instruction = 0x37;
		// The ZOOM_OUT tag, like every tag other than PAN_AUTO, only steers Stop to the 0x80
		// default.
		iOldCmdNo = this.ZOOM_OUT;
		return true;
	}

	@Override
	public boolean ZoomWide() {
		cmd.instruction = 0x38;
		iOldCmdNo = this.ZOOM_IN;
		return true;
	}

	@Override
	public boolean IrisOpen() {
		cmd.instruction = 0x35;
		iOldCmdNo = this.IRIS_OPEN;
		return true;
	}

	@Override
	public boolean IrisClose() {
		cmd.instruction = 0x36;
		iOldCmdNo = this.IRIS_CLOSE;
		return true;
	}

	@Override
	public boolean StopCruise(int iPath) {
		return false;
	}
	/**
	 * The per-action stop methods below write nothing and return false. Stop and AutoScanStop are
	 * the methods that place a stop code in the frame.
	 */
	public boolean UpStop()
	  {
		return false;
	  }
	  public boolean DownStop()
	  {
		return false;
	  }
	  public boolean LeftStop()
	  {
		return false;
	  }
	  public boolean RightStop()
	  {
		return false;
	  }
	  public boolean FocusNearStop()
	  {
		return false;
	  }
	  
	  public boolean ZoomTeleStop()
	  {
	
		return false;
	  }
	  public boolean ZoomWideStop()
	  {
	
		return false;
	  }
	  public boolean IrisOpenStop()
	  { 
		return false;
	  }
	  public boolean IrisCloseStop()
	  {
		return false;
	  }
	
}
