/*
 * Shows a form for changing a password: the user types the old password and the new one twice. OK
 * compares the two new entries before passing the old and new password to
 * Rtet2.get().SetSecurityCfg(0, ...). The returned code selects the dialog text: 1 reports
 * success, -1 a wrong old password, and any other value a failure. Every outcome, including a
 * mismatch, is reported through openOptionsDialog, and the screen stays open until Cancel.
 */
package com.sydetia.coolwatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class passwd_setting extends  Activity{
    
    
    private EditText field_oldpasswd;
    private EditText field_newpasswd;
    private EditText field_newpasswd2;
	
	
	/**
	 * Refilled from the fields on each OK press, so they hold the text of the last attempt.
	 */
	public String Str_oldpasswd;
	public String Str_newpasswd;
	public String Str_newpasswd2;
	
	
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.passwd_setting);
    	
    	field_oldpasswd=(EditText)findViewById(R.id.EditText_Old_PassWd);
    	field_newpasswd=(EditText)findViewById(R.id.EditText_New_PassWd);
    	field_newpasswd2=(EditText)findViewById(R.id.EditText_New_PassWd2);
    	Button b_ok = (Button)findViewById(R.id.button_ok);
        b_ok.setOnClickListener(new View.OnClickListener(){
      	 public void onClick(View v) {

		    Str_oldpasswd =field_oldpasswd.getText().toString();
		    Str_newpasswd=field_newpasswd.getText().toString();
		    Str_newpasswd2=field_newpasswd2.getText().toString();
	              

		    // A mismatch stops here, so SetSecurityCfg is called only when both new entries are
		    // equal.
		    if(!Str_newpasswd.equals(Str_newpasswd2))
		    {	       
	    	
		    	openOptionsDialog("密码设置信息","确认密码不正确");
		    }
		    else
		    {
		    	int ret=Rtet2.get().SetSecurityCfg(0, Str_oldpasswd, Str_newpasswd);
		    	if(ret==1) openOptionsDialog("密码设置信息","设置成功");
		    	else 
		    	if (ret==-1)openOptionsDialog("密码设置信息","原密码错误");
		    	else openOptionsDialog("密码设置信息","设置失败");
		    } 		    

		}
        });
        
        Button b_cancel = (Button)findViewById(R.id.button_cancel);
        b_cancel.setOnClickListener(new View.OnClickListener(){
      	 public void onClick(View v) {
              
      		 passwd_setting.this.finish();
           	

		}			
        });
    }
    
    
	/**
	 * Builds and shows a titled message whose single confirm button only closes the dialog.
	 */
	private void openOptionsDialog(String Title,String msg) {
		    AlertDialog.Builder ad = new AlertDialog.Builder(this);
		    ad.setTitle(Title);
		    ad.setMessage(msg);
		    ad.setPositiveButton("确认",
			       new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int i) {
		           	}
		        });
		       ad.show();

   }

}
