/*
 * Runs the main screen of a video client. Buttons connect, stop, capture a still, and either pick
 * a video channel or send pan and zoom commands through Rtet2. A handler given to Rtet2 turns
 * numeric status codes into text on mStatus. The static flags flag_connect, flag_stream_type and
 * b_chan_mode hold the state that all listeners share; while flag_connect is false, settings
 * screens, the alarm toggle and refresh are refused until Stop or Hide resets it. Alarm settings
 * pass between the checkbox, config_file, Rtet2 and the "ALARM_SETTTING_Infos" preferences, which
 * are read in onCreate and written in onDestroy. A call-state listener reacts to a ringing call
 * from the device SIM number by hanging up and starting an alarm view.
 */
package com.sydetia.coolwatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Talvatro.RS485CFG;
import com.android.internal.telephony.ITelephony;
import com.lanbevik.lanbevik;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class cct_android_client extends Activity {
	/**
	 * Menu item ids, consecutive from Menu.FIRST; onOptionsItemSelected switches on them, so they
	 * must stay distinct.
	 */
	public static final int General_Set_Id = Menu.FIRST;
	public static final int Alarm_Set_Id = Menu.FIRST + 1;
	public static final int PTZ_CFG_Id = Menu.FIRST + 2;
	public static final int Switch_Stream_Id = Menu.FIRST + 3;
	public static final int Switch_Pic_Id = Menu.FIRST + 4;
	public static final int EXIT_ID = Menu.FIRST + 5;
	private static boolean flag_bigpic = true;// 视频显示大小的标志位
	/**
	 * True means idle. Connect and an alarm call set it false; Stop and Hide set it back to true.
	 * Being static, it keeps its value across new instances of this activity.
	 */
	private static boolean flag_connect = true;// 连接操作的标志位
	/**
	 * True means the next stream switch from the menu asks for the alarm stream. The
	 * SWITCH_TO_REALTIME and SWITCH_TO_ALARM messages also set it.
	 */
	private static boolean flag_stream_type = true;// 码流类型的标志位

	private TelephonyManager mTelephonyManager;

	/**
	 * Set when a ringing call from the device SIM starts a connection; time_begin records the
	 * moment it happened.
	 */
	public static boolean b_alarm_call = false;
	/**
	 * True makes the six direction buttons select channels 0 to 5; false makes them send pan, tilt
	 * and focus commands.
	 */
	public static boolean b_chan_mode = true;

	/**
	 * Zero-based channel last selected; Capture_Pic reads it to choose the frame size.
	 */
	public static int i_cuur_chn = 0;

	private Button mcapture;// 抓拍
	private Button mconnect;// 连接
	private Button mstop;// 停止
	private Button mhide;
	private Button mupdate;
	private Button mleft;
	private Button mright;
	private Button mup;
	private Button mdown;
	private Button mzoom_in;
	private Button mzoom_out;
	private CheckBox set_alarm_on;
	private Button m_chan_switch;
	private Button m_ptz_switch;
	public TextView mStatus;
	public long time_begin;
	public long time_cur;

	/**
	 * Channel chosen by the last alarm call, either 4 or 2.
	 */
	public int nAlarm_chn = 0;
    /**
     * These one-element arrays are out-parameters: Rtet2.GetAlarmCfg and config_file.getalarm
     * write their results into index 0.
     */
    public boolean[] bOpenInfrared=new boolean[1];//是否开启红外
    public boolean[] bOpenMotionDetect=new boolean[1];//是否移动侦测
    public boolean[] bRecordType=new boolean[1];
    public boolean[] bAlarmVideoChn4 = new boolean[1];
    public boolean[] bDefence_Enable = new boolean[1];
    public int[] iAlarmType = new int[1];
	
	
	/**
	 * Status codes matched in the handler built in onCreate; AUTH and any unlisted code leave the
	 * status text unchanged.
	 */
	final int CANNOT_SWITCH = 0x01;
	final int ERROR_RECONNECT = 0x02;
	final int CONNECT_FAILED = 0x03;
	final int CONNECT = 0x04;
	final int GET_CONNECT_TYPE_FAILED = 0x05;
	final int GET_CONNECT_TYPE = 0x06;
	final int AUTH_SUCCEED = 0x07;
	final int AUTH_FAILED = 0x08;
	final int AUTH = 0x09;
	final int SWITCH_TO_REALTIME = 0x0a;
	final int SWITCH_TO_ALARM = 0x0b;
	final int CONNECT_SUCCEED = 0x0c;
	final int SETInfrared_ON = 0x0d;
	final int SETInfrared_OFF = 0x0e;
	final int PASSWD_ERROR = 0x0f;
	final int OTHER_ERROR = 0x10;
	int[] tr_BaudRate = new int[] { 50, 75, 110, 150, 300, 600,
			1200, 2400, 4800, 9600, 19200, 38400, 57600, 76800,
			115200 };
	int[] tr_DataBit = new int[] { 5, 6, 7, 8 };
	int[] tr_Parity = new int[] { 78, 79, 69, 83 };
	int[] tr_StopBit = new int[] { 1, 2 };
	public RS485CFG pRs485 = new RS485CFG();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("cct_android_client", "onCreate");

		// Both this flag and the channel reset below are written to config_file on every creation.
		config_file.get().setVideo_bigpic(true);
		setContentView(R.layout.cct_android_client);
		mcapture = (Button) findViewById(R.id.capture);
		mhide = (Button) findViewById(R.id.hide);
		mconnect = (Button) findViewById(R.id.connect);
		mstop = (Button) findViewById(R.id.Stop);
		mupdate = (Button) findViewById(R.id.button_update);

		// 云台操作
		mup = (Button) findViewById(R.id.button_up);
		mdown = (Button) findViewById(R.id.button_down);
		mleft = (Button) findViewById(R.id.button_left);
		mright = (Button) findViewById(R.id.button_right);

		mzoom_in = (Button) findViewById(R.id.button_ZOOM_IN);
		mzoom_out = (Button) findViewById(R.id.button_ZOOM_OUT);

		// 状态显示
		set_alarm_on = (CheckBox) findViewById(R.id.widset_alarm);
		m_chan_switch= (Button) findViewById(R.id.button_chan_switch);
		m_ptz_switch= (Button) findViewById(R.id.button_ptz_switch);
		mStatus = (TextView) findViewById(R.id.textt);
		mStatus.setText("手机客户端");
		mup.setText("1");
		mdown.setText("2");
		mleft.setText("3");
		mright.setText("4");
		mzoom_in.setText("5");
		mzoom_out.setText("6");

		// The static i_cuur_chn is not reset here, so after re-creation it can differ from the
		// channel stored in config_file.
		config_file.get().setChan(0);

		/** Handler 动态修改界面数据 */
		final Handler m_Handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CONNECT:
					mStatus.setText("正在建立视频连接...");
					break;
				case CONNECT_SUCCEED:
					mStatus.setText("建立视频连接成功..");
					break;
				case CANNOT_SWITCH:
					mStatus.setText("目前视频未连接成功前无法切换");
					break;
				case SWITCH_TO_REALTIME:
					mStatus.setText("准备切换至实时画面..");
					// Updating the flag here keeps the menu's next stream switch pointing at the
					// other stream.
					flag_stream_type = false;
					break;
				case SWITCH_TO_ALARM:
					mStatus.setText("准备切换至报警预录画面..");
					flag_stream_type = true;
					break;
				case GET_CONNECT_TYPE:
					mStatus.setText("获取连接类型...");
					break;
				case GET_CONNECT_TYPE_FAILED:
					mStatus.setText("获取连接类型失败");
					break;
				case AUTH:
					break;
				case AUTH_SUCCEED:
					mStatus.setText("鉴权成功...");
					break;
				case PASSWD_ERROR:
					mStatus.setText("密码错误..");
					break;
				case AUTH_FAILED:
					mStatus.setText("鉴权失败");
					break;
				case CONNECT_FAILED:
					mStatus.setText("建立视频连接失败");
					break;
				case OTHER_ERROR:
					mStatus.setText("其他错误..");
					break;
				case ERROR_RECONNECT:
					mStatus.setText("播放过程中异常退出,重连");
					break;
				default:
					break;
				}
			}
		};
		// 给Rtet2 引用 以便在Rtet2 中方便的修改界面信息
		Rtet2.get().Init(m_Handler);

		// 获取SharedPreferences对象
		try {
			// Only Defence_Enable is read at this point. If the package context cannot be created,
			// defence starts disabled.
			SharedPreferences preferences = this.createPackageContext( "com.sydetia.coolwatcher", Context.CONTEXT_IGNORE_SECURITY)
			.getSharedPreferences("ALARM_SETTTING_Infos", Context.MODE_PRIVATE);

			bDefence_Enable[0] = preferences.getBoolean("Defence_Enable", false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			bDefence_Enable[0] = false;
		}

	    // The box is checked before its listener is attached further down, so restoring the saved
	    // state does not send any alarm command.
	    set_alarm_on.setChecked(bDefence_Enable[0]);

		/** 开始进行预览操作 */
		mconnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks only act while idle. The button is made unclickable so that a second
				// click cannot start another connection, and Play_Status 1 records that playback
				// is active.
				if (flag_connect == true) {
					// 连接
					System.out.println("Connecting....1..");
					Rtet2.get().OnBnClickedBtnConn();
					mconnect.setClickable(false);
					mconnect.setText("连接中");
					mStatus.setText("连接中");
					System.out.println("Connecting....5..");
					flag_connect = false;
					config_file.get().setPlay_Status(1);
				}
			}
		});
		/** 停止预览操作 */
		mstop.setOnClickListener(new View.OnClickListener() {
			// Stop runs in any state, returns the screen to idle and sets Play_Status to 0.
			public void onClick(View v) {
				Rtet2.get().OnBnClickedBtnStop();
				flag_connect = true;
				mconnect.setClickable(true);
				mconnect.setText("连接");
				mStatus.setText("停止");
				config_file.get().setPlay_Status(0);
			}
		});
		/** 抓拍 */
		mcapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Capture_Pic();

			}
		});

		/** 隐藏 */

		mhide.setOnClickListener(new View.OnClickListener() {
			// Stops the stream and resets the connect button like Stop does, but leaves
			// Play_Status as it was. The second setText replaces the first.
			public void onClick(View v) {
				Rtet2.get().OnBnClickedBtnStop();
				flag_connect = true;
				mconnect.setClickable(true);
				mconnect.setText("连接");
				mStatus.setText("停止");
				mStatus.setText("按Home键实现隐藏");
				openOptionsDialog("隐藏方法", "按Home键实现隐藏");
			}
		});

		/** 通道切换或云台操作事件监听器实现 */

		mup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In channel mode this button selects channel 0, stored both in config_file and in
				// Rtet2; the label is 1-based, so channel 0 shows as the first channel. In
				// pan/tilt mode it sends the up command.
				if(b_chan_mode == true)
				{
					mStatus.setText("正在切换");
					i_cuur_chn = 0;
					config_file.get().setChan(i_cuur_chn);
					Rtet2.get().SetChan(i_cuur_chn);
					mStatus.setText("第"+(i_cuur_chn+1) +"通道视频");
				}
				else 
				{
				  Rtet2.get().OnBnClickedBtnUp();
				}
			}
		});
		mdown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selects channel 1 in channel mode; otherwise sends the down command.
				if(b_chan_mode == true)
				{
					mStatus.setText("正在切换");
					i_cuur_chn = 1;
					config_file.get().setChan(i_cuur_chn);
					Rtet2.get().SetChan(i_cuur_chn);
					mStatus.setText("第"+(i_cuur_chn+1) +"通道视频");
				}
				else
				{
				   Rtet2.get().OnBnClickedBtnDown();
				}
			}
		});

		mleft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selects channel 2 in channel mode; otherwise sends the left command.
				if(b_chan_mode == true)
			    {
					mStatus.setText("正在切换");
					i_cuur_chn = 2;
					config_file.get().setChan(i_cuur_chn);
					Rtet2.get().SetChan(i_cuur_chn);
					mStatus.setText("第"+(i_cuur_chn+1) +"通道视频");
			    }
				else
				{
				  Rtet2.get().OnBnClickedBtnLeft();
				}
			}
		});

		mright.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Selects channel 3 in channel mode; otherwise sends the right command.
				if(b_chan_mode == true)
			     {
					 mStatus.setText("正在切换");
					 i_cuur_chn = 3;
					 config_file.get().setChan(i_cuur_chn);
					 Rtet2.get().SetChan(i_cuur_chn);
					 mStatus.setText("第"+(i_cuur_chn+1) +"通道视频");
			     }
				else
				{
				  Rtet2.get().OnBnClickedBtnRight();
				}
			}
		});

		mzoom_in.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Selects channel 4 in channel mode; otherwise sends the focus-increase command.
				if(b_chan_mode == true)
			    {
					mStatus.setText("正在切换");
					i_cuur_chn = 4;
					config_file.get().setChan(i_cuur_chn);
					Rtet2.get().SetChan(i_cuur_chn);
					mStatus.setText("第"+(i_cuur_chn+1) +"通道视频");
			    }
				else
				{
				Rtet2.get().OnBnClickedBtnFocusinc();
				}
			}
		});

		mzoom_out.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Selects channel 5 in channel mode; otherwise sends the focus-decrease command.
				if(b_chan_mode == true)
			     {
					 mStatus.setText("正在切换");
					 i_cuur_chn = 5;
					 config_file.get().setChan(i_cuur_chn);
					 Rtet2.get().SetChan(i_cuur_chn);
					 mStatus.setText("第"+(i_cuur_chn+1) +"通道视频");
			     }
				else
				{
				Rtet2.get().OnBnClickedBtnFocusdec();
				}
			}
		});
		
		
		
		
		m_chan_switch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

					// Switches to channel mode and relabels the buttons 1 to 6, matching channels
					// 0 to 5.
					openOptionsDialog("信息", "通道模式");
					b_chan_mode = true;
					mup.setText("1");
					mdown.setText("2");
					mleft.setText("3");
					mright.setText("4");
					mzoom_in.setText("5");
					mzoom_out.setText("6");
					

			}
		});
		
		
		m_ptz_switch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

					// Switches to pan/tilt mode and relabels the six buttons with direction and
					// zoom labels.
					openOptionsDialog("信息", "云台模式");
					b_chan_mode = false;
					mup.setText("上");
					mdown.setText("下");
					mleft.setText("左");
					mright.setText("右");
					mzoom_in.setText("大");
					mzoom_out.setText("小");
			}
		});
		
		
		
		
		mupdate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                // Refresh is only allowed while idle.
                if(flag_connect==false)
				{
	                openOptionsDialog( "请先停止连接", "请先停止连接");
	                return;
	            }
               
	            // Reads the alarm configuration from the device into the out-arrays. On success it
	            // is stored in config_file together with this screen's defence flag and the
	            // channel-4 flag already held by config_file.
	            if(Rtet2.get().GetAlarmCfg(bOpenInfrared,bOpenMotionDetect,bRecordType,iAlarmType))
	            {
	            	System.out.println("GetAlarmCfg ok");
	            	config_file.get().setalarm(
	            		bOpenInfrared[0],
	            		bOpenMotionDetect[0],
	            		bDefence_Enable[0],
	            		bRecordType[0], 
	            		config_file.get().bAlarmVideoChn4, 
	            		iAlarmType[0]);
	            	openOptionsDialog( "获取信息" , "获取信息成功");
	            }
	            else
				{
	            	System.out.println("GetAlarmCfg failed");
	            	openOptionsDialog( "获取信息" , "获取信息失败");
	            }
			}
		});
		
		
		set_alarm_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				boolean[] bOpenInfrared1=new boolean[1];//是否开启红外
				boolean[] bOpenMotionDetect1=new boolean[1];//是否移动侦测
				boolean[] bRecordType1=new boolean[1];
				boolean[] bAlarmVideoChn41 = new boolean[1];
				int[] iAlarmType1 = new int[1];
				
				// The toggle is refused while a connection is active, and the box is set back to
				// its previous state.
				if(flag_connect==false)
	            {
					set_alarm_on.setChecked(!isChecked);
	                openOptionsDialog( "请先停止连接", "请先停止连接");
	                return;
	            }
				
				
				if (isChecked) {
					System.out.print("alarm on");
					
					// The stored values are loaded first, so only the defence flag changes;
					// getalarm also overwrites bDefence_Enable[0].
					config_file.get().getalarm(bOpenInfrared1, bOpenMotionDetect1, bDefence_Enable, bRecordType1, bAlarmVideoChn41, iAlarmType1);
					// When neither infrared nor motion detection is stored as on, infrared is
					// turned on, so the alarm is opened with at least one source enabled.
					if( bOpenInfrared1[0] == false && bOpenMotionDetect1[0] == false )
					{
						bOpenInfrared1[0] = true;
					}
					
					bDefence_Enable[0] = true;
					// The alarm type is always stored as 1 here, whatever value was loaded.
					config_file.get().setalarm(bOpenInfrared1[0], bOpenMotionDetect1[0], bDefence_Enable[0], bRecordType1[0], bAlarmVideoChn41[0], 1);
					if( Rtet2.get().AlarmSwitchOpen(bOpenInfrared1[0], bOpenMotionDetect1[0], bRecordType1[0], 1) == true)
					{
						 System.out.print("alarm on ok");
					}
					else
					{
					 System.out.print("alarm on failed");
					 // Unchecking the box calls this listener again with isChecked false; because
					 // flag_connect is still true, that call takes the alarm-off branch.
					 set_alarm_on.setChecked(false);
					}
					
				} else {
					System.out.print("alarm off");
					
					config_file.get().getalarm(bOpenInfrared1, bOpenMotionDetect1, bDefence_Enable, bRecordType1, bAlarmVideoChn41, iAlarmType1);
					bDefence_Enable[0] = false;
					config_file.get().setalarm(bOpenInfrared1[0], bOpenMotionDetect1[0], bDefence_Enable[0], bRecordType1[0], bAlarmVideoChn41[0], 1);
					
					// Both sources are sent to the device as off. config_file keeps the stored
					// infrared and motion values, so turning the alarm back on restores them.
					if( Rtet2.get().AlarmSwitchOpen(false, false, bRecordType1[0], 1) == true)
					{
						 System.out.print("alarm off ok");
					}
					else
					{
					 System.out.print("alarm off failed");
					 set_alarm_on.setChecked(true);
					}
				}
			}

		});

		// A new listener is registered on each creation; onDestroy unregisters it.
		exp = new ExPhoneCallListener();
		TelephonyManager mTelManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTelManager.listen(exp, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/** 创建菜单 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items appear in the order 0 to 5, in the same order as their ids.
		super.onCreateOptionsMenu(menu);
		menu.add(0, General_Set_Id, 0, R.string.menu_generalcfg);
		menu.add(0, Alarm_Set_Id, 1, R.string.menu_alarmcfg);
		menu.add(0, PTZ_CFG_Id, 2, R.string.menu_ptzcfg);
		menu.add(0, Switch_Stream_Id, 3, R.string.menu_switchvideostream);
		menu.add(0, Switch_Pic_Id, 4, R.string.menu_switchpic);
		menu.add(0, EXIT_ID, 5, R.string.menu_exit);
		return true;
	}

	/** 点击不同的菜单生成不同的对话框 */

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {

		/** 点击通用配置菜单 */
		case General_Set_Id:

			// Settings screens are refused while a connection is active.
			if (flag_connect == false) {
				openOptionsDialog("请先停止连接", "请先停止连接");
				break;
			}

			intent.setClass(cct_android_client.this, general_setting.class);

			startActivity(intent);

			break;

		/** 点击报警配置菜单 */
		case Alarm_Set_Id:

			if (flag_connect == false) {
				openOptionsDialog("请先停止连接", "请先停止连接");
				break;
			}

			intent.setClass(cct_android_client.this, alarm_setting.class);

			startActivity(intent);

			break;

		/** 点击云台配置菜单 */
		case PTZ_CFG_Id:

			if (flag_connect == false) {
				openOptionsDialog("请先停止连接", "请先停止连接");
				break;
			}

			intent.setClass(cct_android_client.this, ptz_cfg.class);

			startActivity(intent);

			break;

		/** 点击切换视频码流菜单 */
		case Switch_Stream_Id:
			// The flag flips only when Rtet2 reports that the switch succeeded, so after a failure
			// the next attempt asks for the same stream again.
			if (flag_stream_type == true) {
				if (Rtet2.get().OnStreamAlarm() == true) {
					flag_stream_type = !flag_stream_type;
					mStatus.setText("报警预录视频");
				}
			} else {
				if (Rtet2.get().OnStreamRealtime() == true) {
					flag_stream_type = !flag_stream_type;
					mStatus.setText("实时视频");
				}
			}

			break;

		/** 点击密码设置菜单 */
		case Switch_Pic_Id:

			// Despite its id, this item opens passwd_setting.
			if (flag_connect == false) {
				openOptionsDialog("请先停止连接", "请先停止连接");
				break;
			}

			intent.setClass(cct_android_client.this, passwd_setting.class);

			startActivity(intent);

			break;

		/** 点击退出菜单 */
		case EXIT_ID:

			// The stream is stopped before finish(); onDestroy calls the stop again.
			Rtet2.get().OnBnClickedBtnStop();
			finish();

			break;

		}
		return true;
	}

	/**
	 * Takes the frame from lanbevik.get().Play264_GetCapPicData(0) and copies it into an RGB_565
	 * bitmap (2 bytes per pixel). Format 1 uses 352x288, which needs 202752 bytes; any other value
	 * uses 176x144, which needs 50688. copyPixelsFromBuffer throws if the buffer holds fewer bytes
	 * than that.
	 */
	public void Capture_Pic() {

		ByteBuffer buffer = ByteBuffer.wrap(lanbevik.get()
				.Play264_GetCapPicData(0));
		Bitmap VideoBit = null;
		if (config_file.get().getVideo_Format(i_cuur_chn) == 1) {
			VideoBit = Bitmap.createBitmap(352, 288, Bitmap.Config.RGB_565);
		} else {
			VideoBit = Bitmap.createBitmap(176, 144, Bitmap.Config.RGB_565);
		}

		VideoBit.copyPixelsFromBuffer(buffer);

		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar.MONTH counts from 0, so March comes back as 2 and becomes 3.
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取当前小时
		int mMinute = c.get(Calendar.MINUTE);// 获取当前分钟
		int mSecnd = c.get(Calendar.SECOND);// 获取当前秒

		// The fields are appended without separators or padding, so
		// hour 9, minute 3, second 7 add "937".
		String strName = "" + mYear + mMonth + mDay + mHour + mMinute + mSecnd;
		// 文件名

		try {
			saveMyBitmap(strName, VideoBit);// 保存文件到SD卡
		} catch (IOException e) {
			e.printStackTrace();
		}
		mStatus.setText("抓图成功");
		openOptionsDialog("抓图", "抓图成功");
	}

	/** 保存到sdcard图片 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		// The path is relative ("sdcard/..."), so it is resolved against the process's working
		// directory. mkdirs also returns false when the directory already exists, so "creat error"
		// is printed in that case as well.
		File directory = new File("sdcard/cct/"
				+ config_file.get().getMyPhoneNum() + "/pic/"
				+ config_file.get().getDev_I2c());

		if (directory.mkdirs())
			System.out.print("creat ok" + directory);
		else
			System.out.print("creat error" + directory);

		File myfile = new File(directory.getAbsolutePath() + "/" + bitName
				+ ".png");

		// Two captures made in the same second produce the same name, and the later one replaces
		// the earlier file.
		if (myfile.exists()) {
			myfile.delete();
		}
		if (myfile.createNewFile())
			System.out.print("creat ok" + myfile);
		else
			System.out.print("creat error" + myfile);

		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(myfile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// PNG is lossless, so Android ignores the quality argument of 0.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置对话框
	 */

	private void openOptionsDialog(String Title, String msg) {
		// Shows a one-button dialog whose button only dismisses it; it is used for every notice on
		// this screen.
		AlertDialog.Builder ad = new AlertDialog.Builder(cct_android_client.this);
		ad.setTitle(Title);
		ad.setMessage(msg);
		ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();// 显示对话框

	}

	private void endCall() {
		// getITelephony is a hidden method of TelephonyManager, so it is looked up by reflection
		// and made accessible before it is called.
		Class<TelephonyManager> c = TelephonyManager.class;
		mTelephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Method getITelephonyMethod;
		try {
			getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			getITelephonyMethod.setAccessible(true);
			ITelephony iTelephony;
			iTelephony = (ITelephony) getITelephonyMethod.invoke(
					mTelephonyManager, (Object[]) null);
			iTelephony.endCall();
			Log.v(this.getClass().getName(),
					"^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^endCall......");
		} catch (Throwable e) {
			Log
					.e(this.getClass().getName(),
							"^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^endCallError", e);
		}
	}

	public class ExPhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only the ringing state does anything; idle and off-hook are ignored.
			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING:
				String dev_num = config_file.get().getDev_Sim();
				// This is an exact string match, so the same number written in a different format
				// does not count as the device.
				if (dev_num.equals(incomingNumber)) {
					// The call is rejected 5 seconds after it starts ringing. This is posted, so the
					// thread that delivers call-state callbacks is not blocked meanwhile.
					mStatus.postDelayed(new Runnable() { public void run() {
					endCall();

					// The alarm view starts only if the screen is still idle when the delayed task
					// runs; otherwise only the call is hung up.
					if (flag_connect) {
						boolean[] bOpenInfrared1 = new boolean[1];
						boolean[] bOpenMotionDetect1 = new boolean[1];
						boolean[] bRecordType1 = new boolean[1];
						boolean[] bAlarmVideoChn41 = new boolean[1];
						boolean[] bDefence_Enable1 = new boolean[1];
						int[] iAlarmType1 = new int[1];
						
						config_file.get().getalarm(bOpenInfrared1, bOpenMotionDetect1, bDefence_Enable1, bRecordType1, bAlarmVideoChn41, iAlarmType1);
						// When the channel-4 flag is stored, the alarm view uses channel 4 (the
						// fifth button); otherwise it uses channel 2.
						if(bAlarmVideoChn41[0]==true)
						{
							nAlarm_chn = 4;
							
							i_cuur_chn = nAlarm_chn;
							config_file.get().setChan(i_cuur_chn);
							Rtet2.get().SetChan(i_cuur_chn);
						}
						else
						{
							nAlarm_chn = 2;
							
							i_cuur_chn = nAlarm_chn;
							config_file.get().setChan(i_cuur_chn);
							Rtet2.get().SetChan(i_cuur_chn);
						}
						
						Message m1 = new Message();
						// Rtet2's call-alarm code, not one of the codes defined in this class.
						m1.what = Rtet2.get().ALARM_TYPE_CALL;
						// The message goes to Rtet2's own handler, not to the status handler of
						// this screen.
						Rtet2.get().m_Handler.sendMessage(m1);
						
						time_begin = System.currentTimeMillis();
						b_alarm_call = true;

						mconnect.setClickable(false);
						mconnect.setText("连接中");
						mStatus.setText("连接中");
						flag_connect = false;
					}
					}}, 5000);
				}

				break;
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Posts a notification whose PendingIntent reopens this activity. The id is fixed at 1, so
	 * each call replaces the previous notification.
	 */
	void click() {
		String service = Context.NOTIFICATION_SERVICE;
		// 取得系统通知管理实例
		nm = (NotificationManager) getSystemService(service);
		Notification n = new Notification();
		// 设置通知图标
		n.icon = R.drawable.icon;
		// 设置提示文本
		n.tickerText = "Notification Test!!";
		n.when = System.currentTimeMillis();
		Intent intent = new Intent(cct_android_client.this,
				cct_android_client.class);
		PendingIntent pi = PendingIntent.getActivity(
				cct_android_client.this, 0, intent, 0);
		// 完成通知栏相关设置
		n.setLatestEventInfo(cct_android_client.this, "my title",
				"my content", pi);
		nm.notify(1, n);
	}

	NotificationManager nm = null;
	ExPhoneCallListener exp;

	/**
	 * Stops the stream, then writes the alarm settings back to preferences.
	 */
	public void onDestroy() {
		super.onDestroy();
		// A destroyed screen no longer answers calls; the next one registers its own listener.
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(exp, PhoneStateListener.LISTEN_NONE);
		Rtet2.get().OnBnClickedBtnStop();
		// 获取SharedPreferences对象
		String ALARM_SETTTING_INFO = "ALARM_SETTTING_Infos";
		String DEV_SIM = "DEV_SIM";
		String strInfrared="Infrared";
		String strMotionDetect="MotionDetect";
		String strRecordType="RecordType";
		String strCallAlarm="CallAlarm";
		String strDefence_Enable="Defence_Enable";
		String dev_sim ="";
		// The stored values are read here and written back unchanged, so only bDefence_Enable[0]
		// carries this screen's state. For example, a missing DEV_SIM key is read as "" and then
		// stored as "".
		try {
			SharedPreferences preferences = this.createPackageContext(
					"com.sydetia.coolwatcher", Context.CONTEXT_IGNORE_SECURITY)
					.getSharedPreferences(ALARM_SETTTING_INFO,
							Context.MODE_PRIVATE);

			dev_sim =  preferences.getString(DEV_SIM, "");
			
			// These reads replace anything that GetAlarmCfg had loaded into the fields.
			bOpenInfrared[0] = preferences.getBoolean(strInfrared, false);
			bOpenMotionDetect[0] = preferences.getBoolean(strMotionDetect, false);
			bRecordType[0] = preferences.getBoolean(strRecordType, false);
			iAlarmType[0] = preferences.getInt(strCallAlarm, 1);
			

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 获取SharedPreferences对象
		try {
			// The same keys are written twice: once through the package context and once through
			// this activity's own preferences file of the same name.
			SharedPreferences preferences = this.createPackageContext(
					"com.sydetia.coolwatcher", Context.CONTEXT_IGNORE_SECURITY)
					.getSharedPreferences(ALARM_SETTTING_INFO,
							Context.MODE_PRIVATE);

			// 获取Editor对象
			preferences.edit().putString(DEV_SIM, dev_sim).putBoolean(strInfrared, bOpenInfrared[0])
			.putBoolean(strMotionDetect, bOpenMotionDetect[0]).putBoolean(strDefence_Enable, bDefence_Enable[0])
			.putBoolean(strRecordType, bRecordType[0]).putInt(strCallAlarm, iAlarmType[0]).commit();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences sp_login_settings = getSharedPreferences(
				ALARM_SETTTING_INFO, Context.MODE_PRIVATE);
		sp_login_settings.edit().putString(DEV_SIM, dev_sim).putBoolean(strInfrared, bOpenInfrared[0])
		.putBoolean(strMotionDetect, bOpenMotionDetect[0]).putBoolean(strDefence_Enable, bDefence_Enable[0])
		.putBoolean(strRecordType, bRecordType[0]).putInt(strCallAlarm, iAlarmType[0]).commit();

	}

	/**
	 * The remaining lifecycle methods only call the superclass.
	 */
	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();

	}

	public void onRestart() {
		super.onRestart();
	}

	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();
	}
}
