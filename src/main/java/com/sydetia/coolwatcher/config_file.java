/*
 * Holds one process-wide, in-memory set of viewer settings: per-channel video encoding values,
 * login and server details, alarm switches, and per-channel serial decoder parameters. Callers
 * reach it through get(), which creates the single instance on first use. They then read or write
 * values through paired getters and setters, or through the public fields directly. Nothing here
 * reads or writes storage; alarm_setting keeps its own copy of the alarm values in
 * SharedPreferences.
 */
package com.sydetia.coolwatcher;

public class config_file {
	/**
	 * The single shared instance, null until get() is first called.
	 */
	private static config_file m_config_file = null;//初始化部分参数
	/**
	 * Defaults to six zeros; every per-channel array in this class has six entries, indexed by
	 * channel 0 to 5.
	 */
	public int[] iStream_Type = new int[6]; /*可进行编码的视频码流主类型*/
	public int[] iFrame_Rate = {5,5,5,5,5,5}; /*编码视频图像传输帧率*/
	public int[] iBit_Rate = {96,96,96,96,96,96}; /*编码视频图像传输比特率*/
	public int iChan = 0; /*通道*/
	public int[] iVideo_Format = {1,1,1,1,1,1}; /*视频编码标准*/
	public int iplay_status = 0; /* 是否进行播放 */
	public String strDev_I2c;
	public String strDev_Sim;
	public String strDev_name;
	public String strDev_Passwd;
	public int iAuth_Port = 0;
	public String strAuth_Ip;
	public String strMyPhoneNum;
	public int iDev_Show_Login_Dlg = 0;
	
	/**
	 * Alarm switches written by setalarm and copied out by getalarm; iAlarmType stays 0 until
	 * setalarm runs.
	 */
	public boolean bOpenInfrared = false;
	public boolean bOpenMotionDetect = false;
	public boolean bRecordType = false;
	public boolean bAlarmVideoChn4 = false;
	public boolean bDefence_Enable = false;
	public int iAlarmType;

	/*DVR485 struct*/
	public short[] iDecoderType = {7,7,7,7,7,7};
	public short[] iPtzDecoderAddress = {1,1,1,1,1,1};
	public short[] iBoud_Rate = {9,9,9,9,9,9};
	public short[] iData_Bit = {3,3,3,3,3,3};
	public short[] iStop_Bite = {0,0,0,0,0,0};
	public short[] iCheck_Bit = {0,0,0,0,0,0};
	public short[] iFlow = {0,0,0,0,0,0};
	
	public boolean bbigpic = false;
	   
    /**
     * Private, so instances come only from config_file_init.
     */
    private config_file()
    {
	}
    private static synchronized void config_file_init() {   
    	
		m_config_file = new config_file();    
    }     
    /**
     * The first call builds the instance, and later calls return that same object, so every screen
     * shares its state.
     */
    public static config_file get()
    {   
    	if (m_config_file == null)       
    	{  
    		config_file_init();      
    	}  
    	return m_config_file;  
    } 
    /**
     * Returns the parsed value, or -1 (0xffffffff) when parsing throws. For example, "42" gives
     * 42, while "4x", "" or null give -1, so a real input of "-1" cannot be told apart from a
     * failure.
     */
    public int StrToInt(String strvalue)
    {
    	int ivalue = 0xffffffff;
    	
    	try { 
    		ivalue = Integer.parseInt(strvalue);
    	} catch (Exception e) {
    		System.out.println("The Tag isn't Integer!");
    		return ivalue;
    	}
    	return ivalue;
    }
    /**
     * Returns false for every file name and changes no field.
     */
    public boolean loadConfig(String Strfilename)
    {
    	return false;
    }
    /**
     * Returns false and writes nothing.
     */
    public boolean saveConfig()
    {
    	
    	return false;
    }
    public void setMyPhoneNum(String inPhoneNum)
    {
    	strMyPhoneNum = inPhoneNum;
    }    
    public void setDev_I2c(String inDev_I2c)
    {
    	strDev_I2c = inDev_I2c;
    }    
    public void setDev_Sim(String inDev_Sim)
    {
    	strDev_Sim = inDev_Sim;
    }    
    public void setDev_name(String inDev_name)
    {
    	strDev_name = inDev_name;
    }    
    public void setDev_Passwd(String inDev_Passwd)
    {
    	strDev_Passwd = inDev_Passwd;
    }    
    public void setDev_Show_Login_Dlg(int inDev_Show_Login_Dlg)
    {
    	iDev_Show_Login_Dlg = inDev_Show_Login_Dlg;
    }    
    public void setAuth_Ip(String inAuth_Ip)
    {
    	strAuth_Ip = inAuth_Ip;
    }    
    public void setAuth_Port(int inAuth_Port)
    {
    	iAuth_Port = inAuth_Port;
    } 
    /**
     * A chn outside 0 to 5 throws ArrayIndexOutOfBoundsException; the same holds for every
     * per-channel setter and getter below.
     */
    public void setStream_Type(int chn,int inStream_Type)
    {
    	iStream_Type[chn] = inStream_Type;
    }
    public void setFrame_Rate(int chn,int inFrame_Rate)
    {
    	iFrame_Rate[chn] = inFrame_Rate;
    }
    public void setBit_Rate(int chn,int inBit_Rate)
    {
    	iBit_Rate[chn] = inBit_Rate;
    }
    public void setChan(int inChan)
    {
    	iChan = inChan;
    }
    public void setVideo_Format(int chn,int inVideo_Format)
    {
    	iVideo_Format[chn] = inVideo_Format;
    }
    /**
     * Parameters run infrared, motion, defence, record type, channel-4 flag, alarm type, the same
     * order getalarm uses; alarm_setting calls both in that order.
     */
    public void setalarm(boolean inOpenInfrared,boolean inOpenMotionDetect,
    boolean inDefence_Enable,boolean inRecordType,boolean inAlarmVideoChn4,int inAlarmType)
    {
    	bOpenInfrared = inOpenInfrared;
    	bOpenMotionDetect = inOpenMotionDetect;
    	bRecordType = inRecordType; 
    	bAlarmVideoChn4 = inAlarmVideoChn4;
    	bDefence_Enable = inDefence_Enable;
    	iAlarmType = inAlarmType;	 
    }
    public void setVideo_bigpic(boolean in_bigpic)
    {
    	bbigpic = in_bigpic;
    }
    public void setPlay_Status(int in_play_status)
    {
    	iplay_status = in_play_status;
    }    
    
