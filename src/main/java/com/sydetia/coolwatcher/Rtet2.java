/*
 * Runs one client session against a remote video monitor and forwards its status to the app. Rtet2
 * is a lazily created singleton: a connect request reads settings from config_file and starts a
 * PlayThread. That thread signs in through Monitersdk, asks the server how to reach the monitor,
 * then gives a CRtspManger the socket and session data for one of four connection types. Events
 * come back as messages to m_Handler, which turns them into small status codes posted to the app's
 * Handler through Msgsend. Configuration calls start a worker thread and spin on the volatile
 * fields iauth and ithread until it reports back.
 */
package com.sydetia.coolwatcher;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.Talvatro.CCoreXML;
import com.Talvatro.Monitersdk;
import com.Talvatro.RS485CFG;
import com.lanbevik.lanbevik;
import com.ralvotec.DRAGON;
import com.ralvotec.HD600;
import com.ralvotec.HY;
import com.ralvotec.JY2000;
import com.ralvotec.KALATE;
import com.ralvotec.KONY_M800CI;
import com.ralvotec.KONY_MTR500;
import com.ralvotec.Lilin_1016;
import com.ralvotec.Lilin_FASTDOME;
import com.ralvotec.PTZProtocol;
import com.ralvotec.Pelco_P_TL;
import com.ralvotec.Pelco_d_pico;
import com.ralvotec.Pelco_d_wx;
import com.ralvotec.Pelco_p;
import com.ralvotec.SAMSUNG;
import com.ralvotec.SE300;
import com.ralvotec.SYYT;
import com.ralvotec.TcPelco_d;
import com.ralvotec.TcPelco_p;
import com.ralvotec.YX_V1200;
import com.ralvotec.Yaan_v1;

import java.io.File;
import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Holds all session state in instance fields that the caller's thread, the PlayThread, the worker
 * threads and m_Handler all read and write.
 */
public class Rtet2 {
	//码流类型
	public int m_nStreamType;
	
	/**
	 * Address and port of the authentication server, set by either ReadGeneralCfg overload and
	 * passed to every UserAnthenticate and ConnectAnalyze call.
	 */
	public String                m_cAuthSrvIP;                // 验证服务器地址
	public short                 m_nAuthSrvPort;
	/**
	 * Current channel index; ReadGeneralCfg uses it to pick the per-channel bit rate, frame rate,
	 * stream type and video format, and PtzControl uses it to pick the RS-485 decoder type and
	 * address.
	 */
	public int					  m_nVideoChl;				//通道号
	
	public String             m_cI2C;                      // 设备I2C
	/**
	 * Device password, sent only in ConnectAnalyze; Play logs it as asterisks rather than its
	 * value.
	 */
	public String             m_cPassWd;                   // 密码
	
	/**
	 * Bit rate and frame rate come from config_file for m_nVideoChl; Play sends them to
	 * ConnectAnalyze and SetChan sends them to CRtspManger.SetChan.
	 */
	public int					m_nBitRate;				//码流大小
	public int					m_nFrameRate;				//帧率
	/**
	 * The one instance handed out by get(); Rtet2_init creates it.
	 */
	private static Rtet2 m_Rtet2;
	
	/**
	 * Numbers for PTZ decoder protocols as stored in config_file; NewProtocol switches on the same
	 * numbers written as literals, and numbers it has no case for, such as 0, 2 or 55 (GENERAL),
	 * give no protocol object.
	 */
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
	public final int GENERAL = 55;		//相机通用的协议
	
	public final int MAXNAMELEN = 64;
	public final int MAXCRUISEPOINTNUM = 80;
	public final int MAXPIONTNUM = 128;
	public final int MAXCRUISENUM = 8;
	public final int MAXCMDLEN = 8;
	public final int MAXALARMNUM = 4;
	public final int MAXSTSIZE = 1024*10+6;
	
	/**
	 * m_monitersdk is shared by Play, the _org methods and every worker thread; after a successful
	 * sign-in its g_pHttpSocket supplies this client's public IP to the RTCP listener.
	 */
	public  USERINFO m_userInfo = new USERINFO();
	public Monitersdk m_monitersdk = new Monitersdk();
	/**
	 * Opened by Play so the server can be told a port; each connection method either closes it or
	 * links it to the new CRtspManger.
	 */
	protected RtcpListener m_rtcpListener = new RtcpListener();
	
	/**
	 * Timing and retry settings: the constructor sets defaults, and loadExtraCfg overwrites them
	 * at the start of every PlayThread and worker run; the make-hole values reach ConnectAnalyze
	 * and SetMakeHoleParam.
	 */
	protected boolean m_bLostFramProcess;
	protected int m_nFrameSliceInterval;
	protected int m_nHttpTimeOut;
	protected int m_nTimerID;
	protected int m_nMakeHoleTry;
	protected int m_nMakeHoleInterval;
	protected int m_nRtcpHbInterval;
	protected int m_nRtcpTimeOut;
	protected int m_nRtpHbInterval;
	protected int m_nRtpTimeOut;
	protected int m_nRtcpListenPort;
	protected boolean m_bModeFullScr;
	/**
	 * True while a PlayThread owns a session; volatile because PlayThread sets it while m_Handler
	 * and the button methods read it on other threads.
	 */
	protected volatile boolean m_bPlay;
	/**
	 * Passed to ConnectAnalyze to allow or forbid UDP hole punching; MSG_P2P_FAILED_RECONNECT
	 * clears it and IsNeedReconnect sets it from the last connection type.
	 */
	public boolean m_bP2pOpen;
	/**
	 * When true, a failed or dropped session is not restarted: PlayThread posts no
	 * MSG_VIDEO_DISCONNECT and IsNeedReconnect does nothing. OnBnClickedBtnConn clears it and
	 * StopPlayFun sets it.
	 */
	protected boolean m_bMannelStop;
	public String m_cPhoneNumber;
	/**
	 * The single active session manager; null means no session. Every connection method calls dtor
	 * on the old one before replacing it, and Pause, PtzControl, SetChan and the stream-switch
	 * methods return early when it is null.
	 */
	protected CRtspManger m_pRtspMg;
	/**
	 * Cached command builder for m_wPtzProtocol, rebuilt by GenPtzCmdHex when the protocol number
	 * changes.
	 */
	private PTZProtocol m_pPtz;
	
	protected String m_wszPicturSavePath;
	
	public int m_nVideoFormat;				//视频制式
	protected boolean m_bFirstPaint;
	protected byte[] m_strP2pSvrIP = new byte[20];			//UDP打洞服务器信息
	protected int m_nP2pSvrPort;
	protected byte[] m_strMyRtpPublicIP = new byte[20];			//UDP打洞信息
	protected int m_nMyRtpPort;
	protected int m_nMonitorRtpPort;
	protected int m_nMonitorRtcpPort;
	/**
	 * Monitor addresses and RTCP port taken from the connect-type XML by the connection methods,
	 * kept after the call returns.
	 */
	protected String m_szMonitorWanIP;
	protected String m_szMonitorLanIP;
	protected String m_szTransitSvrIP;
	protected String m_szP2pSvrIP;
	
	/**
	 * Handshake between a config method and its worker thread. -1 means no answer yet. The worker
	 * sets iauth to 0 (sign-in failed) or 1, then sets ithread to 1 for success, 0 for failure, or
	 * 2 when SetSecurityConfig reports a wrong old password; the caller puts both back to -1 after
	 * reading them.
	 */
	public volatile int iauth=-1;
	public volatile int ithread=-1;
	
	//用于获取布撤防信息
	public boolean[] g_bOpenInfrared = new  boolean[1];
	/**
	 * Together with g_bOpenInfrared above and the two lines below, one-element arrays act as
	 * out-parameters: GetAlarmCfgThread passes them to Monitersdk.GetAlarmCfg and GetAlarmCfg
	 * copies element 0 to its caller.
	 */
	public boolean[] g_bOpenMotionDetect = new  boolean[1];	
	public boolean[] g_bRecordType = new  boolean[1];
	public boolean[] g_bDefence_Enable = new  boolean[1];
	public int[] g_iAlarmType = new  int[1];
	
	/**
	 * PTZ speed, protocol number, previous protocol number and decoder address; the constructor
	 * reads protocol and address for channel 0, and PtzControl reloads both for m_nVideoChl before
	 * each command.
	 */
	public short                 m_wPtzSpeed;
	public short                 m_wPtzProtocol;
	public short                 m_wOldPtzProtocol;
	public short                 m_wPtzDecoderAddress;
	
	/**
	 * Non-blocking TCP channel for RTCP; ClientToMonitor_Connect and Transit_Connect create a new
	 * one and hand it to CRtspManger.SetParam.
	 */
	protected SocketChannel m_tcpRtcpSocketChl;
	
	/**
	 * UDP_MODE and TCP_MODE are the first argument of CRtspManger.SetMode; the stream-type strings
	 * name the two kinds of video the monitor can send.
	 */
	public  int			STREAME_REALTIME=0;	//实时流
	public  int			STREAME_FILE=1;				//录象文件
	public  int		UDP_MODE=0;
	public  int		TCP_MODE=1;											
	public  String				STREAM_TYPE_REALTIME= "realtime"; 		//实时视频流
	public  String				STREAM_TYPE_ALARM = "alarm"; 				//报警预录视频流				
		
	//链接类型
	public  String				CLIENT_MONITOR_DIRECT = "client-monitor-direct";
	/**
	 * Connection-type strings: ProcessConnect compares the server's ConnectType against them to
	 * choose a connection method, and each method passes its own string to SetMode.
	 */
	public  String				MONITOR_CLIENT_DIRECT = "monitor-client-direct";		
	public  String				UDP_HOLE = "client-monitor-p2p";
	public  String				CLIENT_MONITOR_TRANSIT = "client-monitor-middle-transfer";
	/**
	 * Last connection type the server chose; stored before the connect attempt, so IsNeedReconnect
	 * sees it even when that attempt failed.
	 */
	protected String m_szCurConnectType;
	
	Thread m_hPlayThread;
	
