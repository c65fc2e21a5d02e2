/*
 * Shows a form for the RS-485 line and pan-tilt decoder settings of one of six channels, fills it
 * from that channel's SharedPreferences file, and on OK saves the choices and sends them to the
 * device. onCreate wires seven spinners and an address field, then calls init to load one
 * channel's stored positions; picking another channel reruns init. savecfg reads the form, commits
 * it under a per-channel preferences name, maps spinner positions through the tr_ tables into the
 * shared pRs485 object and mirrors them into config_file. The OK handler then passes pRs485 to
 * Rtet2.get().SetPTZCfg and reports the result in a dialog.
 */
package com.sydetia.coolwatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.Talvatro.RS485CFG;

public class ptz_cfg extends Activity {
	
	/**
	 * Each setting is stored twice in a channel's preferences file: as display text under the
	 * plain key and as spinner position under the _Spinner key. init reads back only the positions
	 * and the address text.
	 */
	public static final String strChan = "Chan";
	public static final String strChan_Spinner = "Chan_Spinner";
	public static final String strBoud_Rate = "Boud_Rate";
	public static final String strBoud_Rate_Spinner = "Boud_Rate_Spinner";
	public static final String strData_Bit = "Data_Bit";
    public static final String strData_Bit_Spinner = "Data_Bit_Spinner";
    public static final String strStop_Bit = "Stop_Bit";
    public static final String strStop_Bit_Spinner = "Stop_Bit_Spinner";
    public static final String strCheck_Bit = "Check_Bit";
    public static final String strCheck_Bit_Spinner = "Check_Bit_Spinner";
    public static final String strFlow = "Flow";
    public static final String strFlow_Spinner = "Flow_Spinner";
    public static final String strDecode_Type = "Decode_Type";
    public static final String strDecode_Type_Spinner = "Decode_Type_Spinner";
    public static final String strDecode_Addr = "Decode_Addr";
    
    /**
     * One preferences file name per channel 0 to 5. savecfg picks one by channel number, while
     * init builds the same name by concatenating "PTZ_Infos_" and the channel text, so both forms
     * must stay in step.
     */
    public static final String strPTZ_INFOS_0 = "PTZ_Infos_0";
    public static final String strPTZ_INFOS_1 = "PTZ_Infos_1";
    public static final String strPTZ_INFOS_2 = "PTZ_Infos_2";
    public static final String strPTZ_INFOS_3 = "PTZ_Infos_3";
    public static final String strPTZ_INFOS_4 = "PTZ_Infos_4";
    public static final String strPTZ_INFOS_5 = "PTZ_Infos_5";   
    
	private Spinner Spinner_chn,Spinner_boud_rate,Spinner_data_bit,Spinner_stop_bit,Spinner_check_bit,Spinner_flow;
	private Spinner Spinner_decode_type;
	private EditText field_decode_addr;
	private ArrayAdapter<String> adapter_chn,adapter_boud_rate,adapter_data_bit,adapter_stop_bit,adapter_check_bit,adapter_flow;
	private ArrayAdapter<String> adapter_decode_type;
	
	/**
	 * Hold the latest form state: init fills the positions from preferences, and savecfg
	 * overwrites positions and texts from the spinners.
	 */
	public int iboud_ratePosition,idata_bitPosition,istop_bitPosition,icheck_bitPosition,iflowPosition;
	public int ichnPosition;
	public int idecode_typePosition;
	public String Str_Channel,Str_BoudRate,Str_DataBit,Str_StopBit,Str_CheckBit,Str_Flow,Str_DecodeType,Str_DecodeAddr;

	/**
	 * Indexed by spinner position, parallel to the display arrays below: baud position 14
	 * ("115.2K") gives 115200, and data-bit position 3 gives 8. Each table must keep the length
	 * and order of its display array, or savecfg sends wrong values or throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] tr_BaudRate= {50,75,110,150,300,600,1200,2400,4800,9600,19200,38400,57600,76800,115200};
	int[] tr_DataBit={5,6,7,8};
	int[] tr_Parity={78,79,69,83};
	int[] tr_StopBit={1,2};
	
	/**
	 * Channel that onCreate loads into the form before the user picks one.
	 */
	public String strchan = "1";
	/**
	 * One object reused for every OK press; savecfg overwrites its fields each time before it is
	 * sent.
	 */
	public RS485CFG pRs485 = new RS485CFG();
	
