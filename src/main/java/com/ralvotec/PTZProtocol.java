/*
 * Declares the shared contract for pan-tilt-zoom protocol classes: numeric protocol identifiers,
 * size limits, fixed-size command holder types and abstract operations. A caller creates a
 * concrete subclass and sets the device address. It then calls one lens, movement, preset or
 * cruise operation to load a command into the subclass's state, and calls GetData to read the
 * encoded packet. In Pelco_P_TL and Pelco_d_pico, supported operations change that state and
 * return true, while the others return false and leave it untouched.
 */
package com.ralvotec;

public abstract class PTZProtocol {

	// 协议列表
	public final int YouLi = 0;
	public final int LiLin_1016 = 1;
	public final int LiLin_820 = 2;
	public final int Pelco_p = 3;
	public final int DM_DynaColor = 4;
	public final int HD600 = 5;
	public final int JC_4116 = 6;
	public final int Pelco_d_WX = 7;
	public final int Pelco_d_PICO = 8;
	public final int VCOM_VC_2000 = 9;
	public final int NETSTREAMER = 10;
	public final int SAE = 11;
	public final int SAMSUNG = 12;
	public final int KALATEL_KTD_312 = 13;
	public final int YAAN_V1 = 14;
	public final int TLPELCO_P = 15;
	public final int TL_HHX2000 = 16;
	public final int BBV = 17;
	public final int RM110 = 18;
	public final int KC3360S = 19;
	public final int ACES = 20;
	public final int ALSON = 21;
	public final int INV3609HD = 22;
	public final int HOWELL = 23;
	public final int TC_PELCO_P = 24;
	public final int TC_PELCO_D = 25;
	public final int AUTO_M = 26;
	public final int AUTO_H = 27;
	public final int ANTEN = 28;
	public final int CHANGLIN = 29;
	public final int DELTADOME = 30;
	public final int XYM_12 = 31;
	public final int ADR8060 = 32;
	public final int EVI = 33;
	public final int Demo_Speed = 34;
	public final int DM_PELCO_D = 35;
	public final int ST_832 = 36;
	public final int LC_D2104 = 37;
	public final int HUNTER = 38;
	public final int A01 = 39;
	public final int TECHWIN = 40;
	public final int WEIHAN = 41;
	public final int LG = 42;
	public final int D_MAX = 43;
	public final int PANASONIC = 44;
	public final int KTD_348 = 45;
	public final int INFINOVA = 46;
	public final int PIH_7625 = 47;
	public final int IDOME_IVIEW_LCU = 48;
	public final int Dennar_dDome = 49;
	public final int Philips = 50;
	public final int SAMPLE = 51;
	public final int PLD = 52;
	public final int PARCO = 53;
	public final int HY = 54;
	public final int GENERAL = 55;

	/**
	 * MAXCMDLEN, MAXCRUISENUM and MAXPIONTNUM size the arrays declared below: 8 bytes per stored
	 * command, 8 cruise slots, 128 points per alarm row.
	 */
	public final int MAXNAMELEN = 64;
	public final int MAXCRUISEPOINTNUM = 80;
	public final int MAXPIONTNUM = 128;
	public final int MAXCRUISENUM = 8;
	public final int MAXCMDLEN = 8;
	public final int MAXALARMNUM = 4;
	public final int MAXSTSIZE = 10246;

	/**
	 * A length byte plus a fixed MAXCMDLEN (8) byte buffer. Being a non-static inner class, it can
	 * only be created through an enclosing PTZProtocol instance.
	 */
	public class stCruiseCmd {
		byte iCmdLen;
		byte Cmd[] = new byte[MAXCMDLEN];
	}

	public class stAlarmActionCmd {
		byte iCmdLen;
		byte Cmd[] = new byte[MAXCMDLEN];
	}

	// 协议命令结构体
	public class PTZCmd {
		/**
		 * Eight slots for indexes 0 to 7, all null until something stores stCruiseCmd objects in
		 * them.
		 */
		stCruiseCmd theCruiseCmd[] = new stCruiseCmd[MAXCRUISENUM];
		stAlarmActionCmd theAlarmActionCmd[][];

		public PTZCmd() {
			// A 4 by MAXPIONTNUM (4 x 128) grid of null references. No stAlarmActionCmd objects are
			// created here.
			theAlarmActionCmd = new stAlarmActionCmd[4][MAXPIONTNUM];
		}
	}

	public abstract boolean SetCommState();

	public abstract void CheckSum();

	public abstract boolean CreateCmdPacket(byte[] buff);

	/**
	 * size is an out-parameter: implementations write the packet length into size[0], so callers
	 * must pass an array with at least one element.
	 */
	public abstract byte[] GetData(int[] size);

	/**
	 * Implementations keep only the low 8 bits of the address and put them in every later packet
	 * until the address is changed again.
	 */
	public abstract boolean SetAddress(int nAddress);

	public abstract boolean FocusFar(); // 调焦：远
	public abstract boolean FocusNear(); // 调焦：近

	public abstract boolean IrisOpen(); // 光圈：大
	public abstract boolean IrisClose(); // 光圈：小

	public abstract boolean ZoomTele(); // 变倍：大
	public abstract boolean ZoomWide(); // 变倍：小

	// 快速转动系统
	public abstract boolean Up(int nSpeed); // 向上

	/**
	 * Implementations narrow the speed to a byte, so only its low 8 bits reach the packet; for
	 * example, 300 becomes 44.
	 */
	public abstract boolean Down(int nSpeed); // 向下

	public abstract boolean Left(int nSpeed); // 向左

	public abstract boolean Right(int nSpeed); // 向右

	public abstract boolean LeftUp(int nSpeed); // 左上

	public abstract boolean LeftDown(int nSpeed); // 左下

	public abstract boolean RightUp(int nSpeed); // 右上

	public abstract boolean RightDown(int nSpeed); // 右下

	public abstract boolean Stop(); // 停止

	public abstract boolean SetStickTime(int iTime, int preset); // 设置预置点停留时间

	public abstract boolean SetPreSet(int preset); // 设置预置点

	public abstract boolean ClearPreSet(int preset); // 清除预置点

	public abstract boolean GotoPreSet(int preset); // 调用预置点

	public abstract boolean AutoScan(); // 自动扫描

	public abstract boolean RunCruise(int iPath); // 巡航路径

	public abstract boolean ClearCruise(int iPath); // 清除某一条已经设置的路径

	public abstract boolean AddCruise(int preset, int iPath, int iSpeed, int iStickTime); // 添加巡航点设置

	public abstract boolean StartEditCruisePath(int iPath); // 开始编辑巡航路径

	public abstract boolean EndEditCruisePaht(int iPath); // 编辑完成

	public abstract boolean StopCruise(int iPath); // 停止巡航路径

}