	/**
	 * The app's Handler, set by Init; while it is null, Msgsend drops every status code.
	 */
	public Handler msgsend_Handler;
	
	/**
	 * Internal message numbers are WM_USER plus an offset, for example MSG_VIDEO_DISCONNECT =
	 * 0x0400 + 1120 = 2144; m_Handler receives them from CRtspManger, which gets m_Handler through
	 * SetMessageWnd, and from PlayThread.
	 */
	final  int                        WM_USER	=	0x0400;
	final int                        MSG_REEIVE_CALL = WM_USER+ 1001;          //接收到呼叫
	final int                        MSG_UPDATE_UI = WM_USER+ 1012;            //更新界面元素

	final int                        MSG_ALARM = WM_USER+ 1101;
	final int                        ALARM_TYPE_CALL =WM_USER+ 1102;                  //告警外呼
	final int                        ALARM_TYPE_SMS = WM_USER+ 1103;                  //告警短信 
	final int                        MSG_P2P_FAILED_RECONNECT = WM_USER+ 1110; 
	final int                        MSG_VIDEO_DISCONNECT = WM_USER+ 1120; 
	final int                        MSG_VIDEO_CONNECTED = WM_USER+ 1121;        	 
	final int						 MSG_VIDEO_SWITCH = WM_USER+1130;
	final int						 MSG_VIDEO_TYPE_ALARM = WM_USER+1131;
	final int						 MSG_VIDEO_TYPE_REALTIME = WM_USER+1132;
	
	/**
	 * Status codes posted to the app's Handler as Message.what through Msgsend, for example AUTH,
	 * then AUTH_SUCCEED or AUTH_FAILED, while Play runs.
	 */
	final int CANNOT_SWITCH =1;
	final int ERROR_RECONNECT = 2;
	final int CONNECT_FAILED = 3;
	final int CONNECT = 4;
	final int GET_CONNECT_TYPE_FAILED = 5;
	final int GET_CONNECT_TYPE = 6;
	final int AUTH_SUCCEED = 7;
	final int AUTH_FAILED = 8;
	final int AUTH = 9;
	final int SWITCH_TO_REALTIME = 10;
	final int SWITCH_TO_ALARM = 11;
	final int CONNECT_SUCCEED = 12;
	final int SETInfrared_ON = 13;
	final int SETInfrared_OFF = 14;
	final int PASSWD_ERROR = 15;
	final int OTHER_ERROR = 16;
	
	/**
	 * PTZ command codes that GenPtzCmdHex switches on; the preset, cruise and stick-time commands
	 * take the preset, path and time arguments.
	 */
	final int SET_PRESET = 0x08;			///< 设置预置点，预置点值：1-255
	final int CLE_PRESET = 0x09;			///< 清除预置点，预置点值：1-255
	final int GOTO_PRESET = 0x27;			///< 转至预置点，预置点值：1-255

	final int ADD_CRUISE = 0x28;			///< 设置巡航，巡航道：1-8，巡航点值：1-32，停留时间，速度   
	final int CLN_CRUISE = 0x29;			///< 清除巡航点，清除一条巡航的路径 巡航道：1-8，巡航点值：0xFF
	final int SET_STICKTIME = 0x2a;			///< 设置停留时间，预置点号0xFF, 预置点停留时间 TIME
	final int AUTO_CRUISE = 0x2b;			///< 自动巡航，自动巡航：巡航道：1-8
	final int STOPCRUISE = 0x32;			///< 停止巡航
	final int CLE_CRUISE_PATH = 0x2c;			///< 清除整个巡航道
	final int START_EDIT_CRUISE_PATH = 0x2d;	///< 开始编辑巡航序列
	final int END_EDIT_CRUISE_PATH = 0x2e;		///< 编辑完毕
	

	
	//用于PTZ
	final int LIGHT_PWRON = 0x02;			///< 接通灯光电源
	final int WIPER_PWRON = 0x03;			///< 接通雨刷开关
	final int FAN_PWRON = 0x04;				///< 接通风扇开关
	final int HEATER_PWRON = 0x05;			///< 接通加热器开关
	final int AUX_PWRON = 0x06;				///< 接通辅助开关
	final int ZOOM_IN = 0x0b;
	final int ZOOM_OUT = 0x0c;
	final int FOCUS_NEAR = 0x0d;			///< 焦点以速度SS变近
	final int FOCUS_FAR = 0x0e;				///< 焦点以速度SS 变远
	final int IRIS_OPEN = 0x0f;				///< 光圈以速度SS扩大
	final int IRIS_CLOSE = 0x10;			///< 光圈以速度SS缩小
	final int TILT_UP = 0x15;				///< 云台以SS的速度上仰
	final int TILT_DOWN = 0x16;				///< 云台以SS的速度下俯
	final int PAN_LEFT = 0x17;				///< 云台以SS的速度左转
	final int PAN_RIGHT = 0x18;				///< 云台以SS的速度右转
	final int PAN_AUTO = 0x1d;				///< 云台以SS的速度自动左右来回扫描
	final int STOPPTZ = 0x1e;		
	
	/**
	 * Creates the instance under the class lock; get() calls it only when the field is still null.
	 */
	private static synchronized  void Rtet2_init()
	{
		m_Rtet2 = new Rtet2();
	}
	
	/**
	 * Returns the shared instance, creating it on first use; because m_Handler is built with the
	 * no-argument Handler constructor, the first call must be made on a thread that has a Looper.
	 */
	public static Rtet2  get()
	{
		if (m_Rtet2 == null)
		{
			Rtet2_init();
		}
		
		return m_Rtet2;
	}
	
	
	/**
	 * Sets the timing defaults and reads the phone number and the channel-0 PTZ protocol and
	 * address from config_file. Setting m_wOldPtzProtocol equal to m_wPtzProtocol leaves m_pPtz
	 * null, so GenPtzCmdHex builds the protocol object on its first call.
	 */
	private Rtet2()
	{
		m_bLostFramProcess = true;	//若为真，则开启丢帧策略
		m_nMakeHoleTry = 3;
		m_nMakeHoleInterval = 300;
		m_nRtcpHbInterval = 3000;
		m_nRtcpTimeOut = 20000;
		m_nRtpHbInterval = 5000;
		m_nRtpTimeOut = 20000;
		m_nRtcpListenPort = -1;
		m_bModeFullScr = true;
		m_bPlay = false;
		m_bP2pOpen = true;			//第一次打开时是否采用P2P方式连接
		m_bMannelStop = true;		//人工干预下是否允许自动重连
		m_cPhoneNumber = config_file.get().getMyPhoneNum();

		m_wszPicturSavePath = "\\PictureCaptured";
		m_nVideoFormat = 0;				//视频制式
		m_bFirstPaint = true;
		m_wPtzProtocol = config_file.get().get485DecoderType(0);
		m_wOldPtzProtocol = m_wPtzProtocol;

		m_wPtzDecoderAddress=config_file.get().get485PtzDecoderAddress(0);
		
	}
	
	
	/*
	 * 使用message向上层发送消息
	 * */
	
	public void TRACE_DEBUG(String text)
	{
		// Debug output goes only to standard output.
		System.out.println(text);
	}
	/**
	 * Wraps the code in a new Message and posts it to the app's Handler; does nothing when Init
	 * has not been called.
	 */
	public void Msgsend(int inwhat)
	{ 
		if (msgsend_Handler != null)
		{
			Message m1 =new Message();
	    	m1.what = inwhat;
	    	msgsend_Handler.sendMessage(m1);
    	
		}
		
	}
	
	/**
	 * Must be called before connecting, or the status codes sent during Play are lost.
	 */
	public void Init(Handler inHandler)
	{
		msgsend_Handler=inHandler;
	}

	/**
	 * Receives session events from CRtspManger and PlayThread on the thread whose Looper it is
	 * bound to, and turns them into status codes for the app, a reconnect or a connection retry.
	 */
	public Handler m_Handler =
		new Handler()
	   {
		   // Kept across messages and printed after each one, so the log shows the most recent
		   // alarm type, not necessarily the current message's.
		   String szAlarmType = "No Alarm";

		   @Override
		   public void handleMessage(Message msg)
		   {
			   
			   switch (msg.what)
			   {
			   // An alarm call starts a connection only when nothing is playing; if a session is
			   // active the message is ignored and nothing is printed.
			   case ALARM_TYPE_CALL:
			   {
				   if (m_bPlay)
				   {
					   return;
				   }
				   szAlarmType = "alarm type ,calling";
				   OnBnClickedBtnConn();
			   }
			   break;
			   
			   case ALARM_TYPE_SMS:
			   {
				   szAlarmType = "alarm type ,message";
			   }
			   break;
			   
			   // UDP hole punching failed, so m_bP2pOpen is cleared before reconnecting;
			   // ConnectAnalyze then asks the server for a route without P2P, such as transit.
			   case MSG_P2P_FAILED_RECONNECT:
			   {
				   System.out.println("UDP makeHole failed, try Tcp Transit...");
				   m_bP2pOpen = false;
				   OnBnClickedBtnConn();
			   }
			   break;
			   
			   // A dropped or failed session goes through IsNeedReconnect, which restarts it
			   // unless the user stopped playback.
			   case MSG_VIDEO_DISCONNECT:
			   {
				   IsNeedReconnect();
			   }
			   break;
			   
			   case MSG_VIDEO_CONNECTED:   //连接成功后的处理函数
			   {
				   Msgsend(CONNECT_SUCCEED);
				   System.out.println("Video-connect Success....");
			   }
			   break;
			   
			   case MSG_VIDEO_SWITCH:
			   {
				   TRACE_DEBUG("Recv MSG_VIDEO_SWITCH msg\n");
			   }
			   break;
			   
			   // Switch notices from the session are passed to the app as SWITCH_TO_ALARM or
			   // SWITCH_TO_REALTIME.
			   case MSG_VIDEO_TYPE_ALARM:  
			   {
				   Msgsend(SWITCH_TO_ALARM);
				   System.out.println("Prepare switch to arlarm preRecord scene...");
			   }
			   break;
			   
			   case MSG_VIDEO_TYPE_REALTIME:
			   {
				   Msgsend(SWITCH_TO_REALTIME);
				   System.out.println("Prepare swith to realtime scene....");
			   }
			   break;
			   
			   default:
				   break;
			   }
			   // Runs for every message, including unknown codes that fall into default.
			   System.out.println("alarm Type: "+szAlarmType);
		   }
	   };
	
