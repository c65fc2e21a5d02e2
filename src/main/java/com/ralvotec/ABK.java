/*
 * Implements PTZProtocol with an eight-byte command frame in which, in the shown code, only the
 * address is ever set. SetAddress writes the address into the private COMMAND; every other method
 * returns false or, for CheckSum, does nothing, and none of them touches the frame. GetData
 * serializes the frame in field order and reports its length through the one-element size array.
 */
package com.ralvotec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ABK extends PTZProtocol {
	
	/**
	 * One frame reused by every GetData call; fields other than addr stay at their default of
	 * zero.
	 */
	private COMMAND cmd = new COMMAND();
		
	@Override
    public boolean SetAddress(int nAddress)
    {
		// Only the low eight bits are kept, so 300 becomes 44.
		cmd.addr = (byte)nAddress;
		return true;
    }
    
	@Override
    public byte [] GetData(int[] size)
    {
    	// size[0] receives 8, the frame length, so the caller must pass an array of at least one
    	// element; getBytes builds a new array on each call.
    	size[0] = cmd.getBytes().length;
		return cmd.getBytes();
    }
    
	@Override
    public boolean Up(int nSpeed)
    {
		return false;
    }
    
	@Override
    public boolean Down(int nSpeed)
    {
		return false;
    }
    
	@Override
    public boolean Left(int nSpeed)
    {
		return false;
    }
    
	@Override
    public boolean Right(int nSpeed)
    {
		return false;
    }
    
	@Override
    public boolean AutoScan()
    {
		return false;
    }
    
    public boolean FocusFarStop()
    {
		return false;
    }

	@Override
    public boolean LeftUp(int nSpeed)
    {
		return false;
    }
    
	@Override
    public boolean LeftDown(int nSpeed)
    {
		return false;
    }
	
	@Override
    public boolean RightUp(int nSpeed)
    {
		return false;
    }
    
	@Override
    public boolean RightDown(int nSpeed)
    {
		return false;
    }
    
	@Override
    public boolean Stop()
    {
		return false;
    }
    
    public boolean AutoScanStop()
    {
		return false;
    }
    
	@Override
    public boolean FocusFar()
    {
		return false;
    }
    
	@Override
    public boolean FocusNear()
    {
		return false;
    }
    
	@Override
    public boolean ZoomTele()
    {
		return false;
    }
    
	@Override
    public boolean ZoomWide()
    {
		return false;
    }
    
	@Override
    public boolean IrisOpen()
    {
		return false;
    }
    
	@Override
    public boolean IrisClose()
    {
		return false;
    }
	
	@Override
    public boolean SetPreSet(int preset)
    {
		return false;
    }
    
	@Override
    public boolean GotoPreSet(int preset)
    {
		return false;
    }
    
	/**
	 * chksum is never computed here and stays zero.
	 */
	@Override
    public void CheckSum()
    {
		return;
    }
    
	@Override
    public boolean ClearPreSet(int preset)
    {
		return false;
    }
    
	/**
	 * buff is neither read nor written.
	 */
	@Override
    public boolean CreateCmdPacket(byte[] buff)
    {
		return false;
    }
    
	@Override
    public boolean SetCommState()
    {
		return false;
    }
	
	@Override
    public boolean SetStickTime(int iTime,int preset)
    {
		return false;
    }
    
	@Override
    public boolean RunCruise(int iPath)
    {
		return false;
    }
    
	@Override
    public boolean ClearCruise(int iPath)
    {
		return false;
    }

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
    
	@Override
    public boolean StopCruise(int iPath)
    {
		return false;
    }
    
	@Override
    public boolean AddCruise(int preset,int iPath,int iSpeed,int iStayTime)
    {
		return false;
    }

    
	@Override
    public boolean StartEditCruisePath(int iPath)
    {
		return false;
    }
    
	@Override
    public boolean EndEditCruisePaht(int iPath)
    {
		return false;
    }
    
	/**
	 * Eight one-byte fields in wire order: begin, address, type, four data bytes and checksum.
	 */
	private class COMMAND
	{
		public byte	begin;
		public byte addr;
		public byte	type;
		public byte data1;
		public byte	data2;		
		public byte	data3;
		public byte	data4;
		public byte	chksum;

		public byte[] getBytes()
		{
			// The bytes collect in memory; closing the DataOutputStream before toByteArray flushes
			// everything into bytesOut.
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();  
			
    		DataOutputStream dos = new DataOutputStream(bytesOut);  

    		try {
				// writeByte writes the low eight bits of each field, so the output is exactly
				// eight bytes long.
				dos.writeByte(begin);
				dos.writeByte(addr);
				dos.writeByte(type);
				dos.writeByte(data1);
				dos.writeByte(data2);
				dos.writeByte(data3);
				dos.writeByte(data4);
				dos.writeByte(chksum);
				
				dos.close();
			} catch (IOException e) {
				// On an IOException the trace is printed and null is returned instead of the
				// frame.
				e.printStackTrace();
				return null;
			}  

        	return bytesOut.toByteArray();
		}
	}
}
