/*
 * Lets the user edit per-channel video upload settings and the auth server address, keeping them
 * both in SharedPreferences and in the shared config_file object. onCreate binds five spinners to
 * fixed option arrays and finds four text fields, then calls init for channel "0". Choosing a
 * channel in the channel spinner calls init again, which reloads the server fields and the stored
 * spinner positions from the preference file named for that channel. The OK button runs savecfg,
 * which reads the current widgets, writes labels and positions to that channel's file and pushes
 * parsed values into config_file; Cancel finishes without saving.
 */
package com.sydetia.coolwatcher;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Screen holding the widgets and the last read or saved values; the public fields are overwritten
 * by init and savecfg on each call.
 */
public class general_setting extends Activity {

	/**
	 * Preference file names, one per channel; they equal the name init builds as "General_Infos_"
	 * plus the channel text, so channel "3" reads and writes the same file General_Infos_3.
	 */
	public static final String strGENERAL_INFOS_0 = "General_Infos_0";
	public static final String strGENERAL_INFOS_1 = "General_Infos_1";
	public static final String strGENERAL_INFOS_2 = "General_Infos_2";
	public static final String strGENERAL_INFOS_3 = "General_Infos_3";
	public static final String strGENERAL_INFOS_4 = "General_Infos_4";
	public static final String strGENERAL_INFOS_5 = "General_Infos_5";

	/**
	 * Keys inside each channel file for the server address, port, and the two values taken from
	 * config_file.
	 */
	public static final String strAUTH_IP = "AUTH_IP";
	public static final String strAUTH_PORT = "AUTH_PORT";
	public static final String strDEV_I2C = "DEV_I2C";
	public static final String strMY_PHONENUM = "MY_PHONENUM";	

	/**
	 * Keys storing the selected label text; savecfg writes these, but init restores the spinners
	 * only from the index keys below.
	 */
	public static final String strChan = "Chan";
	public static final String strStream_Type = "Stream_Type";
	public static final String strFrame_Rate = "Frame_Rate";
	public static final String strBit_Rate = "Bit_Rate";
	public static final String strVideo_Format = "Video_Format";
	
	/**
	 * Keys storing the selected index of each spinner, read back by init to reposition the
	 * spinners.
	 */
	public static final String strChan_Spinner = "Chan_Spinner";
	public static final String strStream_Type_Spinner = "Stream_Type_Spinner";
	public static final String strFrame_Rate_Spinner = "Frame_Rate_Spinner";
	public static final String strBit_Rate_Spinner = "Bit_Rate_Spinner";
	public static final String strVideo_Format_Spinner = "Video_Format_Spinner";
	
	// 视频流类型
	private static final String m_stream_type[] = { "实时","录像" };
	
	/**
	 * Stored index 2, the default in init, selects "5".
	 */
	private static final String m_frame_rate[] = { "1", "3","5", "7",
		"10", "15", "20", "25"}; // 帧率
	
	private static final String m_video_format[] = {
		"QCIF", "CIF" }; // 上传视频格式

	/**
	 * Channel labels are parsed as integers in savecfg and each one maps to exactly one
	 * General_Infos_ file.
	 */
	private static final String m_chn[] = {
		"0", "1", "2", "3", "4", "5"};
	
	/**
	 * Stored index 2, the default in init, selects "96".
	 */
	private static final String m_bit_rate[] = {
		"32", "64", "96", "128", "160","192", "224", "256", "288","320","352","384","512"}; // 码率
	
	private Spinner Spinner_stream_type;
	private ArrayAdapter<String> adapter_stream_type;

	private Spinner Spinner_frame_rate;
	private ArrayAdapter<String> adapter_frame_rate;

	private Spinner Spinner_video_format;
	private ArrayAdapter<String> adapter_video_format;	
	
	private Spinner Spinner_chn;
	private ArrayAdapter<String> adapter_chn;		

	private Spinner Spinner_bit_rate;
	private ArrayAdapter<String> adapter_bit_rate;
	
	public String Str_Channel;
	public String Str_StreamType;
	public String Str_FrameRate;
	public String Str_BitRate;
	public String Str_VideoFormat;

	public String str_auth_ip;
	public String str_auth_port;
	public String strI2C;
	public String strMyTel;

	public int iChannel;
	public int iStreamType;
	public int iFrameRate;
	public int iBitRate;
	public int iVideoFormat;

