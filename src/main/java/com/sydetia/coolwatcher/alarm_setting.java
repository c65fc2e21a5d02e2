/*
 * Shows and edits a device's alarm options: infrared, motion detection, defence, record type, a
 * channel-4 alarm-video flag and an alarm type. Each checkbox listener writes its one-element
 * array. The OK button sends those values through Rtet2.get().AlarmSwitchOpen, copies them into
 * the config_file singleton on success, and then always stores them in SharedPreferences through
 * savecfg. The update button goes the other way: it fills the arrays from Rtet2.get().GetAlarmCfg
 * and refreshes both the checkboxes and config_file. init must run after the views are found and
 * before the listeners are attached.
 */
package com.sydetia.coolwatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public class alarm_setting extends Activity{
    private EditText field_dev_sim;
    private CheckBox cb_Infrared;
    private CheckBox cb_MotionDetect;
    private CheckBox cb_RecordType;
    private CheckBox cb_CallAlarm;
    private CheckBox cb_AlarmVideoChn4;
    private CheckBox cb_Defence_Enable;
    /**
     * SharedPreferences file name for this screen; the key constants below name the entries that
     * savecfg writes and init reads back.
     */
    public static final String ALARM_SETTTING_INFO ="ALARM_SETTTING_Infos"; 
    public static final String DEV_SIM = "DEV_SIM";
	public static final String strInfrared = "Infrared";
	public static final String strMotionDetect = "MotionDetect";
	public static final String strDefence_Enable = "Defence_Enable";
	public static final String strRecordType = "RecordType";
	public static final String strAlarmVideoChn4 = "AlarmVideoChn4";
	public static final String strCallAlarm = "CallAlarm";
    /**
     * Set in init from config_file, which replaces the value read from preferences; it is shown in
     * the SIM field and written back by savecfg.
     */
    public String dev_sim;
    final int SETInfrared_ON = 13;
    final int SETInfrared_OFF = 14;
	/**
	 * Each state is a one-element array so the same object can be passed to
	 * Rtet2.get().GetAlarmCfg or config_file.get().getalarm as an out-parameter and filled in
	 * place.
	 */
	public boolean[] bOpenInfrared = new boolean[1];
	public boolean[] bOpenMotionDetect = new boolean[1];
	public boolean[] bRecordType =new boolean[1];
	public boolean[] bAlarmVideoChn4 = new boolean[1];
	public boolean[] bDefence_Enable = new boolean[1];
	/**
	 * Holds 1 when the call-alarm box is ticked and 4 when it is not; preferences default it to 1.
	 */
	public int[] iAlarmType = new int[1];
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setting);
        field_dev_sim =(EditText)findViewById(R.id.widget151);
        
        cb_Infrared = (CheckBox)findViewById(R.id.widget154);
        cb_MotionDetect = (CheckBox)findViewById(R.id.widget155);
        cb_CallAlarm = (CheckBox)findViewById(R.id.alarm_call);
        cb_RecordType = (CheckBox)findViewById(R.id.cb_record_type);
        cb_AlarmVideoChn4 = (CheckBox)findViewById(R.id.cb_alarmchn);
        cb_Defence_Enable = (CheckBox)findViewById(R.id.defence_enable);
        // init runs before any listener is attached, so its setChecked calls only set the boxes
        // and never enter the listeners.
        init();
        
        Button b_ok = (Button)findViewById(R.id.widget158);
        b_ok.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// With defence on, the chosen infrared and motion flags go to the device
            	// unchanged.
            	if(bDefence_Enable[0] == true)
            	{
            		
            		// Only a true result updates config_file and the checkboxes; a false result
            		// leaves config_file as it was and shows the failure dialog.
            		if(Rtet2.get().AlarmSwitchOpen(
            				bOpenInfrared[0], 
            				bOpenMotionDetect[0], 
            				bRecordType[0], 
            				iAlarmType[0]))
            		{
                		System.out.println("AlarmSwitchOpen ok");
                		config_file.get().setalarm(bOpenInfrared[0],bOpenMotionDetect[0],bDefence_Enable[0],bRecordType[0],bAlarmVideoChn4[0],iAlarmType[0]);
                		cb_Infrared.setChecked(bOpenInfrared[0]);
                		cb_MotionDetect.setChecked(bOpenMotionDetect[0]);
                		cb_RecordType.setChecked(bRecordType[0]);
                		cb_AlarmVideoChn4.setChecked(bAlarmVideoChn4[0]);
                		cb_Defence_Enable.setChecked(bDefence_Enable[0]);
                		
                		// Alarm type 1 ticks the call-alarm box; any other value, such as the 4
                		// set when it is unticked, clears it.
                		if(iAlarmType[0] == 1)
                		{
                			cb_CallAlarm.setChecked(true);
                		}
                		else
                		{
                			cb_CallAlarm.setChecked(false);
                		}
                		
                		openOptionsDialog("设置信息","设置成功");
            		}
            		else
            		{
            			System.out.println("AlarmSwitchOpen failed");
            			openOptionsDialog("设置信息","设置失败");
            		}
            	}
            	else{
            		// defence disabled: switch off infrared and motion detection on the device
            		if(Rtet2.get().AlarmSwitchOpen(
            				false, 
            				false, 
            				bRecordType[0], 
            				iAlarmType[0]))
            		{
                		System.out.println("AlarmSwitchOpen ok");
                		// config_file gets the on-screen infrared and motion choices with defence
                		// false, not the false values sent to the device, so init later shows the
                		// boxes as the user left them.
                		config_file.get().setalarm(bOpenInfrared[0],bOpenMotionDetect[0],bDefence_Enable[0],bRecordType[0],bAlarmVideoChn4[0],iAlarmType[0]);
                		cb_Infrared.setChecked(bOpenInfrared[0]);
                		cb_MotionDetect.setChecked(bOpenMotionDetect[0]);
                		cb_RecordType.setChecked(bRecordType[0]);
                		cb_AlarmVideoChn4.setChecked(bAlarmVideoChn4[0]);
                		cb_Defence_Enable.setChecked(bDefence_Enable[0]);
                		
                		if(iAlarmType[0] == 1)
                		{
                			cb_CallAlarm.setChecked(true);
                		}
                		else
                		{
                			cb_CallAlarm.setChecked(false);
                		}
                		
                		openOptionsDialog("设置信息","设置成功");
            		}
            		else
            		{
            			System.out.println("AlarmSwitchOpen failed");
            			openOptionsDialog("设置信息","设置失败");
            		}

            		
            	}
            	// Runs after either branch, whether the device call succeeded or failed, so
            	// preferences always hold the current on-screen choices.
            	savecfg();
            	
            }
        });
        
        Button b_return = (Button)findViewById(R.id.widget159);
        b_return.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	
            	// Leaves without saving; unsaved checkbox changes exist only in this activity's
            	// arrays.
            	finish();
            	
            }
        });
        
        Button b_update = (Button)findViewById(R.id.widget160);
        b_update.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

            	// GetAlarmCfg fills element 0 of each array passed; bAlarmVideoChn4 is not passed,
            	// so it keeps its local value.
            	if(Rtet2.get().GetAlarmCfg(
            			bOpenInfrared,
            			bOpenMotionDetect,
            			bRecordType,
            			iAlarmType))
            	{
            		System.out.println("GetAlarmCfg ok");
            		cb_Infrared.setChecked(bOpenInfrared[0]);
            		cb_MotionDetect.setChecked(bOpenMotionDetect[0]);
            		cb_RecordType.setChecked(bRecordType[0]);
            		cb_AlarmVideoChn4.setChecked(bAlarmVideoChn4[0]);
            		// Defence is derived, not fetched. For example, infrared false and motion true
            		// gives true, while both false gives false.
            		bDefence_Enable[0] = false;
            		if(bOpenInfrared[0] == true || bOpenMotionDetect[0] == true)
            		{
            			bDefence_Enable[0] = true;
            		}
            		// config_file receives the defence value just worked out.
            		config_file.get().setalarm(bOpenInfrared[0],bOpenMotionDetect[0],bDefence_Enable[0],bRecordType[0],bAlarmVideoChn4[0],iAlarmType[0]);
            		
            		cb_Defence_Enable.setChecked(bDefence_Enable[0]);
            		
            		if(iAlarmType[0] == 1)
            		{
            			cb_CallAlarm.setChecked(true);
            		}
            		else
            		{
            			cb_CallAlarm.setChecked(false);
            		}
            		
            		
            		// Unlike OK, this path does not call savecfg, so fetched values reach
            		// SharedPreferences only on the next OK.
            		openOptionsDialog("更新信息","更新成功");
        		}
        		else
        		{
        			System.out.println("GetAlarmCfg failed");
        			openOptionsDialog("更新信息","更新失败");
        			
        		}
            	
            }
        });
        
        // Each checkbox listener only mirrors its box into the matching array; nothing reaches the
        // device or config_file until OK is pressed.
        cb_Infrared.setOnCheckedChangeListener(
        		new CheckBox.OnCheckedChangeListener(){        			
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					if(isChecked)
        					{
        						bOpenInfrared[0] = true;
        					}  
        					else
        					{
        						bOpenInfrared[0] = false;
        						
        					}
        				}    					
        		});

        cb_MotionDetect.setOnCheckedChangeListener(
        		new CheckBox.OnCheckedChangeListener(){        			
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					if(isChecked)
        					{
        						bOpenMotionDetect[0] = true;
        					}  
        					else
        					{
        						bOpenMotionDetect[0] = false;
        						
        					}
        				}    					
        		});
        
        
        cb_RecordType.setOnCheckedChangeListener(
        		new CheckBox.OnCheckedChangeListener(){        			
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					if(isChecked)
        					{
        						bRecordType[0] = true;
        					}  
        					else
        					{
        						bRecordType[0] = false;
        						
        					}
        				}    					
        		});
        cb_AlarmVideoChn4.setOnCheckedChangeListener(
        		new CheckBox.OnCheckedChangeListener(){        			
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					if(isChecked)
        					{
        						bAlarmVideoChn4[0] = true;
        					}  
        					else
        					{
        						bAlarmVideoChn4[0] = false;
        						
        					}
        				}    					
        		});
        cb_Defence_Enable.setOnCheckedChangeListener(
        		new CheckBox.OnCheckedChangeListener(){        			
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					if(isChecked)
        					{
        						bDefence_Enable[0] = true;
        					}  
        					else
        					{
        						bDefence_Enable[0] = false;
        						
        					}
        				}    					
        		});

        // Maps the call-alarm box to the alarm type sent with AlarmSwitchOpen: ticked gives 1,
        // unticked gives 4.
        cb_CallAlarm.setOnCheckedChangeListener(
        		new CheckBox.OnCheckedChangeListener(){        			
        				@Override
        				public void onCheckedChanged(CompoundButton buttonView,
        						boolean isChecked) {
        					if(isChecked)
        					{
        						iAlarmType[0] = 1;
        					}  
        					else
        					{
        						iAlarmType[0] = 4;
        						
        					}
        				}    					
        		});
    }
    
    
    void init()
    {
    	// These temporaries receive all six alarm values from config_file, but only infrared,
    	// motion and defence are copied below.
    	boolean[] bOpenInfrared0 = new boolean[1];
    	boolean[] bOpenMotionDetect0 = new boolean[1];
    	boolean[] bDefence_Enable0 = new boolean[1];
    	boolean[] bRecordType0 = new boolean[1];
    	boolean[] bAlarmVideoChn40 = new boolean[1];
    	int[] iAlarmType0 =  new int[1];
    	config_file.get().getalarm(bOpenInfrared0,bOpenMotionDetect0,bDefence_Enable0,bRecordType0,bAlarmVideoChn40,iAlarmType0);
        // When this screen has never been saved, the flags read below default to false and the
        // alarm type to 1.
        SharedPreferences sp_login_settings = getSharedPreferences(ALARM_SETTTING_INFO,MODE_PRIVATE);
        dev_sim = sp_login_settings.getString(DEV_SIM,"");

        bOpenInfrared[0] = sp_login_settings.getBoolean(strInfrared,false);
		bOpenMotionDetect[0] = sp_login_settings.getBoolean(strMotionDetect,false);
		bDefence_Enable[0] = sp_login_settings.getBoolean(strDefence_Enable,false);
		bRecordType[0] = sp_login_settings.getBoolean(strRecordType,false);
		bAlarmVideoChn4[0] = sp_login_settings.getBoolean(strAlarmVideoChn4,false);
		iAlarmType[0] = sp_login_settings.getInt(strCallAlarm,1);
        // The SIM number from config_file replaces the one just read from preferences.
        dev_sim = config_file.get().getDev_Sim();
        
        field_dev_sim.setText(dev_sim);
        // infrared, motion detection and defence state come from the in-memory config
    	bOpenInfrared[0] = bOpenInfrared0[0];
		bOpenMotionDetect[0] = bOpenMotionDetect0[0];
		bDefence_Enable[0] = bDefence_Enable0[0];
	    cb_Infrared.setChecked(bOpenInfrared[0]);
	    cb_MotionDetect.setChecked(bOpenMotionDetect[0]);
	    cb_Defence_Enable.setChecked(bDefence_Enable[0]);
        // Record type, the channel-4 flag and the alarm type keep the values read from
        // preferences.
        cb_RecordType.setChecked(bRecordType[0]);
        cb_AlarmVideoChn4.setChecked(bAlarmVideoChn4[0]);
        if(iAlarmType[0] == 1)
        {
        	cb_CallAlarm.setChecked(true);
        }
        else
        {
        	cb_CallAlarm.setChecked(false);
        }
        
    }
    void savecfg(){
    	 // commit writes synchronously and its result is ignored; the keys match the ones init
    	 // reads.
    	 SharedPreferences sp_login_settings = getSharedPreferences(ALARM_SETTTING_INFO, MODE_PRIVATE);
         sp_login_settings.edit().putString(DEV_SIM, dev_sim)
         .putBoolean(strInfrared, bOpenInfrared[0])
         .putBoolean(strMotionDetect, bOpenMotionDetect[0])
         .putBoolean(strDefence_Enable, bDefence_Enable[0])
         .putBoolean(strRecordType, bRecordType[0])
         .putBoolean(strAlarmVideoChn4, bAlarmVideoChn4[0])
         .putInt(strCallAlarm,iAlarmType[0])
         .commit();
    }
	/**
	 * Shows a titled message with one button; that button's listener does nothing, so pressing it
	 * just closes the dialog.
	 */
	private void openOptionsDialog(String Title,String msg){
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
    	ad.setTitle(Title);
    	ad.setMessage(msg);
    	ad.setPositiveButton("确认",new DialogInterface.OnClickListener(){
    		public void onClick(DialogInterface dialog,int i){
    			
    		}
    	});
    	ad.show();
    }
    /**
     * These lifecycle overrides only call through to Activity, so preferences are written only by
     * savecfg.
     */
    @Override public void onDestroy(){
     super.onDestroy();
     
    }

    @Override public void onStart(){
     super.onStart();
            
    }

    @Override public void onStop(){
     super.onStop();
     
    }

    @Override public void onRestart(){
     super.onRestart();
     
    }

    @Override public void onResume(){
     super.onResume();
     
    }

    @Override public void onPause(){
     super.onPause();

    }
}