	/**
	 * Starts a session. It reloads settings, stops any current session, starts the decoder and
	 * marks play status 1 in config_file, then starts a PlayThread that does the network work off
	 * the calling thread.
	 */
	public void OnBnClickedBtnConn()
	{
		System.out.println(System.currentTimeMillis() + ",Connecting....2..");
		
		if (!ReadGeneralCfg())
		{
			System.out.println("lack Conf file!");
		}
		System.out.println(System.currentTimeMillis() + ",Connecting....3..");
		
		if (m_bPlay)
		{
			OnBnClickedBtnStop();
			// Cleared here so the new PlayThread takes its connect branch; if m_bPlay stayed true,
			// the thread would pause the session instead.
			m_bPlay = false;
		}
		// Cleared after the stop because OnBnClickedBtnStop sets it to true; while it is false, a
		// failed Play or a disconnect leads to an automatic reconnect.
		m_bMannelStop = false;
		lanbevik.get().Play264_Play(0, 0);
		config_file.get().setPlay_Status(1);
		
		new PlayThread(this);
	}
	
	public void OnBnClickedBtnExit()
	{
		
	}
	
	public boolean RtspPlay()
	{
		return true;
	}
	
	public boolean InitPlayWnd(int hPlayWnd)
	{
		return true;
	}
	
	/**
	 * Applies fixed values over the constructor defaults, for example 30 hole-punch tries at 1000
	 * ms, about 30 seconds, instead of 3 at 300 ms; each PlayThread and worker thread calls it
	 * first.
	 */
	public boolean loadExtraCfg()
	{
		m_nMakeHoleTry = 30;
		m_nMakeHoleInterval = 1000;
		m_nRtcpHbInterval = 4000;
		m_nRtcpTimeOut = 10000;
		m_nRtpHbInterval = 3000;
		m_nRtpTimeOut = 20000;
		m_bLostFramProcess = true;
		m_nFrameSliceInterval = 10;
		return true;
	}
	
	/**
	 * Reads the same timing settings from an XML file. It returns false on the first value that is
	 * missing or negative, keeping any fields already updated. The Rtcp and Rtp sections are
	 * optional, but MakeHoleInf is required.
	 */
	public boolean LoadExtraCfg()
	{
		boolean Result = false;
		
		String strPathName = null;
		
		strPathName += "\\" + m_cPhoneNumber + "\\" + "AdvancedCfg_UDP.xml";
		CCoreXML vXML = new CCoreXML();
		
		if (!vXML.LoadXML(strPathName))
		{
			TRACE_DEBUG("LoadExtraCfg Loadxml failed \n");
			return Result;
		}

		boolean bResult = vXML.MoveTo("MakeHoleInf");
		if (bResult)
		{
			// The current element is turned back into text and parsed on its own, so the QueryLng
			// calls below see only that section.
			String tempXml = vXML.GetXml(vXML.GetCurrentElem());
			CCoreXML vXmlTemp = new CCoreXML();
			vXmlTemp.LoadXML(tempXml);
			
			int lTemp = vXmlTemp.QueryLng("MaxTry");
			if (lTemp < 0)
			{
				return Result;
			}
			m_nMakeHoleTry = lTemp;
			
			lTemp = vXmlTemp.QueryLng("Interval");
			if (lTemp < 0)
			{
				return Result;
			}
			m_nMakeHoleInterval = lTemp;
			
			// The search goes on in the whole document vXML, not in the MakeHoleInf copy.
			bResult = vXML.MoveTo("Rtcp");
			if (bResult)
			{
				tempXml = vXML.GetXml(vXML.GetCurrentElem());
				CCoreXML vXmlTemp1 = new CCoreXML();
				vXmlTemp1.LoadXML(tempXml);
			
				lTemp = vXmlTemp1.QueryLng("HbInterval");
				if (lTemp < 0)
				{
					return Result;
				}
				m_nRtcpHbInterval = lTemp;
				
				lTemp = vXmlTemp1.QueryLng("TimeOut");
				if (lTemp < 0)
				{
					return Result;
				}
				m_nRtcpTimeOut = lTemp;
			}
			
			bResult = vXML.MoveTo("Rtp");
			if (bResult)
			{
				tempXml = vXML.GetXml(vXML.GetCurrentElem());
				CCoreXML vXmlTemp1 = new CCoreXML();
				vXmlTemp1.LoadXML(tempXml);
				
				lTemp = vXmlTemp1.QueryLng("HbInterval");
				if (lTemp < 0)
				{
					return Result;
				}
				m_nRtpHbInterval = lTemp;
				
				lTemp = vXmlTemp1.QueryLng("TimeOut");
				if (lTemp < 0)
				{
					return Result;
				}
				
				m_nRtpTimeOut = lTemp;
				
				lTemp = vXmlTemp1.QueryLng("LostFramProc");
				if (lTemp < 0)
				{
					return Result;
				}
				// LostFramProc 1 turns frame dropping on; any other non-negative value, such as 0
				// or 2, turns it off.
				if (lTemp == 1)
				{
					m_bLostFramProcess = true;
				}
				else
				{
					m_bLostFramProcess = false;
				}
				
				lTemp = vXmlTemp1.QueryLng("FrameSliceInterval");
				if (lTemp < 0)
				{
					return Result;
				}			
				m_nFrameSliceInterval = lTemp;
			}			
		}
		else
		{
			return Result;
		}
		Result = true;
		return Result;
	}
	