	/**
	 * Selected indexes, filled by init from preferences and by savecfg from the spinners.
	 */
	public int ichnPosition;
	public int istPosition;
	public int ifrPosition;
	public int ibtPosition;
	public int ivfPosition;
	
	/**
	 * Channel whose settings are loaded when the screen opens.
	 */
	public String strchan = "0";
	
	private EditText field_anth_ip;
	private EditText field_auth_port;

	private EditText field_dev_i2c;

	private EditText field_my_phonenum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call below, or the lookups return null.
		setContentView(R.layout.general_setting); 

		// 选择通道
		Spinner_chn = (Spinner) findViewById(R.id.sp_chn);
		
		adapter_chn = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, m_chn);
			adapter_chn
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner_chn.setAdapter(adapter_chn);
			Spinner_chn.setOnItemSelectedListener(new Spinner_chn_SelectedListener());
			Spinner_chn.setVisibility(View.VISIBLE); // 不隐藏
			
		Spinner_stream_type = (Spinner) findViewById(R.id.Spinner_stream);
		adapter_stream_type = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_stream_type);
		adapter_stream_type
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_stream_type.setAdapter(adapter_stream_type);
		Spinner_stream_type.setOnItemSelectedListener(new Spinner_stream_type_SelectedListener());
		Spinner_stream_type.setVisibility(View.VISIBLE); // 不隐藏

		Spinner_frame_rate = (Spinner) findViewById(R.id.FPS);
		adapter_frame_rate = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_frame_rate);
		adapter_frame_rate
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_frame_rate.setAdapter(adapter_frame_rate);
		Spinner_frame_rate.setOnItemSelectedListener(new Spinner_frame_rate_SelectedListener());
		Spinner_frame_rate.setVisibility(View.VISIBLE); // 不隐藏

		Spinner_video_format = (Spinner) findViewById(R.id.sharp);
		adapter_video_format = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_video_format);
		adapter_video_format
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_video_format.setAdapter(adapter_video_format);
		Spinner_video_format.setOnItemSelectedListener(new Spinner_video_format_SelectedListener());
		Spinner_video_format.setVisibility(View.VISIBLE); // 不隐藏

		Spinner_bit_rate = (Spinner) findViewById(R.id.sp_bitrate);
		adapter_bit_rate = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, m_bit_rate);
		adapter_bit_rate
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner_bit_rate.setAdapter(adapter_bit_rate);
		Spinner_bit_rate.setOnItemSelectedListener(new Spinner_bit_rate_SelectedListener());
		Spinner_bit_rate.setVisibility(View.VISIBLE); // 不隐藏
		
		field_anth_ip = (EditText)findViewById(R.id.server_ip);
		field_auth_port = (EditText)findViewById(R.id.port);
		field_dev_i2c = (EditText)findViewById(R.id.CD_KEY);
		field_my_phonenum = (EditText)findViewById(R.id.my_number);
		
		// Must run after the adapters and text fields above are assigned, since init uses all of
		// them.
		init(strchan.trim());
		
		Button b_ok = (Button) findViewById(R.id.button_ok);
		b_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						savecfg();
					}					
		});
				
		Button b_cancel = (Button) findViewById(R.id.button_cancel);
		b_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
    
	void init(String strchan){
		
		// 每个通道使用单独的配置文件
		String strGENERAL_INFOS = "";
		strGENERAL_INFOS = "General_Infos_" + strchan;
		
		// Mode 0 is the private mode; each channel has its own file.
		SharedPreferences settings = getSharedPreferences(strGENERAL_INFOS, 0);
		
		str_auth_ip = settings.getString(strAUTH_IP, "");
		str_auth_port = settings.getString(strAUTH_PORT, "");
		// Empty stored values are replaced by defaults only for display; they reach storage only
		// when the user saves.
		if(str_auth_ip.length() == 0)
			str_auth_ip = "203.0.113.10";
		if(str_auth_port.length() == 0)
			str_auth_port = "80";
		
		field_anth_ip.setText(str_auth_ip);
		field_auth_port.setText(str_auth_port);
		
		// These two fields are filled from config_file, not from the channel's preference file.
		strI2C = config_file.get().getDev_I2c();		
		strMyTel = config_file.get().getMyPhoneNum();
		
		field_dev_i2c.setText(strI2C);
		field_my_phonenum.setText(strMyTel);
		
		// Each spinner gets its adapter again and then its stored index; with no stored index the
		// defaults are stream 0, frame rate 2 ("5"), bit rate 2 ("96") and format 1 ("CIF").
		Spinner_stream_type.setAdapter(adapter_stream_type);
		istPosition = settings.getInt(strStream_Type_Spinner, 0);
		Spinner_stream_type.setSelection(istPosition, true);

		Spinner_frame_rate.setAdapter(adapter_frame_rate);
		ifrPosition = settings.getInt(strFrame_Rate_Spinner, 2);
		Spinner_frame_rate.setSelection(ifrPosition, true);

		Spinner_bit_rate.setAdapter(adapter_bit_rate);
		ibtPosition = settings.getInt(strBit_Rate_Spinner, 2);
		Spinner_bit_rate.setSelection(ibtPosition, true);

		Spinner_video_format.setAdapter(adapter_video_format);
		ivfPosition = settings.getInt(strVideo_Format_Spinner, 1);
		Spinner_video_format.setSelection(ivfPosition, true);
		
		
	}
	
	/**
	 * Repeats the spinner restore of init with logging of each index, without touching the text
	 * fields.
	 */
	void init_test(String strchan){
		
		Log.e("init_test", "init_test通道为：= "+strchan);
		String strGENERAL_INFOS = "";
		strGENERAL_INFOS = "General_Infos_" + strchan;
		
		SharedPreferences settings = getSharedPreferences(strGENERAL_INFOS, 0);

		Spinner_stream_type.setAdapter(adapter_stream_type);
		istPosition = settings.getInt(strStream_Type_Spinner, 0);
		Spinner_stream_type.setSelection(istPosition, true);
		Log.e("init_test", "istPosition：= "+istPosition);

		Spinner_frame_rate.setAdapter(adapter_frame_rate);
		ifrPosition = settings.getInt(strFrame_Rate_Spinner, 2);
		Spinner_frame_rate.setSelection(ifrPosition, true);
		Log.e("init_test", "ifrPosition：= "+ifrPosition);
		
		Spinner_bit_rate.setAdapter(adapter_bit_rate);
		ibtPosition = settings.getInt(strBit_Rate_Spinner, 2);
		Spinner_bit_rate.setSelection(ibtPosition, true);
		Log.e("init_test", "ibtPosition：= "+ibtPosition);

		Spinner_video_format.setAdapter(adapter_video_format);
		ivfPosition = settings.getInt(strVideo_Format_Spinner, 1);
		Spinner_video_format.setSelection(ivfPosition, true);
		Log.e("init_test", "ivfPosition：= "+ivfPosition);
		
	}
	
	void savecfg(){
		
		// Both the label and its index are captured; the index goes into the *_Spinner keys that
		// init reads back.
		Str_Channel = Spinner_chn.getSelectedItem().toString();		
		Str_StreamType = Spinner_stream_type.getSelectedItem().toString();
		Str_FrameRate = Spinner_frame_rate.getSelectedItem().toString();
		Str_BitRate = Spinner_bit_rate.getSelectedItem().toString();
		Str_VideoFormat = Spinner_video_format.getSelectedItem().toString();
		
		ifrPosition = Spinner_frame_rate.getSelectedItemPosition();
		ivfPosition = Spinner_video_format.getSelectedItemPosition();
		istPosition = Spinner_stream_type.getSelectedItemPosition();	
		ichnPosition = Spinner_chn.getSelectedItemPosition();
		ibtPosition = Spinner_bit_rate.getSelectedItemPosition();
		
		// Local value parsed from the channel label, "0" to "5".
		int iChannel = Integer.parseInt(Str_Channel);
		
		String strGENERAL_INFOS = "";
		
		// Every label in m_chn is 0 to 5, so one branch always matches; label "4" selects
		// General_Infos_4.
		if(iChannel == 0){
			strGENERAL_INFOS = strGENERAL_INFOS_0;
		}
		else if(iChannel == 1){
			strGENERAL_INFOS = strGENERAL_INFOS_1;
		}
		else if(iChannel == 2){
			strGENERAL_INFOS = strGENERAL_INFOS_2;
		}
		else if(iChannel == 3){
			strGENERAL_INFOS = strGENERAL_INFOS_3;
		}
		else if(iChannel == 4){
			strGENERAL_INFOS = strGENERAL_INFOS_4;
		}
		else if(iChannel == 5){
			strGENERAL_INFOS = strGENERAL_INFOS_5;
		}
		
		// The device and phone values are re-read from config_file and stored as they are; text
		// typed in those two fields is not read here.
		strI2C = config_file.get().getDev_I2c();		
		strMyTel = config_file.get().getMyPhoneNum();
		
		str_auth_ip = field_anth_ip.getText().toString();
		str_auth_port = field_auth_port.getText().toString();
		
		SharedPreferences settings = getSharedPreferences(strGENERAL_INFOS, 0);
		SharedPreferences.Editor editor = settings.edit();
		// All values go into one editor and commit writes them synchronously before config_file is
		// updated.
		editor.putString(strAUTH_IP,  str_auth_ip)
				.putString(strAUTH_PORT, str_auth_port)
				.putString(strDEV_I2C, strI2C)
				.putString(strMY_PHONENUM, strMyTel)
				
				.putString(strChan,  Str_Channel)
				.putInt(strChan_Spinner, ichnPosition)
				.putString(strStream_Type, Str_StreamType)
				.putInt(strStream_Type_Spinner, istPosition)				
				.putString(strFrame_Rate, Str_FrameRate)
				.putInt(strFrame_Rate_Spinner, ifrPosition)
				.putString(strBit_Rate, Str_BitRate)
				.putInt(strBit_Rate_Spinner, ibtPosition)
				.putString(strVideo_Format, Str_VideoFormat)
				.putInt(strVideo_Format_Spinner, ivfPosition)
				.commit();
		
		config_file.get().setAuth_Ip(str_auth_ip);
		
		// Stays -1 when the port text is not a valid integer, such as "8o" or an empty field;
		// "8080" gives 8080.
		int i_port = -1;
		try {
			i_port = Integer.parseInt(str_auth_port);
		} catch (Exception e) {
			System.out.println("The Tag isn't Integer!");
		}
		config_file.get().setAuth_Port(i_port);	
		
		
		// The stream code equals the label's index: the second label gives 1, the first gives 0.
		if(Str_StreamType.equals("录像"))				
			iStreamType=1;
		else iStreamType=0;
			
		config_file.get().setStream_Type(iChannel, iStreamType);
							
		// Labels come from fixed numeric arrays, so "25" gives 25 and "384" gives 384.
		iFrameRate = Integer.parseInt(Str_FrameRate);
		config_file.get().setFrame_Rate(iChannel, iFrameRate);
		
		iBitRate = Integer.parseInt(Str_BitRate);
		config_file.get().setBit_Rate(iChannel, iBitRate);
		// "CIF" gives 1 and "QCIF" gives 0, matching each label's index in m_video_format.
		if(Str_VideoFormat.equals("CIF"))
			iVideoFormat = 1;
		else iVideoFormat=0;
		config_file.get().setVideo_Format(iChannel, iVideoFormat);
		// The current channel is set last, after the per-channel setters above that were keyed by
		// the same number.
		iChannel = Integer.parseInt(Str_Channel);
		config_file.get().setChan(iChannel);
		
	}
	
	/**
	 * Only this listener reloads data: choosing channel "2" calls init("2"), replacing the server
	 * fields and the other spinners' positions with that channel's stored values and dropping
	 * unsaved edits.
	 */
	class Spinner_chn_SelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			System.out.print("通道为：" + m_chn[arg2]);
			Log.e("Spinner_chn_SelectedListener", "通道为：= " + m_chn[arg2]);
			arg0.setVisibility(View.VISIBLE);;
			init(m_chn[arg2].trim());
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * This and the following listeners only log the choice and keep the spinner visible; the
	 * selection is read later by savecfg.
	 */
	class Spinner_stream_type_SelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			System.out.print("流类型为：" + m_stream_type[arg2]);
			Log.e("Spinner_stream_type_SelectedListener", "流类型为：" + m_stream_type[arg2]);
			arg0.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}	
	
	class Spinner_frame_rate_SelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			System.out.print("帧率为：" + m_frame_rate[arg2]);
			Log.e("Spinner_frame_rate_SelectedListener", "帧率为：" + m_frame_rate[arg2]);
			arg0.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	class Spinner_video_format_SelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			System.out.print("视频格式为：" + m_video_format[arg2]);
			Log.e("Spinner_video_format_SelectedListener", "视频格式为：" + m_video_format[arg2]);
			arg0.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	class Spinner_bit_rate_SelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			System.out.print("码率为：" + m_bit_rate[arg2]);
			Log.e("Spinner_bit_rate_SelectedListener", "码率为：" + m_bit_rate[arg2]);
			arg0.setVisibility(View.VISIBLE);
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
