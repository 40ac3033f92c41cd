/*
 * Registers a new account as soon as the core service is ready, with no input from the user.
 * render builds a registration user and asks the core to connect while a progress dialog is shown.
 * As on the login screen, loadDialog marks a pending request, and a 40-second runnable times it
 * out; it is disarmed in onPause and re-armed in onResume. Success opens DialogListActivity. An
 * existing email or a failure only shows a toast, while an unreachable network or a dropped
 * connection sends the user back to HomeActivity.
 */
package com.dorvidex.idear.act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.R;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.chipher.Chipher;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;

import it.sauronsoftware.base64.Base64;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Set only in render and cleared by each ending event; the timeout handler acts only while it
     * is set.
     */
    private Dialog loadDialog;
    // message 1: the registration request timed out
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
            case 1 :
                if(loadDialog != null) {
                    loadDialog.dismiss();
                    loadDialog = null;
                    // A timeout abandons the connection but keeps the user on this screen.
                    getCore().disconnect();
                    Toast.makeText(RegisterActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.register);
	}

	private void render(){
	    // The email and password are fixed literals; the password goes through the same
	    // Chipher.toMd5 then Base64 step as on the login screen.
	    ClientUser tUser = new ClientUser();
	    tUser.setFlag(ClientUser.FLAG_REGISTER);
	    tUser.setEmail("newuser@sms.example");
	    tUser.setPass(new String(Base64.encode(Chipher.toMd5("YOUR_REGISTER_PASSWORD".getBytes()))));
	    
	    // Without a network there is nothing to wait for, so the screen returns to HomeActivity at
	    // once.
	    if(getCore().getNetworkStatus() == Core.CORE_NETWORK_UNREACHABLE){
	        Toast.makeText(RegisterActivity.this, "无可用网络", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
	    }else{
	        Helper.debug("Wait connection");
            // The dialog exists before connect so connection events can retitle or dismiss it; the
            // 40000 ms timeout is armed last.
            loadDialog = ProgressDialog.show(RegisterActivity.this, "正在连接", "请稍等...", true);
            getCore().connect(tUser);
            handler.postDelayed(runnable, 40000L);
	    }
	}
	
    public void onPause(){
        super.onPause();
        // Keeps the timeout from firing while hidden; onResume posts it again if a request is
        // still pending.
        handler.removeCallbacks(runnable);
    }

    public void onResume(){
        super.onResume();
        // A request still pending when the screen comes back gets its timeout again.
        if(loadDialog != null) handler.postDelayed(runnable, 40000L);
    }
	
	protected void onServiceReady(){
		super.onServiceReady();
		// Registration starts here rather than in onCreate because render calls getCore(); each
		// call of onServiceReady starts a new attempt.
		render();
	}
	
	protected void onCoreEvent(CoreEvent coreEvent){
		super.onCoreEvent(coreEvent);
		
		if(coreEvent.getType() == CoreEvent.CORE_EVENT_REGUSEROK){
			// Every result branch disarms the timeout before dismissing, so a late timeout cannot
			// disconnect after the outcome is known.
			handler.removeCallbacks(runnable);
			
		    if(loadDialog != null) {
		        loadDialog.dismiss();
		        loadDialog = null;
		    }
            
            Intent tIntent = new Intent();
            tIntent.setClass(RegisterActivity.this, DialogListActivity.class);
            startActivity(tIntent);
            finish();
        }else if(coreEvent.getType() == CoreEvent.CORE_EVENT_REGUSEREXIST){
            handler.removeCallbacks(runnable);
            
            if(loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            
            Toast.makeText(RegisterActivity.this, "电子邮件已被注册", Toast.LENGTH_SHORT).show();
        }else if(coreEvent.getType() == CoreEvent.CORE_EVENT_REGUSERFAILED){
            handler.removeCallbacks(runnable);
            
            if(loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
        }else if(coreEvent.getType() == CoreEvent.CORE_EVENT_CONNECTION){
            // Unlike login, a dropped connection here also shows a toast and leaves for
            // HomeActivity; the posted timeout then finds loadDialog null.
            if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_DISCONNECTED){
                Helper.debug("CORE_CONNECTION_DISCONNECTED");
                if(loadDialog != null){
                    loadDialog.dismiss();
                    loadDialog = null;
                }
                Toast.makeText(RegisterActivity.this, "无可用网络", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(RegisterActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }else if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_CONNECTED){
                Helper.debug("CORE_CONNECTION_CONNECTED");
                // Once connected, the dialog title switches from connecting to registering.
                if(loadDialog != null) loadDialog.setTitle("正在注册");
            }
        }
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back leaves for HomeActivity and finishes this screen, even while registration is
        // pending.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }

}
