/*
 * Collects a UID or email and a password, encodes the password and asks the core to connect and
 * log in, showing a progress dialog while it waits. The loadDialog field marks a pending request:
 * onClick sets it, and the timeout handler and onCoreEvent dismiss it and set it back to null. A
 * 40-second runnable guards the request. It is removed in onPause and on any auth result, and
 * posted again in onResume while a dialog remains. Success opens DialogListActivity and finishes
 * this screen.
 */
package com.dorvidex.idear.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.R;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.chipher.Chipher;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;

import it.sauronsoftware.base64.Base64;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Checked before every dismiss, so a second ending event, such as a timeout after a failure,
     * does nothing.
     */
    private Dialog loadDialog;
    // message 1: the login request timed out
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
            case 1 :
                // The null check makes a late timeout harmless: if a result or disconnect already
                // cleared the dialog, nothing is dismissed and the core is not disconnected.
                if(loadDialog != null) {
                    loadDialog.dismiss();
                    loadDialog = null;
                    // Disconnecting abandons the request the core was still working on.
                    getCore().disconnect();
                    Toast.makeText(LoginActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };
    /**
     * Only forwards to the handler; postDelayed arms the timeout and removeCallbacks disarms it.
     */
    private Runnable runnable = new Runnable(){
        public void run(){
            handler.sendEmptyMessage(1);
        }
    };
	
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.loginBtn).setOnClickListener(this);
	}

	public void onPause() {
		super.onPause();
		// Stops the timeout while the screen is hidden, so it cannot disconnect and toast in the
		// background; onResume re-arms it.
		handler.removeCallbacks(runnable);
	}

	public void onResume() {
		super.onResume();
		// A request still pending when the screen comes back gets its timeout again.
		if(loadDialog != null) handler.postDelayed(runnable, 40000L);
	}
	
	protected void onServiceReady(){
		super.onServiceReady();
		// onClick calls getCore(), so clicks are let through only from this point.
		findViewById(R.id.loginBtn).setEnabled(true);
	}
	
	protected void onCoreEvent(CoreEvent coreEvent){
		super.onCoreEvent(coreEvent);
		if(coreEvent.getType() == CoreEvent.CORE_EVENT_AUTHUSEROK){
            // Disarm first so the timeout cannot disconnect the core after login has succeeded.
            handler.removeCallbacks(runnable);
            
            if(loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            
            Intent tIntent = new Intent();
            tIntent.setClass(LoginActivity.this, DialogListActivity.class);
            startActivity(tIntent);
            finish();
        }else if(coreEvent.getType() == CoreEvent.CORE_EVENT_AUTHUSERFAILED){
            handler.removeCallbacks(runnable);
            
            if(loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            
            Toast.makeText(LoginActivity.this, "UID/电子邮件不存在或者密码错误", Toast.LENGTH_SHORT).show();
        }else if(coreEvent.getType() == CoreEvent.CORE_EVENT_CONNECTION){
            // A dropped connection ends the request without a toast; the timeout stays posted but
            // finds loadDialog null and does nothing.
            if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_DISCONNECTED){
                Helper.debug("CORE_CONNECTION_DISCONNECTED");
                if(loadDialog != null){
                    loadDialog.dismiss();
                    loadDialog = null;
                }
            }else if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_CONNECTED){
                Helper.debug("CORE_CONNECTION_CONNECTED");
                // Once connected, the dialog title switches from connecting to logging in while
                // the auth result is awaited.
                if(loadDialog != null) loadDialog.setTitle("正在登录");
            }
        }
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back leaves for HomeActivity and finishes this screen, even during a pending request.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		Intent intent = new Intent();
			intent.setClass(LoginActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
    	}
    	return false;
    }
	
	public void onClick(View v) {
		if(v.getId() == R.id.loginBtn){
			ClientUser tUser = new ClientUser();
			tUser.setFlag(ClientUser.FLAG_LOGIN);
			// Both fields are trimmed, so input of only spaces counts as empty and is rejected
			// below; " abc " is sent as "abc".
			tUser.setEmail(((EditText)findViewById(R.id.mailEdt)).getText().toString().trim());
			tUser.setPass(((EditText)findViewById(R.id.passEdt)).getText().toString().trim());
			if(tUser.getEmail().equals(""))Toast.makeText(LoginActivity.this, "请输入UID/注册邮箱", Toast.LENGTH_SHORT).show();
			else if(tUser.getPass().equals(""))Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			else{
				// The password is replaced by Base64 of Chipher.toMd5 over its default-charset
				// bytes, so only this encoded form reaches connect.
				tUser.setPass(new String(Base64.encode(Chipher.toMd5(tUser.getPass()
						.getBytes()))));
				if(getCore().getNetworkStatus() == Core.CORE_NETWORK_UNREACHABLE) Toast.makeText(LoginActivity.this, "无可用网络", Toast.LENGTH_SHORT).show();
				else{
					Helper.debug("Wait connection");
					// The dialog exists before connect so connection events find a dialog to
					// retitle or dismiss; the 40000 ms timeout is armed last.
					loadDialog = ProgressDialog.show(LoginActivity.this, "正在连接", "请稍等...", true);
					getCore().connect(tUser);
					handler.postDelayed(runnable, 40000L);
				}
			}
		}
	}

}
