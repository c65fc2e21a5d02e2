/*
 * Holds RS-485 line settings as public fields only: decoder address and type, framing bits, flow
 * control, baud rate.
 */
package com.Talvatro;

public class RS485CFG {
	public short 	wDecoderAddress;
	//---------------------------------------------------
	public short 	wDecoderType;//u16
	//---------------------------------------------------
	public byte byDataBit;
	public byte byStopBit;
	public byte byParity;
	public byte byFlowcontrol;
	public int 	dwBaudRate;
}