	/**
	 * Runs on a PlayThread and posts a status code at each stage. It signs in with a timeout
	 * argument of 20, opens the RTCP listener, asks the server for the connection type using the
	 * listener's port, checks for an ERROR reply, then builds the connection. Every failure
	 * returns false, and PlayThread decides whether to retry.
	 */
	public boolean Play(boolean bP2pOpen)
	{
		TRACE_DEBUG(System.currentTimeMillis() + ",m_cAuthSrvIP = " + m_cAuthSrvIP);
		TRACE_DEBUG(System.currentTimeMillis() + ",m_nAuthSrvPort = " + m_nAuthSrvPort);
		TRACE_DEBUG(System.currentTimeMillis() + ",m_cI2C = " + m_cI2C);
		TRACE_DEBUG(System.currentTimeMillis() + ",m_cPhoneNumber = " + m_cPhoneNumber);
		TRACE_DEBUG(System.currentTimeMillis() + ",m_cPassWd = ******");
		DrawTextOnPlayCtrl(System.currentTimeMillis() + ",begin connecting authSvr.......");
		Msgsend(AUTH);
		if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
		{
			DrawTextOnPlayCtrl("[Play]connect authSvr failed!");
			Msgsend(AUTH_FAILED);
			return false;
		}
		
		TRACE_DEBUG("[Play]Connect authSvr Success!");
		Msgsend(AUTH_SUCCEED);
		
		try
		{
			// The listener must be open before ConnectAnalyze because its local port is part of
			// that request; a failed listen or an IOException ends the attempt.
			if (!m_rtcpListener.listen())
			{
				System.out.println("######Listen Monitor Failed######");
				return false;
			}
			// Uses the public IP that Monitersdk recorded during the sign-in above, so this call
			// has to come after UserAnthenticate.
			m_rtcpListener.setMyPublicIp(m_monitersdk.g_pHttpSocket.m_strMyPublicIp);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		m_nRtcpListenPort = m_rtcpListener.getLocalPort();
		TRACE_DEBUG("######Rtcp listen port = " + m_nRtcpListenPort + "#######");
		
		Msgsend(GET_CONNECT_TYPE);
		String strResult = m_monitersdk.ConnectAnalyze(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, 
				m_nAuthSrvPort, m_nRtcpListenPort, 
				m_nMakeHoleTry, m_nMakeHoleInterval, 
				bP2pOpen, 
				m_nStreamType, m_nVideoFormat, m_nFrameRate, 
				m_nBitRate, m_nVideoChl, m_cPassWd);
		
		// No answer from the server: the listener opened above is closed before failing.
		if (null == strResult)
		{
			DrawTextOnPlayCtrl("Get connect-type failed...!");
			Msgsend(GET_CONNECT_TYPE_FAILED);
			m_rtcpListener.close();
			return false;
		}
		CCoreXML vXml = new CCoreXML();
		if (!vXml.LoadXML(strResult))
		{
			TRACE_DEBUG("Play load xml failed \n");
			return false;
		}
		// On a password error the PlayThread sleeps 300000 ms, five minutes, before returning
		// false, which also holds back any automatic reconnect for that long.
		String strMsgType = vXml.Query("ERROR");
		if (null != strMsgType)
		{
			if (strMsgType.equals("PASSWD_ERROR"))
			{
				DrawTextOnPlayCtrl("密码错误!");
				Msgsend(PASSWD_ERROR);
				SystemClock.sleep(300000);
				return false;
			}
		}
		DrawTextOnPlayCtrl("Get connect-type: " + strResult);
		Msgsend(CONNECT);
		// The whole reply XML goes to ProcessConnect; on failure the listener is closed and
		// CONNECT_FAILED is posted.
		if (!ProcessConnect(strResult))
		{
			TRACE_DEBUG("Build Connect Failed!!\n");
			Msgsend(CONNECT_FAILED);
			m_rtcpListener.close();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks the reply: WAN-IP and LAN-IP must be present, MSGTYPE must equal "ConnectInfo", and a
	 * ConnectType must be inside that element. It then calls the method for that type, which
	 * parses the full XML again for its own fields. An unknown type returns false.
	 */
	public boolean ProcessConnect(String strXml)
	{
		boolean bRtn = false;
		if (null == strXml)
		{
			return bRtn;
		}
		
		CCoreXML vXml = new CCoreXML();
		if (!vXml.LoadXML(strXml))
		{
			TRACE_DEBUG("ProcessConnect load xml failed \n");
			return false;
		}
		
		String szWanIp = vXml.Query("WAN-IP");
		String szLanIP = vXml.Query("LAN-IP");
		if (null == szWanIp || null == szLanIP)
		{
			System.out.println("[ProcessConnect]Get WAN-IP or LAN-IP failed!");
			return bRtn;
		}
		TRACE_DEBUG("Monitor WAN-IP=" + szWanIp + ",LAN-IP=" + szLanIP + "\n");
		
		String strValue = vXml.Query("MSGTYPE");
		if (!strValue.equals("ConnectInfo"))
		{
			TRACE_DEBUG("[ProcessConnect]Can't Get Connecect Type 1!\n");
			return bRtn;
		}
		if (!vXml.MoveTo("ConnectInfo"))
		{
			TRACE_DEBUG("[ProcessConnect]Can't Get Connecect Type 2!\n");
			return bRtn;
		}
		String strConnectType = vXml.Query("ConnectType");
		if (null == strConnectType)
		{
			TRACE_DEBUG("[ProcessConnect]Can't Get Connecect Type 3!\n");
			return bRtn;
		}
		// Stored before the method is called, so IsNeedReconnect uses this type even when the
		// connection fails.
		m_szCurConnectType = strConnectType;
		if (m_szCurConnectType.equals(CLIENT_MONITOR_DIRECT))
		{
			bRtn = ClientToMonitor_Connect(strXml);
		}
		else if (strConnectType.equals(MONITOR_CLIENT_DIRECT))
		{
			bRtn = MonitorToClient_Connect(strXml);
		}
		else if (strConnectType.equals(UDP_HOLE))
		{
			bRtn = UdpP2p_Connect(strXml);
		}
		else if (strConnectType.equals(CLIENT_MONITOR_TRANSIT))
		{
			bRtn = Transit_Connect(strXml);
		}
		else
		{
			TRACE_DEBUG("[ProcessConnect]connectType wrong!");
		}
		
		return bRtn;
	}
	
	/**
	 * Used when the client dials the monitor. The RTCP listener is closed, a new CRtspManger is
	 * made and the monitor's LAN IP, RTCP port, random value and session id are read; QueryLng's
	 * -1 counts as missing. It succeeds only if a non-blocking TCP channel opens, and then resumes
	 * the manager's thread.
	 */
	public boolean ClientToMonitor_Connect(String strXml)
	{
		boolean result = false;
		
		TRACE_DEBUG("start Client To Monitor ##############" );
		//释放接收服务器连接信息控件资源
		m_rtcpListener.close();
		
		if (null != m_pRtspMg)
		{
			m_pRtspMg.dtor();
			m_pRtspMg = null;
		}
		//真，让session Manager线程一燥待命。
		m_pRtspMg = new CRtspManger(true, m_monitersdk);
		
		CCoreXML vXml = new CCoreXML();
		if (!vXml.LoadXML(strXml))
		{
			TRACE_DEBUG("[ClientToMonitor_Connect] load xml failed!");
			
			return false;
		}
		String szRandom;
		
		m_szMonitorWanIP = vXml.Query("WAN-IP");
		m_szMonitorLanIP = vXml.Query("LAN-IP");
		m_nMonitorRtcpPort = vXml.QueryLng("RtcpPort");
		szRandom = vXml.Query("RandomValue");
		int lSessionId;
		lSessionId = vXml.QueryLng("SessionId");
		// Any missing field drops the new manager again, so m_pRtspMg is null after this failure.
		if (null == m_szMonitorWanIP || null == m_szMonitorLanIP || null == szRandom || -1 == m_nMonitorRtcpPort || -1 == lSessionId)
		{
			if (null != m_pRtspMg)
			{
				m_pRtspMg.dtor();
				m_pRtspMg = null;
			}
			return result;
		}
		
		m_tcpRtcpSocketChl = getNonBlockTcpChl();
		if (null == m_tcpRtcpSocketChl)
		{
			if (null != m_pRtspMg)
			{
				m_pRtspMg.dtor();
				m_pRtspMg = null;
			}			
		}
		else
		{
			// The monitor's LAN address, not its WAN address, is the RTCP target here; the P2P
			// server arguments are null and 0.
			m_pRtspMg.SetParam(m_tcpRtcpSocketChl, m_szMonitorLanIP, m_nMonitorRtcpPort, null, 0);
			m_pRtspMg.SetMyTel(m_cPhoneNumber);
			m_pRtspMg.SetMode(TCP_MODE, CLIENT_MONITOR_DIRECT);
			m_pRtspMg.SetRandom(szRandom);
			m_pRtspMg.SetSessionId(lSessionId);
			m_pRtspMg.SetMessageWnd(m_Handler);
			m_pRtspMg.ResumeThread();
			result = true;
		}

		return result;
	}
	
	/**
	 * Used when the monitor dials the client. The RTCP listener stays open and is linked to the
	 * new manager through setMyRtspManager and SetListener, so the incoming connection reaches it.
	 * Unlike ClientToMonitor_Connect, RtcpPort is not checked for -1.
	 */
	public boolean MonitorToClient_Connect(String strXml)
	{
		boolean result = false;

		TRACE_DEBUG("start MonitorTo client ##############\n");
		if (null != m_pRtspMg)
		{
			m_pRtspMg.dtor();
			m_pRtspMg = null;
		}
		m_pRtspMg = new CRtspManger(true, m_monitersdk);
		m_rtcpListener.setMyRtspManager(m_pRtspMg);
		
		CCoreXML vXml = new CCoreXML();
		if (!vXml.LoadXML(strXml))
		{
			TRACE_DEBUG("[MonitorToClient_Connect] load xml failed!");
			m_rtcpListener.close();
			
			return false;
		}
		String szRandom;
		
		m_szMonitorWanIP = vXml.Query("WAN-IP");
		m_szMonitorLanIP = vXml.Query("LAN-IP");
		m_nMonitorRtcpPort = vXml.QueryLng("RtcpPort");
		szRandom = vXml.Query("RandomValue");
		int lSessionId;
		lSessionId = vXml.QueryLng("SessionId");
		// The listener is closed on this failure, but the new manager stays in m_pRtspMg.
		if (null == m_szMonitorWanIP || null == m_szMonitorLanIP || null == szRandom || -1 == lSessionId)
		{
			m_rtcpListener.close();
			return result;
		}
		m_pRtspMg.SetListener(m_rtcpListener);
		m_pRtspMg.SetParam(m_tcpRtcpSocketChl, m_szMonitorLanIP, m_nMonitorRtcpPort, null, 0);
		m_pRtspMg.SetMyTel(m_cPhoneNumber);
		m_pRtspMg.SetMode(TCP_MODE, MONITOR_CLIENT_DIRECT);
		m_pRtspMg.SetRandom(szRandom);
		m_pRtspMg.SetSessionId(lSessionId);
		m_pRtspMg.SetMessageWnd(m_Handler);
		m_pRtspMg.ResumeThread();
		result = true;

		return result;
	}
	
	/**
	 * UDP hole punching through a P2P server. The listener is closed and the old manager released
	 * first. The server's IPv4 address and port, the random value, the session id and
	 * P2pPortDriftRange are read, and a new manager is made only when they are present. If they
	 * are not, m_pRtspMg stays null.
	 */
	public boolean UdpP2p_Connect(String strXml)
	{
		boolean result = false;
		
		TRACE_DEBUG("start in UDP P2P mode############## \n");
		m_rtcpListener.close();
		
		if (null != m_pRtspMg)
		{
			m_pRtspMg.dtor();
			m_pRtspMg = null;			
		}
		CCoreXML vXml = new CCoreXML();
		if (!vXml.LoadXML(strXml))
		{
			TRACE_DEBUG("[UdpP2p_Connect] load xml failed!");
			return false;
		}
		String szRandom;
		String szWanIP;
		szWanIP = vXml.Query("IPv4");
		m_nP2pSvrPort =vXml.QueryLng("Port");
		m_szP2pSvrIP = szWanIP;
		szRandom = vXml.Query("RandomValue");
		int lSessionId;
		lSessionId = vXml.QueryLng("SessionId");
		int nPortDriftRange;
		nPortDriftRange = vXml.QueryLng("P2pPortDriftRange");
		if (null == m_szP2pSvrIP || null == szRandom || -1 == lSessionId || -1 == nPortDriftRange)
		{
			return result;
		}
		//真，让session Manager线程一燥待命。
		m_pRtspMg = new CRtspManger(true, m_monitersdk);
		m_pRtspMg.SetParam(null, m_szMonitorWanIP, 0, m_szP2pSvrIP,m_nP2pSvrPort);
		m_pRtspMg.SetMyTel(m_cPhoneNumber);
		// Hole-punch attempts use the retry count and interval from loadExtraCfg, for example 30
		// tries 1000 ms apart, plus the port drift range from the server.
		m_pRtspMg.SetMakeHoleParam(m_nMakeHoleTry, m_nMakeHoleInterval, nPortDriftRange);
		m_pRtspMg.SetMode(UDP_MODE, UDP_HOLE);
		m_pRtspMg.SetRandom(szRandom);
		m_pRtspMg.SetSessionId(lSessionId);
		m_pRtspMg.SetMessageWnd(m_Handler);
		m_pRtspMg.ResumeThread();

		result = true;
		return result;
	}
	
	/**
	 * Connects through a transit server over TCP. The listener stays linked to the new manager.
	 * TransitIP and TransitPort become the RTCP target, and a negative port or session id is
	 * rejected rather than only -1. Every failure closes the listener.
	 */
	public boolean Transit_Connect(String strXml)
	{
		boolean result = false;
		
		TRACE_DEBUG(System.currentTimeMillis() +",client-monitor-middle-transfer ################\n");
		if (null != m_pRtspMg)
		{
			m_pRtspMg.dtor();
			m_pRtspMg = null;			
		}
		m_pRtspMg = new CRtspManger(true, m_monitersdk);
		m_rtcpListener.setMyRtspManager(m_pRtspMg);
		
		CCoreXML vXml = new CCoreXML();
		if (!vXml.LoadXML(strXml))
		{
			TRACE_DEBUG("[Transit_Connect] load xml failed!");
			m_rtcpListener.close();
			return false;
		}
		m_szTransitSvrIP = vXml.Query("TransitIP");
		m_nMonitorRtcpPort = vXml.QueryLng("TransitPort");
		if (null == m_szTransitSvrIP || m_nMonitorRtcpPort < 0)
		{
			m_rtcpListener.close();
			return result;
		}
		String szRandom;
		szRandom = vXml.Query("RandomValue");
		int lSessionId;
		lSessionId = vXml.QueryLng("SessionId");
		if (null == szRandom || lSessionId < 0)
		{
			m_rtcpListener.close();
			return result;
		}
	    m_tcpRtcpSocketChl = getNonBlockTcpChl();
	    if (null == m_tcpRtcpSocketChl)
	    {
			m_rtcpListener.close();
	    	return false;
	    }
	    
	    m_pRtspMg.SetParam(m_tcpRtcpSocketChl, m_szTransitSvrIP, m_nMonitorRtcpPort, null, 0 );
	    m_pRtspMg.SetMyTel(m_cPhoneNumber);
	    m_pRtspMg.SetMode(TCP_MODE, CLIENT_MONITOR_TRANSIT);
	    m_pRtspMg.SetRandom( szRandom );
	    m_pRtspMg.SetSessionId(lSessionId);
	    m_pRtspMg.SetMessageWnd(m_Handler);
	    
	    System.out.println(System.currentTimeMillis() + ",para setted, resume RTSP thread......");
	    // 释放等待信息消息线程
	    m_pRtspMg.ResumeThread();
	    result = true;
	    return result;
	}
	
	
	/**
	 * Opens an unconnected TCP channel in non-blocking mode; the address goes to CRtspManger
	 * separately through SetParam. On IOException any half-opened channel is closed and null is
	 * returned, which callers treat as failure.
	 */
	public SocketChannel getNonBlockTcpChl()
	{
		SocketChannel tcpSockChl = null;
		try
		{
			tcpSockChl = SocketChannel.open();
			tcpSockChl.configureBlocking(false);
		}
		catch (IOException e)
		{
			if (null != tcpSockChl)
			{
				try {tcpSockChl.close();} catch (IOException e1) {}
			}
			tcpSockChl = null;
		}
		return tcpSockChl;
	}
	
	/**
	 * Releases the manager and listener without the RTSP teardown, decoder stop and play-status
	 * update that Stop performs.
	 */
	public void OnExit()
	{
		if (m_pRtspMg != null)
		{
			m_pRtspMg.dtor();
			m_pRtspMg = null;
		}
		m_rtcpListener.close();
	}
	
	/**
	 * Returns false when no session exists; PlayThread calls it when it finds m_bPlay already set.
	 */
	public boolean Pause()
	{
		if (m_pRtspMg == null)
		{
			return false;
		}
		m_pRtspMg.RtspPause();
		
		return true;
	}
	
	public  void OnOK()
	{
		Stop();
	}
	
	/**
	 * Cancels any pending HTTP request, sends RTSP teardown while the manager still exists,
	 * releases it, then closes the listener. It stops the decoder and sets play status 0, undoing
	 * what OnBnClickedBtnConn started.
	 */
	public boolean Stop()
	{
		m_monitersdk.CancleHttpRequst();
		if (m_pRtspMg != null)
		{
			m_pRtspMg.RtspTearDown();
			m_pRtspMg.dtor();
			m_pRtspMg = null;
		}
		m_rtcpListener.close();
		
		// 停止C264相关进程
		lanbevik.get().Play264_Stop(0);
		config_file.get().setPlay_Status(0);
		return true;
	}
	
	
	/**
	 * Restarts the session after an error unless playback was stopped by hand. P2P is allowed
	 * again unless the last route was transit, so after a P2P failure falls back to transit, later
	 * drops keep using transit.
	 */
	public void IsNeedReconnect()
	{
	    if (!m_bMannelStop)
	    {
	    	Msgsend(ERROR_RECONNECT);
	        System.out.println("exception, reconnect!");
	        if (!ReadGeneralCfg())
	        {
	          System.out.println("confInfo lack, can't connect!");
	        }
	        else
	        {
	          m_bMannelStop = false;
	          if (m_bPlay)
	          {
	        	  m_bPlay = false;
	          }
	          m_bP2pOpen = CLIENT_MONITOR_TRANSIT.equals(m_szCurConnectType) ? false : true;
	          new PlayThread(this);
	        }
	      }
	}
	
	/**
	 * Stop path: StopPlayFun sets m_bMannelStop before calling Stop, so disconnect messages caused
	 * by the teardown do not start a reconnect.
	 */
	public void OnBnClickedBtnStop()
	{
		StopPlayThread();
	}
	
	/**
	 * Asks the session to switch to alarm video with argument 0; OnStreamRealtime below uses 1.
	 * Without a session, CANNOT_SWITCH is posted and false returned.
	 */
	public boolean OnStreamAlarm()
	{
		if (m_pRtspMg != null)
		{
			 m_pRtspMg.VideoSwtich(0);
		}
		else
		{
			TRACE_DEBUG("目前视频未连接成功前无法切换\n");
			Msgsend(CANNOT_SWITCH);
			return false;
		}
		return true;
	}
    
	public boolean OnStreamRealtime()
	{
		if (m_pRtspMg != null)
		{
			m_pRtspMg.VideoSwtich(1);
		}
		else
		{
			TRACE_DEBUG("目前视频未连接成功前无法切换\n");
			Msgsend(CANNOT_SWITCH);
			return false;
		}
		return true;
	}
	
	public int StopPlayThread()
	{
	    StopPlayFun();
	    return 0;
	}
	
	public void StopPlayFun()
	{
		m_bMannelStop = true;
	    Stop();
	    m_bPlay = false;
	}
	
	/**
	 * Fills the session fields with fixed values instead of config_file; format is 1 here while
	 * the constructor sets 0.
	 */
	public boolean ReadDefaultGeneralCfg()
	{    
		m_cI2C = "DEVICE_I2C_PLACEHOLDER";
		m_cPassWd = "PASSWORD_PLACEHOLDER";
		m_cPhoneNumber = "13800000000";
		m_cAuthSrvIP = "203.0.113.10";
		m_nAuthSrvPort = 80;
		
		m_nBitRate = 96;//码流大小
		m_nFrameRate = 5;
		
		m_nStreamType = 0;   //视频流类型
		m_nVideoChl = 0;     //当前通道
		m_nVideoFormat = 1;  
		
		return true;
	}
	/**
	 * The channel is read first because the bit rate, frame rate, stream type and format getters
	 * take it as an index. The port is cast to short, so values above 32767 wrap, for example
	 * 40000 becomes -25536. It always returns true.
	 */
	public boolean ReadGeneralCfg()
	{
		//从文件中读取这些配置信息
		m_nVideoChl = config_file.get().getChan();
		
		m_cI2C = config_file.get().getDev_I2c();
		
		m_cPassWd = config_file.get().getDev_Passwd();
		
		m_cPhoneNumber = config_file.get().getMyPhoneNum();
		
		m_cAuthSrvIP = config_file.get().getAuth_Ip();
		
		m_nAuthSrvPort = (short)config_file.get().getAuth_Port();
		
		m_nBitRate = config_file.get().getBit_Rate(m_nVideoChl);
		
		m_nFrameRate = config_file.get().getFrame_Rate(m_nVideoChl);
		
		m_nStreamType = config_file.get().getStream_Type(m_nVideoChl);   //视频流类型
		
		m_nVideoFormat = config_file.get().getVideo_Format(m_nVideoChl); 
		
		return true;
	}
	
	public boolean ReadGeneralCfg(String strXml)
	{
		//从文件中读取这些配置信息
		String strIP,strPort;
		boolean bResult = false;
		if (strXml == null)  
		{
			return bResult; 
		}
		
		CCoreXML vXml = new CCoreXML();
		if (!vXml.LoadXML(new File(strXml)))
		{
			return bResult;
		}
		
		bResult = vXml.MoveTo("AnthSvrInf");
		   if (bResult)
		   {
			   String tempXml = vXml.GetXml(vXml.GetCurrentElem());
			   CCoreXML vXmlTemp = new CCoreXML();
			   
			   vXmlTemp.LoadXML(tempXml);
			   bResult = vXmlTemp.MoveTo("AnthSvrInf");
			   
			   strIP = vXmlTemp.Query("Ip");
			   
			   if (strIP.length() < 8 || strIP.length() > 16) 
			   {
				   return false;
			   }
			   m_cAuthSrvIP = strIP;
			   
			   strPort = vXmlTemp.Query("Port");
			   try
			   {
				   m_nAuthSrvPort = (short)Integer.parseInt(strPort);
			   }
			   catch (Exception e)
			   {
				   System.out.print("转化的字符串不是字符串或者为\ufffd?");
			   }
			   
			   if (m_nAuthSrvPort >= 65536)
			   {
				   return false;
			   }
			   
			   m_nFrameRate = vXml.QueryLng("FrameRate");
			   
			   m_nBitRate = vXml.QueryLng("BitRate");
			   
			   m_nStreamType = vXml.QueryLng("StreamType");   //视频流类型
			   
			   m_nVideoChl = vXml.QueryLng("Channel");     //当前通道
			   
			   m_nVideoFormat = vXml.QueryLng("VedioFormat");  
		   }
		   else
		   {
			   return false;
		   }
		   return true;
	}
	
	/**
	 * Runs the same steps as AlarmSwitchOpen on the caller's thread: reload settings, sign in,
	 * then send the alarm switches; a failed sign-in returns false.
	 */
	public boolean AlarmSwitchOpen_org(boolean bOpenInfrared, boolean bOpenMotionDetect, boolean bRecordType, int nFlag)
	{
		boolean result = false;
		
		ReadGeneralCfg();
		if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
		{
			DrawTextOnPlayCtrl("[AlarmSwitchOpen]connect authSvr failed!");
		}
		else
		{
			result = m_monitersdk.AlarmOpen(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, bOpenInfrared, bOpenMotionDetect, bRecordType, nFlag);
		}
		return result;
	}
	/**
	 * Starts AlarmSwitchOpenThread and spins on the handshake fields. iauth is put back to -1 once
	 * read, so the next call starts clean. The thread sets ithread to -1 before its request, so
	 * only a result from this request ends the second wait.
	 */
	public boolean AlarmSwitchOpen(boolean bOpenInfrared, boolean bOpenMotionDetect, boolean bRecordType, int nFlag)
	{

		new AlarmSwitchOpenThread( this, bOpenInfrared, bOpenMotionDetect, bRecordType, nFlag );
		
		while(iauth==-1){}		//等待认证是否成功
			
		if(iauth == 0)	//说明失败，结束线程
		{
			DrawTextOnPlayCtrl("[AlarmSwitchOpen]connect authSvr failed!");
			iauth = -1;
			ithread = -1;
			return false;
		}
		else	//等待线程返回数据
		{
			iauth = -1;
			while(ithread==-1){}  //等待线程执行结果
			if(ithread==1)	 //执行成功
			{
				ithread = -1;
				return true;
			}
			else 
			{
				ithread = -1;
				return false;
			}
		}
	}
	
	/**
	 * Synchronous form of GetAlarmCfg: the SDK writes straight into the caller's arrays, and
	 * nFlag[0] is set to 1 only after a successful sign-in.
	 */
	public boolean GetAlarmCfg_org(boolean[] bOpenInfrared, boolean[] bOpenMotionDetect, boolean[] bRecordType, int[] nFlag)
	{	
		boolean result = false;
		
		ReadGeneralCfg();
		if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
		{
			DrawTextOnPlayCtrl("[GetAlarmCfg]connect authSvr failed!");
		}
		else
		{
			nFlag[0] = 1;
			result = m_monitersdk.GetAlarmCfg(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, bOpenInfrared, bOpenMotionDetect, bRecordType);
		}
		return result;
	}
	
	/**
	 * Same handshake as AlarmSwitchOpen. After the worker answers, the shared g_ values are copied
	 * even when the request failed, so on failure the caller gets whatever the arrays held before.
	 */
	public boolean GetAlarmCfg(boolean[] bOpenInfrared, boolean[] bOpenMotionDetect, boolean[] bRecordType, int[] nFlag)
	{	

		new GetAlarmCfgThread( this );
		
		while(iauth==-1){}		//等待认证是否成功
			
		if(iauth == 0)	//说明失败，结束线程
		{
			DrawTextOnPlayCtrl("[GetAlarmCfg]connect authSvr failed!");
			iauth = -1;
			ithread = -1;
			return false;
		}
		else	//等待线程返回数据
		{
			iauth = -1;
			while(ithread==-1){} 
			
			// The worker's answer lands in the g_ arrays; element 0 of each goes to the caller.
			bOpenInfrared[0] = g_bOpenInfrared[0];
			bOpenMotionDetect[0] = g_bOpenMotionDetect[0];
			bRecordType[0] = g_bRecordType[0];
			nFlag[0] = 1;				//目前之获取一个
			if(ithread==1)	 //执行成功
			{
				ithread = -1;
				return true;
			}
			else 
			{
				ithread = -1;
				return false;
			}
		}
	}
	
	public boolean SetPTZCfg_org(int iChannel, RS485CFG vRs485cfg)
	{
		boolean result = false;
		
		ReadGeneralCfg();
		if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
		{
			DrawTextOnPlayCtrl("[SetPTZCfg]connect authSvr failed!");
		}
		else
		{
			result = m_monitersdk.Set485Config(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, iChannel, vRs485cfg);
		}
		return result;
	}
	
	/**
	 * Starts SetPTZCfgThread and waits; returns true only when the worker reports ithread 1.
	 */
	public boolean SetPTZCfg(int iChannel, RS485CFG vRs485cfg)
	{	
		boolean result = false;
		new SetPTZCfgThread( this, iChannel, vRs485cfg );
		
		while(iauth==-1){}		//等待认证是否成功
			
		if(iauth == 0)	//说明失败，结束线程
		{
			iauth = -1;
			ithread = -1;
			return result;
		}
		else	//等待线程返回数据
		{
			iauth = -1;
			while(ithread==-1){} 
			
			if(ithread==1)	 //执行成功
			{
				ithread = -1;
				return true;
			}
			else 
			{
				ithread = -1;
				return result;
			}
		}
	}
	
	/**
	 * Synchronous form: the SDK writes the password into the caller's passwd array.
	 */
	public boolean GetSecurityCfg_org(int iChannel, byte[] passwd)
	{
		boolean result = false;
		
		ReadGeneralCfg();
		if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
		{
			DrawTextOnPlayCtrl("[GetSecurityCfg]connect authSvr failed!");
		}
		else
		{
			result = m_monitersdk.GetSecurityConfig(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, iChannel, passwd);
		}
		return result;
	}
	
	/**
	 * The worker gets the caller's passwd array itself, so on success the password is already in
	 * it when this returns true.
	 */
	public boolean GetSecurityCfg(int iChannel, byte[] passwd)
	{	
		boolean result = false;
		new GetSecurityCfgThread( this, iChannel, passwd );
		
		while(iauth==-1){}		//等待认证是否成功
			
		if(iauth == 0)	//说明失败，结束线程
		{
			iauth = -1;
			ithread = -1;
			return result;
		}
		else	//等待线程返回数据
		{
			iauth = -1;
			while(ithread==-1){} 
			
			if(ithread==1)	 //执行成功
			{
				ithread = -1;
				return true;
			}
			else 
			{
				ithread = -1;
				return result;
			}
		}
	}
	
	/**
	 * Returns the SDK's code as is, and 0 when sign-in fails.
	 */
	public int SetSecurityCfg_org(int iChannel, String strOldPassWd, String strNewPassWd)
	{
		int result = 0;
		
		ReadGeneralCfg();
		if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
		{
			DrawTextOnPlayCtrl("[SetSecurityCfg]connect authSvr failed!");
		}
		else
		{
			result = m_monitersdk.SetSecurityConfig(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, iChannel, strOldPassWd, strNewPassWd);
		}
		return result;
	}
	
	/**
	 * Maps the worker's result back to the SDK's codes: ithread 1 gives 1, 2 gives -1 for a wrong
	 * old password, 0 gives 0. The worker cannot store -1 itself because -1 in ithread means no
	 * answer yet.
	 */
	public int SetSecurityCfg(int iChannel, String strOldPassWd, String strNewPassWd)
	{	
		int result = 0;
		new SetSecurityCfgThread( this, iChannel, strOldPassWd, strNewPassWd );
		
		while(iauth==-1){}		//等待认证是否成功
			
		if(iauth == 0)	//说明失败，结束线程
		{
			iauth = -1;
			ithread = -1;
			return result;
		}
		else	//等待线程返回数据
		{
			iauth = -1;
			while(ithread==-1){} 
			
			if(ithread==1)	 //执行成功
			{
				ithread = -1;
				result = 1;
			}
			else if(ithread==2)	 //密码不对
			{
				ithread = -1;
				result = -1;
			}
			else if(ithread==0)
			{
				ithread = -1;
				result = 0;
			}
			else
			{
				ithread = -1;
			}
			return result;
		}
	}
	
	/**
	 * Status text goes only to standard output; it always returns true.
	 */
	public boolean DrawTextOnPlayCtrl(String wszText)
	{
		System.out.println(wszText);
		return true;
	}
	
	
	/**
	 * Last PTZ command sent and the fixed speed 32 used by every button method.
	 */
	public int nCmd = -1;
	public int nSpeed = 32;
	
	/**
	 * Each direction button sends the move, blocks the calling thread for 500 ms and sends
	 * STOPPTZ, so one press moves the head for about half a second. The channel comes from
	 * config_file, while the protocol lookup in PtzControl uses m_nVideoChl.
	 */
	public void OnBnClickedBtnUp() 
	{
		nCmd = TILT_UP;
		int chn=config_file.get().getChan();
		PtzControl(nCmd, nSpeed,chn);
		try 				
		{   
		Thread.sleep(500);        
		} 
		catch (InterruptedException e) {
			e.printStackTrace();     
		}
		PtzControl(STOPPTZ, nSpeed,chn);
	}

	public void OnBnClickedBtnDown() 
	{
		nCmd = TILT_DOWN;
		int chn=config_file.get().getChan();
		PtzControl(nCmd, nSpeed,chn);
		try 				
		{   
		Thread.sleep(500);        
		} 
		catch (InterruptedException e) {
			e.printStackTrace();     
		}
		PtzControl(STOPPTZ, nSpeed,chn);
	}

	public void OnBnClickedBtnLeft() 
	{
		nCmd = PAN_LEFT;
		int chn=config_file.get().getChan();
		PtzControl(nCmd, nSpeed,chn);
		try 				
		{   
		Thread.sleep(500);        
		} 
		catch (InterruptedException e) {
			e.printStackTrace();     
		}
		PtzControl(STOPPTZ, nSpeed,chn);
	}

	public void OnBnClickedBtnRight() 
	{
		nCmd = PAN_RIGHT;
		int chn=config_file.get().getChan();
		PtzControl(nCmd, nSpeed,chn);
		try 				
		{   
		Thread.sleep(500);        
		} 
		catch (InterruptedException e) {
			e.printStackTrace();     
		}
		PtzControl(STOPPTZ, nSpeed,chn);
	}

	/**
	 * "Focus increase" sends ZOOM_OUT, which GenPtzCmdHex turns into ZoomTele; the decrease button
	 * below sends ZOOM_IN, which becomes ZoomWide.
	 */
	public void OnBnClickedBtnFocusinc() 
	{
		nCmd = ZOOM_OUT;
		int chn=config_file.get().getChan();
		PtzControl(nCmd, nSpeed,chn);
		try 				
		{   
		Thread.sleep(500);        
		} 
		catch (InterruptedException e) {
			e.printStackTrace();     
		}
		PtzControl(STOPPTZ, nSpeed,chn);
	}

	public void OnBnClickedBtnFocusdec() 
	{
		nCmd = ZOOM_IN;
		int chn=config_file.get().getChan();
		PtzControl(nCmd, nSpeed,chn);
		try 				
		{   
		Thread.sleep(500);        
		} 
		catch (InterruptedException e) {
			e.printStackTrace();     
		}
		PtzControl(STOPPTZ, nSpeed,chn);
	}
	/***************************************
	功能：根据保存的云台协议编号，返回不同的PTZ_PROTOCOL指针
	***************************************/
	PTZProtocol NewProtocol(short wProtocol)
	{
		// Maps a stored protocol number to a new command builder; numbers without a case return
		// null, and GenPtzCmdHex then returns an empty string.
		PTZProtocol ptz = null;
		switch (wProtocol)
		{
		case 1:
			ptz = new Lilin_1016();
			break;
		case 3:
			ptz = new Pelco_p();
			break;
		case 4:
			ptz = new DRAGON();
			break;
		case 5:
			ptz = new HD600();
			break;
		case 6:
			ptz = new YX_V1200();
			break;
		case 7:
			ptz = new Pelco_d_wx();
			break;
		case 8:
			ptz = new Pelco_d_pico();
			break;
		case 10:
			ptz = new SYYT();
			break;
		case 11:
			ptz = new SE300();
			break;
		case 12:
			ptz = new SAMSUNG();
			break;
		case 13:
			ptz = new KALATE();
			break;
		case 14:
			ptz = new Yaan_v1();
			break;
		case 15:
			ptz = new Pelco_P_TL();
			break;
		case 16:
			ptz = new JY2000();
			break;
		case 18:
			ptz = new KONY_M800CI();
			break;
		case 19:
			ptz = new KONY_MTR500();
			break;
		case 24:
			ptz = new TcPelco_p();
			break;
		case 25:
			ptz = new TcPelco_d();
			break;
		case 49:
			ptz = new Lilin_FASTDOME();
			break;
		case 54:
			ptz = new HY();
			break;
		// Case 55 falls through into default, so it also returns null.
		case 55:
		{
			//协议55比较特殊，不需要创建一个实例。
		}
		default:
			ptz = null;
			break;
		}
		return ptz;
	}

	/**
	 * Builds one PTZ command as a hex string. It makes sure m_pPtz matches m_wPtzProtocol, sets
	 * the decoder address, calls the builder method for nCmd, adds the checksum and encodes the
	 * bytes. An unknown nCmd calls no builder method, but the checksum and data steps still run.
	 */
	String GenPtzCmdHex(int nCmd, int nSpeed, int nStickTime, int nPresetNo, int nPath)
	{
		String strResult;
		byte cmd[];
		int iLen[] = new int[1];
	
		// The protocol number changed since the last command, so the cached builder is replaced
		// and the new number remembered.
		if (m_wPtzProtocol != m_wOldPtzProtocol)
		{
			m_wOldPtzProtocol = m_wPtzProtocol;
			if (null != m_pPtz)
			{
				m_pPtz=null;
			}
			m_pPtz = NewProtocol(m_wPtzProtocol);
		}
		// First use after construction, or after an earlier attempt gave no builder, tries again
		// for the current number.
		if ( null == m_pPtz )
		{
			m_pPtz = NewProtocol(m_wPtzProtocol);
			m_wOldPtzProtocol = m_wPtzProtocol;
		}	
		if (null == m_pPtz )
		{
			return "";
		}
	
		m_pPtz.SetAddress(m_wPtzDecoderAddress);
	
		switch (nCmd)
		{
		case IRIS_OPEN:/// 光圈以速度SS扩大
			m_pPtz.IrisOpen();
			break;
		case IRIS_CLOSE:/// 光圈以速度SS缩小
			m_pPtz.IrisClose();
			break;
		case FOCUS_NEAR:/// 焦点以速度SS 变近
			m_pPtz.FocusNear();
			break;
		case FOCUS_FAR:/// 焦点以速度SS 变远
			m_pPtz.FocusFar();
			break;
		case ZOOM_IN:
			m_pPtz.ZoomWide();
			break;
		case ZOOM_OUT:
			m_pPtz.ZoomTele();
			break;
		case TILT_UP:/// 云台以SS的速度上仰
			m_pPtz.Up(nSpeed);
			break;
		case TILT_DOWN:/// 云台以SS的速度下俯
			m_pPtz.Down(nSpeed);
			break;
		case PAN_LEFT:/// 云台以SS的速度左转
			m_pPtz.Left(nSpeed);
			break;
		case PAN_RIGHT:/// 云台以SS的速度右转
			m_pPtz.Right(nSpeed);
			break;
		case PAN_AUTO:/// 云台以SS的速度自动左右来回扫描
			m_pPtz.AutoScan();
			break;
		case STOPPTZ:/// 云台停止动作
			m_pPtz.Stop();
			break;
		case SET_PRESET:/// 设置预置点，预置点值：1-255
			m_pPtz.SetPreSet(nPresetNo);
			break;
		case CLE_PRESET:/// 清除预置点，预置点值：1-255
			m_pPtz.ClearPreSet(nPresetNo);
			break;
		case GOTO_PRESET:
			m_pPtz.GotoPreSet(nPresetNo);
			break;
		case ADD_CRUISE:
			m_pPtz.AddCruise(nPresetNo, nPath, nSpeed, nStickTime);
			break;
		case SET_STICKTIME:
			m_pPtz.SetStickTime(nStickTime, 0xFF);
			break;
		case STOPCRUISE:
			m_pPtz.StopCruise(nPath);
			break;
		case CLE_CRUISE_PATH:
			m_pPtz.ClearCruise(nPath);
			break;
		case AUTO_CRUISE:
			m_pPtz.RunCruise(nPath);
			break;
		case START_EDIT_CRUISE_PATH:
			m_pPtz.StartEditCruisePath(nPath);
			break;
		case END_EDIT_CRUISE_PATH:
			m_pPtz.EndEditCruisePaht(nPath);
			break;
		default:
			break;
		}
		m_pPtz.CheckSum();

		// GetData returns the byte buffer and puts the valid length into iLen[0]; a length of 0
		// means there is nothing to send.
		cmd = m_pPtz.GetData(iLen);
		if (0 == iLen[0])
		{
			return "";
		}

		strResult = "";
		int v;
		String hv;
		String cHexTemp;
		// Each byte is masked to 0 to 255 and written as two lowercase hex digits, for example -1
		// gives 255 and then "ff", and 5 gives "5", padded to "05".
		for (int i = 0; i < iLen[0]; i++)
		{
			v = cmd[i] & 0xFF;
			hv = Integer.toHexString(v);
			cHexTemp = "" + hv;
			if (1 == cHexTemp.length())
			{
				cHexTemp = "0" + cHexTemp;
			}
			strResult += cHexTemp;
		}
		return strResult; 
	}

	 /**
	  * Needs an active session. The protocol number and decoder address are reloaded from
	  * config_file for m_nVideoChl, and the hex command goes out through the RTSP manager for
	  * channel chn. It returns false when there is no session or no command was built.
	  */
	 boolean PtzControl(int nCmd, int nSpeed, int chn)
	{
		int nStickTime = 0;
		int nPresetNo = 0;
		int nPath = 0;
		if (m_pRtspMg == null)
		{
			return false;
		}
		m_wPtzProtocol = config_file.get().get485DecoderType(m_nVideoChl);
		m_wPtzDecoderAddress=config_file.get().get485PtzDecoderAddress(m_nVideoChl);
		
		String szCmd = GenPtzCmdHex(nCmd, nSpeed, nStickTime, nPresetNo, nPath);
		if (szCmd.length() == 0)
		{
			return false;
		}
		return m_pRtspMg.PtzControl(szCmd, chn);
	}

	/**
	 * Synchronous form: reloads settings and asks the active session to switch to channel nchn
	 * with the configured format, frame rate and bit rate.
	 */
	boolean SetChan_org(int nchn)
	{
		boolean result = false;
		if (m_pRtspMg == null)
		{
			return result;
		}
		
		ReadGeneralCfg();
		result = m_pRtspMg.SetChan(nchn, m_nVideoFormat, m_nFrameRate, m_nBitRate);
		return result;
	}
	
	/**
	 * Checks for a session before starting SetChanThread, which calls m_pRtspMg itself. The waits
	 * and resets match AlarmSwitchOpen.
	 */
	boolean SetChan(int nchn)
	{
		boolean result = false;
		
		if (m_pRtspMg == null)
		{
			return result;
		}
		
		new SetChanThread( this, nchn );
		
		while(iauth==-1){}		//等待认证是否成功
			
		if(iauth == 0)	//说明失败，结束线程
		{
			DrawTextOnPlayCtrl("[GetAlarmCfg]connect authSvr failed!");
			iauth = -1;
			ithread = -1;
			return false;
		}
		else	//等待线程返回数据
		{
			iauth = -1;
			while(ithread==-1){}  //等待线程执行结果
			if(ithread==1)	 //执行成功
			{
				ithread = -1;
				return true;
			}
			else 
			{
				ithread = -1;
				return false;
			}
		}	
	}
	
	// 播放线程								  
	private class PlayThread implements Runnable						  
	{	
		/**
		 * Starts its own thread in the constructor, so creating the object is enough. If no
		 * session is marked playing, it marks one and runs Play. If one is already marked, it
		 * clears the flag and pauses instead.
		 */
		private Rtet2 m_rtet2;
		
		public PlayThread(Rtet2 aRtet2)	
		{	
			m_rtet2 = aRtet2;
			new Thread(this).start();	
		
		}
		
		
		@Override
		public void run() 	
		
		{ 		
			loadExtraCfg();
			
			if (!m_rtet2.m_bPlay)	
			{	
				m_rtet2.m_bPlay = true;	
				if (!m_rtet2.Play(m_rtet2.m_bP2pOpen))   //连接的核心函数
				{					
					m_rtet2.m_bPlay = false;
					System.out.println(System.currentTimeMillis() + ",play failed................");	
					if (!m_rtet2.m_bMannelStop)					
					{	
						
						// Failure with automatic reconnect allowed: MSG_VIDEO_DISCONNECT goes to
						// m_Handler, IsNeedReconnect starts a new PlayThread, and this repeats
						// after every failed Play until m_bMannelStop is set.
						Message m1 =new Message();
				    	m1.what = m_rtet2.MSG_VIDEO_DISCONNECT;
				    	m_rtet2.m_Handler.sendMessage(m1);	
					}				
				}			
			}			
			else		
			{			 
				m_rtet2.m_bPlay = false;	
				m_rtet2.Pause();
			}		
		}										
	}
	
	
	// 设置安全
	private class SetSecurityCfgThread implements Runnable
	{
		/**
		 * Worker for SetSecurityCfg. Like every worker below, it reloads settings into the shared
		 * fields, signs in, reports iauth, then runs its request and reports ithread.
		 */
		private Rtet2 m_rtet2;
		private String m_strOldPassWd;
		private String m_strNewPassWd;
		private int m_iChannel;
		private int ret = 0;
		
		public SetSecurityCfgThread(Rtet2 aRtet2, int iChannel, String strOldPassWd, String strNewPassWd)					       
		{
			m_rtet2 = aRtet2;
			m_strOldPassWd = strOldPassWd;
			m_strNewPassWd = strNewPassWd;
			m_iChannel = iChannel;
			new Thread(this).start();	
		}
		
		//设置信息同一写到线程中进行，才能有结果进行反馈
		@Override
		public void run() 	
		{
			loadExtraCfg();			
			ReadGeneralCfg();
			
			if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
			{
				DrawTextOnPlayCtrl("[GetSecurityCfgThread]connect authSvr failed!");
				m_rtet2.iauth = 0;	//反馈
			}
			else
			{
				m_rtet2.iauth = 1;	//反馈
				m_rtet2.ithread = -1;
				ret = m_monitersdk.SetSecurityConfig(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP,
							m_nAuthSrvPort, m_iChannel, m_strOldPassWd, m_strNewPassWd);
				// SDK result 1 becomes ithread 1 and 0 stays 0; -1 becomes 2 because -1 in ithread
				// means no answer yet, and any other value counts as failure.
				if (ret == 1)
				{
					m_rtet2.ithread = 1;	//反馈
				}
				else if (ret == 0)
				{
					m_rtet2.ithread = 0;	//反馈
				}
				else if (ret == -1)
				{
					m_rtet2.ithread = 2;	//反馈
				}
				else m_rtet2.ithread = 0;	//出现其他错误 认为失败
			}
			
		}					
		
	}
	
	// 获取安全参数
	private class GetSecurityCfgThread implements Runnable
	{
		/**
		 * Keeps the caller's passwd array, so GetSecurityConfig fills the buffer that
		 * GetSecurityCfg's caller holds.
		 */
		private Rtet2 m_rtet2;
		private byte[] m_passwd;
		private int m_iChannel;
		
		public GetSecurityCfgThread(Rtet2 aRtet2, int iChannel, byte[] passwd)					       
		{
			m_rtet2 = aRtet2;
			this.m_passwd = passwd;
			this.m_iChannel = iChannel;
			new Thread(this).start();	
		}
		
		//设置信息同一写到线程中进行，才能有结果进行反馈
		@Override
		public void run() 	
		{
			loadExtraCfg();			
			ReadGeneralCfg();
			
			if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
			{
				DrawTextOnPlayCtrl("[GetSecurityCfgThread]connect authSvr failed!");
				m_rtet2.iauth = 0;	//反馈
			}
			else
			{
				m_rtet2.iauth = 1;	//反馈
				m_rtet2.ithread = -1;
				if (m_monitersdk.GetSecurityConfig(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP,
							m_nAuthSrvPort, m_iChannel, m_passwd))
					m_rtet2.ithread = 1;	//反馈
				else
					m_rtet2.ithread = 0;	//反馈
			}
			
		}					
		
	}
	
	// 设置PTZ参数
	private class SetPTZCfgThread implements Runnable
	{
		/**
		 * Worker for SetPTZCfg; the RS485CFG is passed to Set485Config with the given channel.
		 */
		private Rtet2 m_rtet2;
		private RS485CFG m_vRs485cfg;
		private int m_iChannel;
		
		public SetPTZCfgThread(Rtet2 aRtet2, int iChannel, RS485CFG vRs485cfg)					       
		{
			m_rtet2 = aRtet2;
			m_vRs485cfg = vRs485cfg;
			m_iChannel = iChannel;
			new Thread(this).start();	
		}
		
		//设置信息同一写到线程中进行，才能有结果进行反馈
		@Override
		public void run() 	
		{
			loadExtraCfg();			
			ReadGeneralCfg();
			
			if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
			{
				DrawTextOnPlayCtrl("[SetPTZCfgThread]connect authSvr failed!");
				m_rtet2.iauth = 0;	//反馈
			}
			else
			{
				m_rtet2.iauth = 1;	//反馈
				m_rtet2.ithread = -1;
				if (m_monitersdk.Set485Config(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP,
							m_nAuthSrvPort, m_iChannel, m_vRs485cfg))
					m_rtet2.ithread = 1;	//反馈
				else m_rtet2.ithread = 0;
			}
			
		}					
		
	}
	
	// 获取布撤防信息
	private class GetAlarmCfgThread implements Runnable
	{
		/**
		 * Worker for GetAlarmCfg; results go into the shared g_ arrays, which GetAlarmCfg copies
		 * after ithread is set.
		 */
		private Rtet2 m_rtet2;
		
		public GetAlarmCfgThread(Rtet2 aRtet2)					       
		{
			m_rtet2 = aRtet2;
			new Thread(this).start();	
		}
		
		//设置信息同一写到线程中进行，才能有结果进行反馈
		@Override
		public void run() 	
		{
			loadExtraCfg();			
			ReadGeneralCfg();
			
			if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
			{
				DrawTextOnPlayCtrl("[GetAlarmCfgThread]connect authSvr failed!");
				m_rtet2.iauth = 0;	//反馈
			}
			else
			{
				m_rtet2.iauth = 1;	//反馈
				m_rtet2.ithread = -1;
				if (m_monitersdk.GetAlarmCfg(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP,
							m_nAuthSrvPort, m_rtet2.g_bOpenInfrared, m_rtet2.g_bOpenMotionDetect, m_rtet2.g_bRecordType))
					m_rtet2.ithread = 1;	//反馈
				else m_rtet2.ithread = 0;	//反馈
			}
			
		}					
		
	}
	
	// 设置布撤防信息
	private class AlarmSwitchOpenThread implements Runnable
	{
		/**
		 * Worker for AlarmSwitchOpen; the switch values and flag are copied from the constructor
		 * arguments before the thread starts.
		 */
		private Rtet2 m_rtet2;
		private int m_nFlag;
		private boolean m_bOpenInfrared;
		private boolean m_bOpenMotionDetect;
		private boolean m_bRecordType;
		
		public AlarmSwitchOpenThread(Rtet2 aRtet2, boolean bOpenInfrared, boolean bOpenMotionDetect, 
								 						boolean bRecordType, int nFlag)					       
		{
			m_rtet2 = aRtet2;
			m_nFlag = nFlag;
			m_bOpenInfrared = bOpenInfrared;
			m_bOpenMotionDetect = bOpenMotionDetect;
			m_bRecordType = bRecordType;
			new Thread(this).start();	
		}
		
		//设置信息同一写到线程中进行，才能有结果进行反馈
		@Override
		public void run() 	
		{
			loadExtraCfg();			
			ReadGeneralCfg();
			
			if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
			{
				DrawTextOnPlayCtrl("[AlarmSwitchOpenThread]connect authSvr failed!");
				m_rtet2.iauth = 0;	//反馈
			}
			else
			{
				m_rtet2.iauth = 1;	//反馈
				m_rtet2.ithread = -1;
				if (m_monitersdk.AlarmOpen(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP,
							m_nAuthSrvPort, m_bOpenInfrared, m_bOpenMotionDetect, m_bRecordType, m_nFlag))
					m_rtet2.ithread = 1;	//反馈
				else m_rtet2.ithread = 0;		//反馈				
			}
			
		}					
		
	}
	
	// 设置通道号
	private class SetChanThread implements Runnable
	{
		/**
		 * Worker for SetChan. The target channel is m_nchn, while format, frame rate and bit rate
		 * are the values ReadGeneralCfg just loaded for m_nVideoChl.
		 */
		private Rtet2 m_rtet2;
		private int m_nchn;
		
		public SetChanThread(Rtet2 aRtet2, int nchn)					       
		{
			m_rtet2 = aRtet2;
			m_nchn = nchn;
			new Thread(this).start();	
		}
		
		//设置信息同一写到线程中进行，才能有结果进行反馈
		@Override
		public void run() 	
		{
			loadExtraCfg();			
			ReadGeneralCfg();
			
			// Signs in again before changing the channel, even though a session already exists; a
			// failed sign-in ends the request with iauth 0.
			if (!m_monitersdk.UserAnthenticate(m_cI2C, m_cPhoneNumber, m_cAuthSrvIP, m_nAuthSrvPort, 20))
			{
				DrawTextOnPlayCtrl("[SetChanThread]connect authSvr failed!");
				m_rtet2.iauth = 0;	//反馈
			}
			else
			{
				m_rtet2.iauth = 1;	//反馈
				m_rtet2.ithread = -1;
				if (m_pRtspMg.SetChan(m_nchn, m_nVideoFormat, m_nFrameRate, m_nBitRate))	
				{
					m_rtet2.ithread = 1;	//反馈
				}
				else m_rtet2.ithread = 0;
			}
			
		}					
		
	}
}