    /*485 struct*/
    public void set485DecoderType(int chn,short in_DecoderType)
    {
    	iDecoderType[chn] = in_DecoderType;
    }
    public void set485PtzDecoderAddress(int chn,short in_PtzDecoderAddress)
    {
    	iPtzDecoderAddress[chn] = in_PtzDecoderAddress;
    }
    public void set485PtzBoud_Rate(int chn,short in_Boud_Rate)
    {
    	iBoud_Rate[chn] = in_Boud_Rate;
    }
    public void set485PtzData_Bit(int chn,short in_Data_Bit)
    {
    	iData_Bit[chn] = in_Data_Bit;
    }
    public void set485PtzStop_Bite(int chn,short in_Stop_Bite)
    {
    	iStop_Bite[chn] = in_Stop_Bite;
    }
    public void set485PtzCheck_Bit(int chn,short in_Check_Bit)
    {
    	iCheck_Bit[chn] = in_Check_Bit;
    }
    public void set485PtzFlow(int chn,short in_Flow)
    {
    	iFlow[chn] = in_Flow;
    }
    public String getMyPhoneNum()
    {
    	return strMyPhoneNum;
    }
    public String getDev_I2c()
    {
    	return strDev_I2c;
    }
    /**
     * alarm_setting reads this in init to fill its SIM field.
     */
    public String getDev_Sim()
    {
    	return strDev_Sim;
    }    
    public String getDev_name()
    {
    	return strDev_name;
    }    
    public String getDev_Passwd()
    {
    	return strDev_Passwd;
    }    
    public int getDev_Show_Login_Dlg()
    {
    	return iDev_Show_Login_Dlg;
    }    
    public String getAuth_Ip()
    {
    	return strAuth_Ip;
    }    
    public int getAuth_Port()
    {
    	return iAuth_Port;
    }
    public int getStream_Type(int chn)
    {
    	return iStream_Type[chn];
    }
    public int getFrame_Rate(int chn)
    {
    	return iFrame_Rate[chn];
    }
    public int getBit_Rate(int chn)
    {
    	return iBit_Rate[chn];
    }
    public int getChan()
    {
    	return iChan;
    }
    public int getVideo_Format(int chn)
    {
    	return iVideo_Format[chn];
    }

    /**
     * Writes each field into element 0 of the matching array, so every array must have at least
     * one element; alarm_setting passes one-element arrays.
     */
    public void getalarm(boolean[] OpenInfrared,boolean[] OpenMotionDetect,boolean[] Defence_Enable,boolean[] RecordType,boolean[] AlarmVideoChn4,int [] AlarmType)
    {
    	OpenInfrared[0] = bOpenInfrared; 
    	OpenMotionDetect[0] = bOpenMotionDetect; 
    	Defence_Enable[0] = bDefence_Enable; 
    	RecordType[0] = bRecordType; 
    	AlarmVideoChn4[0] = bAlarmVideoChn4; 
    	AlarmType[0] = iAlarmType; 
    }  
    public boolean getVideo_bigpic()
    {
    	return bbigpic;
    }
    public int getPlay_Status()
    {
    	return iplay_status;
    }     
    /*485 struct*/
    public short get485DecoderType(int chn)
    {
    	return iDecoderType[chn];
    }
    public short get485PtzDecoderAddress(int chn)
    {
    	return iPtzDecoderAddress[chn];
    }
    public short get485PtzBoud_Rate(int chn)
    {
    	return iBoud_Rate[chn];
    }
    public short get485PtzData_Bit(int chn)
    {
    	return iData_Bit[chn];
    }
    public short get485PtzStop_Bite(int chn)
    {
    	return iStop_Bite[chn];
    }
    public short get485PtzCheck_Bit(int chn)
    {
    	return iCheck_Bit[chn];
    }
    public short get485PtzFlow(int chn)
    {
    	return iFlow[chn];
    } 
}
