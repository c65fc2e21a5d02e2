/*
 * Lets the user enter a phone number, device password, serial, SIM and device name, keeps them in
 * the private LOGIN_SETTING_Infos preferences, and copies them with other settings into the object
 * returned by config_file.get() before opening cct_android_client. onCreate binds the fields and
 * calls init to fill them from stored values. It then overlays the SIM line number when that
 * number carries +86. Pressing OK runs savecfg, which saves the five fields and reads the auth
 * address and the per-channel stream and PTZ preferences from the General_Infos_N and PTZ_Infos_N
 * files. It converts those values and writes them for channels 0 to 3.
 */
package com.sydetia.coolwatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class login_setting extends Activity {
	/**
	 * Bound in onCreate; init and savecfg both read or write these, so they must run only after
	 * the findViewById calls.
	 */
	private EditText field_myphonenum;
	private EditText field_dev_passwd;
	private EditText field_dev_i2c;
	private EditText field_dev_sim;
	private EditText field_dev_name;
	
	/**
	 * Filled by init with the stored values; savecfg reads the text fields directly instead of
	 * these.
	 */
	String myphonenum,dev_passwd,dev_i2c,dev_sim,dev_name;
	
	/**
	 * Name of the private preferences file that both init and savecfg use; the key constants below
	 * index into it.
	 */
	public static final String LOGIN_SETTTING_INFO = "LOGIN_SETTING_Infos";
	
	
	public static final String MYPHONENUM="MYPHONENUM";
	public static final String DEV_PASSWD="DEV_PASSWD";
	public static final String DEV_I2C="DEV_I2C";
	public static final String DEV_SIM="DEV_SIM";
	public static final String DEV_NAME="DEV_NAME";
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("login_setting", "onCreate");
        setContentView(R.layout.login_setting);
        // Process-wide JVM networking setting that makes later address lookups prefer IPv4
        // results.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        field_myphonenum=(EditText)findViewById(R.id.EditText01);
        field_dev_passwd=(EditText)findViewById(R.id.password);
        field_dev_i2c=(EditText)findViewById(R.id.serial);
        field_dev_sim=(EditText)findViewById(R.id.sim);
        field_dev_name=(EditText)findViewById(R.id.device_name);
        
        
        TelephonyManager tpm=(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE); 
        // getLine1Number can return null when the SIM exposes no number, which the check below
        // handles.
        String tel= tpm.getLine1Number(); 
        tpm.getDeviceId();
        tpm.getSubscriberId();
        // Runs before the +86 check, so a line number found there replaces the stored phone number
        // instead of being overwritten by it.
        init();
        // Prefill the phone number without the "+86" country prefix
        if(tel != null){
        	if (tel.indexOf("+86")==-1){
        		// Without the prefix the field keeps whatever init loaded.
        		System.out.println("号码中无[+86]");
        	}
        	else{
        		// Removes the first three characters, so "+86" followed by 11 digits leaves just
        		// the 11 digits.
        		tel=tel.substring(3);
        		field_myphonenum.setText(tel);
        	}
        }
        Button b_ok = (Button)findViewById(R.id.widget145);
        b_ok.setOnClickListener(new View.OnClickListener(){
      	 public void onClick(View v) {
         	// Saves and applies the entries before switching to cct_android_client; finish() then
         	// removes this screen from the back stack.
         	savecfg();
         	Intent       i = new Intent();
         	i.setClass(login_setting.this, cct_android_client.class);
         	startActivity(i);            	
         	login_setting.this.finish();
 		 }	
        });
        Button b_cancel = (Button)findViewById(R.id.widget146);
        b_cancel.setOnClickListener(new View.OnClickListener(){                	
        	public void onClick(View v) {
        	// Cancel leaves the stored preferences and the configuration object unchanged, since
        	// only savecfg writes them.
        	login_setting.this.finish();
      		 }	
        });       
    }
    
    
    /**
     * Reads the five saved entries, with an empty string for any missing key, and shows them in
     * the fields.
     */
    void init()
    {
		SharedPreferences sp_login_settings = this.getSharedPreferences(LOGIN_SETTTING_INFO, MODE_PRIVATE);
		myphonenum = sp_login_settings.getString(MYPHONENUM, "");
		dev_i2c = sp_login_settings.getString(DEV_I2C, "");
		dev_sim = sp_login_settings.getString(DEV_SIM, "");
		dev_name = sp_login_settings.getString(DEV_NAME, "");
		dev_passwd = sp_login_settings.getString(DEV_PASSWD, "");
		field_myphonenum.setText(myphonenum);
		field_dev_passwd.setText(dev_passwd);
		field_dev_i2c.setText(dev_i2c);
		field_dev_sim.setText(dev_sim);
		field_dev_name.setText(dev_name);
    }    
    
	
	/**
	 * Saves the five text fields, then copies auth, PTZ, stream and device values into the object
	 * from config_file.get(). A non-numeric port, frame rate, bit rate or decoder address makes
	 * Integer.parseInt throw NumberFormatException out of this method after the preferences are
	 * already committed.
	 */
	void savecfg()
	{
		int i_DecodeType;
		int i_boud_rate;
		int i_data_bit;
		int i_stop_bit;
		int i_check_bit;
		int i_flow;
		String Str_DecodeAddr;
	    
		String str_AUTH_IP;
		String str_AUTH_PORT;
		
		String str_Stream_Type;
		String str_Frame_Rate;
		String str_Video_Format;	
		String str_Bit_Rate;
		int i_video_format;
		int i_stream_tpe;
		
		String new_myphonenum=field_myphonenum.getText().toString();
		String new_dev_i2c=field_dev_i2c.getText().toString();
		String new_dev_sim=field_dev_sim.getText().toString();
		String new_dev_name=field_dev_name.getText().toString();
		String new_dev_passwd=field_dev_passwd.getText().toString();
		
		
		
		 // commit() writes synchronously, so these values are stored even if a later conversion
		 // throws.
		 SharedPreferences sp_login_settings= this.getSharedPreferences(LOGIN_SETTTING_INFO, MODE_PRIVATE);
		 sp_login_settings.edit()
		.putString(MYPHONENUM, new_myphonenum)
		.putString(DEV_I2C, new_dev_i2c)
		.putString(DEV_SIM, new_dev_sim)
		.putString(DEV_NAME, new_dev_name)
		.putString(DEV_PASSWD, new_dev_passwd)
		.commit();
		
	   try {//READ au-ip and port-ip
			// Opens the preferences of the com.sydetia.coolwatcher package through a package
			// context; if that package cannot be found, the catch falls back to fixed defaults.
			Context mOtherContex = createPackageContext("com.sydetia.coolwatcher",
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences preferences = mOtherContex.getSharedPreferences("General_Infos_0", MODE_WORLD_READABLE);						
			str_AUTH_IP = preferences.getString("AUTH_IP", "203.0.113.10");
			str_AUTH_PORT=preferences.getString("AUTH_PORT", "80");	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			str_AUTH_IP ="203.0.113.10";
			str_AUTH_PORT="80";
		}
		
		// A stored but empty string gets past the lookup defaults, so blanks are replaced here
		// too; an empty port would otherwise fail parseInt.
		if(str_AUTH_IP.length()==0) str_AUTH_IP="203.0.113.10";
		if(str_AUTH_PORT.length()==0) str_AUTH_PORT="80";
		
		
		
		config_file.get().setAuth_Ip(str_AUTH_IP);
		config_file.get().setAuth_Port(Integer.parseInt(str_AUTH_PORT));
		// Channels 0 to 3 each read their own General_Infos_N and PTZ_Infos_N files; the device
		// fields and setChan(0) are also set inside this loop, once per channel, with the same
		// values each time.
		for(int chn=0;chn<4;chn++)
		{
		   try {//READ stream settings of this channel
			Context mOtherContex = createPackageContext("com.sydetia.coolwatcher",
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences preferences = mOtherContex.getSharedPreferences("General_Infos_"+chn, MODE_WORLD_READABLE);						
			str_Stream_Type = preferences.getString("Stream_Type", "0");
			str_Frame_Rate=preferences.getString("Frame_Rate", "5");
			str_Video_Format=preferences.getString("Video_Format", "CIF");
			preferences.getString("Chan", "0");
			str_Bit_Rate = preferences.getString("Bit_Rate", "96");
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			str_Stream_Type ="0";
			str_Frame_Rate="5";
			str_Video_Format="1";
			str_Bit_Rate="96";
		}

		   try {//READ AND PTZ SETTINGS -
				Context mOtherContex_ptz = createPackageContext("com.sydetia.coolwatcher",
						Context.CONTEXT_IGNORE_SECURITY);
				
				SharedPreferences preferences = mOtherContex_ptz.getSharedPreferences("PTZ_Infos_"+chn, MODE_WORLD_READABLE);						
				// PTZ values are stored as int spinner positions and passed on as shorts; for
				// example, with no stored entry the baud rate position is 9.
				i_DecodeType = preferences.getInt("Decode_Type_Spinner", 7);
				i_boud_rate =preferences.getInt("Boud_Rate_Spinner", 9);
				i_data_bit=preferences.getInt("Data_Bit_Spinner", 3);
				i_stop_bit=preferences.getInt("Stop_Bit_Spinner", 0);
				i_check_bit = preferences.getInt("Check_Bit_Spinner", 0);
				i_flow = preferences.getInt("Flow_Spinner", 0);
				
				Str_DecodeAddr = preferences.getString("Decode_Addr", "1");
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				i_DecodeType = 7;
				i_boud_rate =9;
				i_data_bit=3;
				i_stop_bit=0;
				i_check_bit = 0;
				i_flow = 0;
				
				Str_DecodeAddr = "1";
				
				
			}
		
		config_file.get().set485DecoderType(chn,(short)(i_DecodeType));
		config_file.get().set485PtzBoud_Rate(chn,(short)(i_boud_rate));
		config_file.get().set485PtzData_Bit(chn,(short)(i_data_bit));
		config_file.get().set485PtzStop_Bite(chn,(short)(i_stop_bit));
		config_file.get().set485PtzCheck_Bit(chn,(short)(i_check_bit));
		config_file.get().set485PtzFlow(chn,(short)(i_flow));
		// The decoder address is stored as a string and parsed, so the default "1" becomes address
		// 1.
		config_file.get().set485PtzDecoderAddress(chn,(short)Integer.parseInt(Str_DecodeAddr));
		
		config_file.get().setMyPhoneNum(new_myphonenum);
		config_file.get().setDev_I2c(new_dev_i2c);
		config_file.get().setDev_Sim(new_dev_sim);
		config_file.get().setDev_name(new_dev_name);
		config_file.get().setDev_Passwd(new_dev_passwd);
		
        // Only the exact stored label 录像 gives stream type 1; anything else, including the default
        // "0", gives 0.
        if (str_Stream_Type.equals("录像")) {
        	i_stream_tpe=1;
        }
        else i_stream_tpe=0;
        config_file.get().setStream_Type(chn,i_stream_tpe);
        
	   	config_file.get().setFrame_Rate(chn,Integer.parseInt(str_Frame_Rate));
        
        // Only the exact string "CIF" gives 1; any other format gives 0.
        if(str_Video_Format.equals("CIF")) i_video_format=1;
        else i_video_format=0;
        config_file.get().setVideo_Format(chn,i_video_format);
        config_file.get().setChan(0);
        config_file.get().setBit_Rate(chn,Integer.parseInt(str_Bit_Rate));
	}
	
	}
 
		
    /**
     * The lifecycle overrides from here down only log each transition at error level under the
     * login_setting tag.
     */
    public void onDestroy() {
        super.onDestroy();
        Log.e("login_setting", "onDestroy");
    }
 
    public void onStart() {
        super.onStart();
        Log.e("login_setting", "onStart");
    }
 
    public void onStop() {
        super.onStop();
        Log.e("login_setting", "onStop");
    }
 
    public void onRestart() {
        super.onRestart();
        Log.e("login_setting", "onRestart");
    }
 
    public void onResume() {
        super.onResume();
        Log.e("login_setting", "onResume");
    }

    public void onPause() {
        super.onPause();
        Log.e("login_setting", "onPause");
    }

}