	/**
	 * Entries must stay numeric text, because savecfg parses the selected one as the channel
	 * number and init builds a preferences name from it.
	 */
	private static final String[] m_chn={"0","1","2","3","4","5"};
    private static final String[] m_boud_rate={"50","75","110","150","300","600","1200","2400","4800","9600","19200","38400","57600","76800","115.2K"};
    private static final String[] m_data_bit={"5","6","7","8"};
    private static final String[] m_stop_bit={"1","2"};
    private static final String[] m_check_bit={"无校验","奇校验","偶校验"};
    private static final String[] m_flow={"无","软流控","硬流控"};
    /**
     * The selected position, not the text, becomes wDecoderType, so inserting or reordering
     * entries changes the codes sent; init's default position 7 selects "Pelco-d WX".
     */
    private static final String[] m_decode_type={ "YouLi", "LiLin-1016", "LiLin-820", "Pelco-p", "DM DynaColor", "HD600","JC-4116","Pelco-d WX","Pelco-d PICO","VCOM_VC_2000","NETSTREAMER","SAE",
    		"SAMSUNG","KALATEL_KTD_312","YAAN_CELOTEX","TLPELCO_P","TL_HHX2000","BBV","RM110","KC3360S","ACES","ALSON","INV3609HD",
    		"HOWELL","TC_PELCO_P","TC_PELCO_D","AUTO_M","AUTO_H","ANTEN","CHANGLIN","DELTADOME","XYM_12","ADR8060","EVI","Demo_Speed","DM_PELCO_D",
    		"ST_832","LC_D2104","HUNTER","A01","TECHWIN","WEIHAN","LG","D_MAX","PANASONIC","KTD_348","INFINOVA","PIH-7625","IDOME/IVIEW/LCU",
    		"Dennar_dDome", "Philips", "SAMPLE","PLD","PARCO","HY","行业标准" };
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below can find the views.
        setContentView(R.layout.ptz_cfg);
        
