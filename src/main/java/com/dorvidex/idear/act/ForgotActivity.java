/*
 * Requests a password reset for a UID through the core service and waits for the answer behind a
 * progress dialog. onClick builds a ClientUser flagged for the forgot flow, calls connect and arms
 * a 40-second timeout. Core events then dismiss the dialog and either open the conversation list
 * or show a failure alert. loadDialog doubles as the marker of a pending request: the timeout and
 * the connection events act on it only while it is set.
 */
package com.dorvidex.idear.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.R;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;

/**
 * This class defines the GUI and functionallity for the
 * Lost password Activity.
 */
public class ForgotActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Progress dialog of the pending request, or null when none is pending.
	 */
	private Dialog loadDialog;
	/**
	 * Starts the lost password activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
		Button loginBtn = this.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
	}
	/**
	 * Runs on pause
	 */
	public void onPause() {
		super.onPause();
		// The timeout cannot fire while paused. onResume re-arms the full 40 seconds if a request
		// is still pending.
		this.handler.removeCallbacks(runnable);
	}
	public void onResume() {
		super.onResume();
		// A request still pending when the screen comes back gets its timeout again.
		if(loadDialog!=null) this.handler.postDelayed(runnable, 40000);
	}
	protected void onServiceReady(){
		super.onServiceReady();
		// Enabled only after the service is ready, since onClick calls into the core.
		this.findViewById(R.id.loginBtn).setEnabled(true);
	}
	protected void onCoreEvent(final CoreEvent event){
		super.onCoreEvent(event);
		if(event.getType() == CoreEvent.CORE_EVENT_FORGOTOK) {
			// Cancels the timeout so it cannot disconnect after a success.
			handler.removeCallbacks(runnable);
			if(loadDialog!=null)
			{
				loadDialog.dismiss();
				loadDialog = null;
			}
			Intent intent = new Intent();
			intent.setClass(this, DialogListActivity.class);
			startActivity(intent);
			finish();
		} else if(event.getType() == CoreEvent.CORE_EVENT_FORGOTFAILED) {
			handler.removeCallbacks(runnable);
			if(loadDialog!=null)
			{
				loadDialog.dismiss();
				loadDialog = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("密码重置失败").setMessage("请联系support@mail.example")
					.setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (event.getType() == CoreEvent.CORE_EVENT_CONNECTION) {
			// On disconnect the dialog is dropped, so a timeout still posted finds loadDialog null
			// and does nothing.
			if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_DISCONNECTED) {
				Helper.debug("CORE_CONNECTION_DISCONNECTED");
				if(loadDialog!=null)
				{
					loadDialog.dismiss();
					loadDialog = null;
				}
			} else if(getCore().getConnectionStatus() == Core.CORE_CONNECTION_CONNECTED) {
				Helper.debug("CORE_CONNECTION_CONNECTED");
				if(loadDialog!=null)
				{
					// Once connected, the title changes to show that the reset is under way.
					loadDialog.setTitle("正在恢复");
				}
			}		
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the home screen instead of the previous one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(ForgotActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	public void onClick(View v) {
		if(v.getId()==R.id.loginBtn)
		{
			ClientUser user = new ClientUser();
			user.setFlag(ClientUser.FLAG_FORGOT);
			EditText mailEdt = this.findViewById(R.id.mailEdt);
			user.setId(mailEdt.getText().toString().trim());
			// The UID is trimmed, so input made only of whitespace counts as empty.
			if(user.getId().equals("")){
				Toast.makeText(this, "请输入UID", Toast.LENGTH_SHORT).show();
			}
			else{
				if(this.getCore().getNetworkStatus()==Core.CORE_NETWORK_UNREACHABLE){
					Toast.makeText(this, "无可用网络", Toast.LENGTH_SHORT).show();
				}
				else{
					Helper.debug("Wait connection");
					loadDialog = ProgressDialog.show(ForgotActivity.this, "正在连接","请稍等...", true);
					this.getCore().connect(user);
					// 40000 ms: if no result event arrives in time, connectOvertime disconnects
					// and shows a timeout toast.
					handler.postDelayed(runnable, 40000);
				}
			}
		}
		
	}
	/**
	 *处理连接超时
	 */
	private void connectOvertime(){
		if(loadDialog!=null)
		{
			loadDialog.dismiss();
			loadDialog = null;
			this.getCore().disconnect();
			Toast.makeText(this, "请求超时", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Message 1 comes only from runnable, which moves the timeout onto this handler's thread
	 * before connectOvertime runs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				connectOvertime();
				break;
			}
		}
	};
	private Runnable runnable = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
}