        Spinner_chn = (Spinner)findViewById(R.id.Spinner_chn);
        adapter_chn = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_chn);
        //设置下拉列表的风格
        adapter_chn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        Spinner_chn.setAdapter(adapter_chn);  
        // Only the channel listener does real work, reloading the form through init; the others
        // only log.
        Spinner_chn.setOnItemSelectedListener(new Spinner_chn_SelectedListener());
        Spinner_chn.setVisibility(View.VISIBLE);
        
        Spinner_boud_rate = (Spinner)findViewById(R.id.Spinner_baud485);    	
        adapter_boud_rate = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_boud_rate);
        //设置下拉列表的风格
        adapter_boud_rate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        Spinner_boud_rate.setAdapter(adapter_boud_rate);  
        Spinner_boud_rate.setOnItemSelectedListener(new Spinner_boud_rate_SelectedListener());
        Spinner_boud_rate.setVisibility(View.VISIBLE);
        
        Spinner_data_bit = (Spinner)findViewById(R.id.Spinner_databit485);
        adapter_data_bit = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_data_bit);
        //设置下拉列表的风格
        adapter_data_bit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        Spinner_data_bit.setAdapter(adapter_data_bit);  
        Spinner_data_bit.setOnItemSelectedListener(new Spinner_data_bit_SelectedListener());
        Spinner_data_bit.setVisibility(View.VISIBLE);
        
        Spinner_stop_bit = (Spinner)findViewById(R.id.Spinner_stopbit485);
        adapter_stop_bit = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_stop_bit);
        //设置下拉列表的风格
        adapter_stop_bit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        Spinner_stop_bit.setAdapter(adapter_stop_bit);  
        Spinner_stop_bit.setOnItemSelectedListener(new Spinner_stop_bit_SelectedListener());
        Spinner_stop_bit.setVisibility(View.VISIBLE);
        
        Spinner_check_bit = (Spinner)findViewById(R.id.Spinner_checkbit485);
        adapter_check_bit = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_check_bit);
        //设置下拉列表的风格
        adapter_check_bit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        Spinner_check_bit.setAdapter(adapter_check_bit);  
        Spinner_check_bit.setOnItemSelectedListener(new Spinner_check_bit_SelectedListener());
        Spinner_check_bit.setVisibility(View.VISIBLE);
        
        Spinner_flow = (Spinner) findViewById(R.id.Spinner_flow485);
        adapter_flow = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_flow);
        //设置下拉列表的风格
        adapter_flow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        Spinner_flow.setAdapter(adapter_flow);  
        Spinner_flow.setOnItemSelectedListener(new Spinner_flow_SelectedListener());
        Spinner_flow.setVisibility(View.VISIBLE); 
        
        Spinner_decode_type = (Spinner) findViewById(R.id.Spinner_decodetype);
        adapter_decode_type = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_decode_type);
        //设置下拉列表的风格
        adapter_decode_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        Spinner_decode_type.setAdapter(adapter_decode_type);  
        Spinner_decode_type.setOnItemSelectedListener(new Spinner_decode_type_SelectedListener());
        Spinner_decode_type.setVisibility(View.VISIBLE); 
        
        // Must be found before init runs, since init writes the stored address into it.
        field_decode_addr = (EditText)findViewById(R.id.EditText_decodeaddr);
        
        // Runs last because init uses every spinner, adapter and the address field set up above.
        init(strchan.trim());

        Button b_ok = (Button) findViewById(R.id.button_ok);
        b_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// savecfg must run first because it fills Str_Channel and pRs485, which the device
				// call uses. An address it can't read fails the setting.
				try {
					savecfg();
				} catch (NumberFormatException e) {
					openOptionsDialog("云台设置信息","设置失败");
					return;
				}
				// Str_Channel was just set by savecfg to one of the m_chn entries, so this parse
				// gets a number from 0 to 5.
				int iChannel = Integer.parseInt(Str_Channel); 
				// The boolean from the device call alone decides which message is shown;
				// preferences and config_file were already updated either way.
				if( Rtet2.get().SetPTZCfg(iChannel, pRs485) ){
					openOptionsDialog("云台设置信息","设置成功");
				}else {
					openOptionsDialog("云台设置信息","设置失败");
				}					
			}
        });
        
        Button b_cancel = (Button) findViewById(R.id.button_cancel);
        b_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is saved on this path.
				finish(); //结束Activity &销毁
			}
        });
                    	            
    }
    /**
     * Builds the preferences name from the channel text and loads each field, using defaults when
     * a key is missing: baud position 9 (9600), data-bit position 3 (8), stop-bit 0, parity 0,
     * flow 0, decoder type 7, address "0". It never touches the channel spinner, so it doesn't set
     * off its own listener.
     */
    void init(String strchan){
	    String strPTZ_INFOS = "PTZ_Infos_"+strchan;
	    SharedPreferences settings = getSharedPreferences(strPTZ_INFOS, 0);
	    
	    Str_DecodeAddr = settings.getString(strDecode_Addr,"");
	    // A missing key and a stored empty string both show as "0", so the field never starts
	    // blank.
	    if (Str_DecodeAddr.length() == 0) 
	    	Str_DecodeAddr = "0";
	    field_decode_addr.setText(Str_DecodeAddr);
	    Spinner_boud_rate.setAdapter(adapter_boud_rate);  
	    // Each block sets the adapter, reads the stored position with its default and selects it.
	    iboud_ratePosition = settings.getInt(strBoud_Rate_Spinner,9);
	    Spinner_boud_rate.setSelection(iboud_ratePosition, true);
	    
	    Spinner_data_bit.setAdapter(adapter_data_bit);  
	    idata_bitPosition = settings.getInt(strData_Bit_Spinner,3);
	    Spinner_data_bit.setSelection(idata_bitPosition, true);
	    
	    Spinner_stop_bit.setAdapter(adapter_stop_bit);
	    istop_bitPosition = settings.getInt(strStop_Bit_Spinner,0);
	    Spinner_stop_bit.setSelection(istop_bitPosition, true);
	    
	    Spinner_check_bit.setAdapter(adapter_check_bit);
	    icheck_bitPosition = settings.getInt(strCheck_Bit_Spinner,0);
	    Spinner_check_bit.setSelection(icheck_bitPosition, true);
	    
	    Spinner_flow.setAdapter(adapter_flow);           
	    iflowPosition = settings.getInt(strFlow_Spinner,0);
	    Spinner_flow.setSelection(iflowPosition, true);
	    
	    Spinner_decode_type.setAdapter(adapter_decode_type);           
	    idecode_typePosition = settings.getInt(strDecode_Type_Spinner,7);
	    Spinner_decode_type.setSelection(idecode_typePosition, true);

    }
    /**
     * Reads the form, commits it to preferences, fills pRs485, then updates config_file, in that
     * order. The only exception it can throw is NumberFormatException from the address parse,
     * which the OK handler catches.
     */
    void savecfg(){ 	

	    Str_Channel = Spinner_chn.getSelectedItem().toString();
	    Str_BoudRate = Spinner_boud_rate.getSelectedItem().toString();
	    Str_DataBit = Spinner_data_bit.getSelectedItem().toString();
	    Str_StopBit = Spinner_stop_bit.getSelectedItem().toString();
	    Str_CheckBit = Spinner_check_bit.getSelectedItem().toString();
	    Str_Flow = Spinner_flow.getSelectedItem().toString();
	    Str_DecodeType = Spinner_decode_type.getSelectedItem().toString();	    
	    
	    Str_DecodeAddr= field_decode_addr.getText().toString();
	    
	    ichnPosition = Spinner_chn.getSelectedItemPosition();
	    iboud_ratePosition = Spinner_boud_rate.getSelectedItemPosition();
	    idata_bitPosition = Spinner_data_bit.getSelectedItemPosition();
	    istop_bitPosition = Spinner_stop_bit.getSelectedItemPosition();
	    icheck_bitPosition = Spinner_check_bit.getSelectedItemPosition();
	    iflowPosition = Spinner_flow.getSelectedItemPosition();
	    idecode_typePosition = Spinner_decode_type.getSelectedItemPosition();
	    
	    // The chain covers exactly the channel numbers m_chn offers, 0 to 5.
	    int iChannel = Integer.parseInt(Str_Channel); 
	    String strPTZ_INFOS ="";
	    if(iChannel == 0){
	    	strPTZ_INFOS = strPTZ_INFOS_0;
	    }else if(iChannel == 1){
	    	strPTZ_INFOS = strPTZ_INFOS_1;
	    }else if(iChannel == 2){
	    	strPTZ_INFOS = strPTZ_INFOS_2;
	    }else if(iChannel == 3){
	    	strPTZ_INFOS = strPTZ_INFOS_3;
	    }else if(iChannel == 4){
	    	strPTZ_INFOS = strPTZ_INFOS_4;
	    }else if(iChannel == 5){
	    	strPTZ_INFOS = strPTZ_INFOS_5;
	    }
	    // Mode 0 is Context.MODE_PRIVATE.
	    SharedPreferences settings = getSharedPreferences(strPTZ_INFOS, 0);
	    // All keys go into one editor, and commit writes them synchronously before the method goes
	    // on.
	    settings.edit()
	    	.putString(strChan, Str_Channel)
	    	.putInt(strChan_Spinner, ichnPosition)
	        .putString(strBoud_Rate, Str_BoudRate)	    
	        .putInt(strBoud_Rate_Spinner, iboud_ratePosition)
	        
	        .putString(strData_Bit, Str_DataBit)
	        .putInt(strData_Bit_Spinner, idata_bitPosition)	    
	        .putString(strStop_Bit, Str_StopBit)
	        .putInt(strStop_Bit_Spinner, istop_bitPosition)
	        
	        .putString(strCheck_Bit, Str_CheckBit)
	        .putInt(strCheck_Bit_Spinner, icheck_bitPosition)
	        
	        .putString(strFlow, Str_Flow)
	        .putInt(strFlow_Spinner, iflowPosition)
	        .putString(strDecode_Type, Str_DecodeType)
	        .putInt(strDecode_Type_Spinner, idecode_typePosition)
	        .putString(strDecode_Addr, Str_DecodeAddr)	    
	        .commit();	
	    
	    // Example: baud position 9 gives 9600, data-bit position 3 gives 8 and stop-bit position 1
	    // gives 2, each taken from the tr_ table at the spinner's index.
	    pRs485.dwBaudRate= tr_BaudRate[iboud_ratePosition];
	    pRs485.byDataBit = (byte) tr_DataBit[idata_bitPosition];
	    pRs485.byStopBit = (byte) tr_StopBit[istop_bitPosition];
	    pRs485.byParity = (byte) tr_Parity[icheck_bitPosition];
	    // Flow control is sent as 0 whatever is chosen; the chosen position is kept only in
	    // preferences.
	    pRs485.byFlowcontrol = 0;
	    // The decoder type is the list position itself, so "Pelco-d WX" is sent as 7.
	    pRs485.wDecoderType=(short) idecode_typePosition;
	    // An empty or non-numeric address throws NumberFormatException after the preferences are
	    // committed but before config_file or the device is updated; OK then reports failure. The
	    // short cast keeps the low 16 bits, so 70000 becomes 4464.
	    pRs485.wDecoderAddress =(short)Integer.parseInt(Str_DecodeAddr);
	    
	    // config_file gets the same decoder type and address as pRs485, but for the line settings
	    // it gets spinner positions rather than the translated values.
	    config_file.get().set485DecoderType(iChannel,pRs485.wDecoderType);
	    config_file.get().set485PtzDecoderAddress(iChannel,pRs485.wDecoderAddress);
	    
	    config_file.get().set485PtzBoud_Rate(iChannel,(short) iboud_ratePosition);
	    config_file.get().set485PtzData_Bit(iChannel,(short) idata_bitPosition);
    	config_file.get().set485PtzStop_Bite(iChannel,(short) istop_bitPosition);
    	config_file.get().set485PtzCheck_Bit(iChannel,(short) icheck_bitPosition);
    	// Flow is stored as 0 here too, matching pRs485.
    	config_file.get().set485PtzFlow(iChannel,(short) 0 );

    }
	
	/**
	 * Shows a one-button message box; the confirm handler does nothing, and pressing it closes the
	 * dialog.
	 */
	private void openOptionsDialog(String Title,String msg){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
	    ad.setTitle(Title);
	    ad.setMessage(msg);

	    ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int i) {
	     }
	    });

	    ad.show();
	}	
	
    //使用数组形式操作
    class Spinner_boud_rate_SelectedListener implements AdapterView.OnItemSelectedListener{
        /**
         * Each listener prints the chosen text and keeps its spinner visible; position indexes the
         * same array its adapter shows, so it is in range.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              System.out.print("波特率为：" +m_boud_rate[position]);
              parent.setVisibility(View.VISIBLE);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    class Spinner_check_bit_SelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              System.out.print("校验为：" +m_check_bit[position]);
              parent.setVisibility(View.VISIBLE);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    class Spinner_chn_SelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              System.out.print("通道为：" +m_chn[position]);
              parent.setVisibility(View.VISIBLE);
              // Reloads the stored settings for the newly chosen channel, replacing any unsaved
              // edits in the other fields.
              init(m_chn[position].trim());
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    class Spinner_data_bit_SelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              System.out.print("数据位为：" +m_data_bit[position]);
              parent.setVisibility(View.VISIBLE);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    class Spinner_decode_type_SelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              System.out.print("解码器地址为：" +m_decode_type[position]);
              parent.setVisibility(View.VISIBLE);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    class Spinner_flow_SelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              System.out.print("流控为：" +m_flow[position]);
              parent.setVisibility(View.VISIBLE);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    
    class Spinner_stop_bit_SelectedListener implements AdapterView.OnItemSelectedListener{
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              System.out.print("停止位为：" +m_stop_bit[position]);
              parent.setVisibility(View.VISIBLE);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
