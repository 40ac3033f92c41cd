/*
 * Composes the first message of a new conversation. The user types a phone number and text, the
 * core is asked to send it, and this screen is replaced by DialogActivity for that number. Fields
 * are cleared on every create or new intent. The send button is wired only once the service is
 * ready, and a title-bar button opens ContactListActivity.
 */
package com.dorvidex.idear.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.R;
import com.dorvidex.idear.act.listener.TitleBarButtonOnFocusChangeListener;
import com.dorvidex.idear.act.listener.TitleBarButtonOnTouchListener;
import com.dorvidex.idear.bo.ClientMsg;

/**
 * 新建会话
 */
public class NewDialogActivity extends BaseActivity implements View.OnClickListener{

	private EditText newContactNumberEdt;
	private EditText msgContentEdt;
	private Button sendMsgBtn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newdialog);
        
        findViewById(R.id.contactListBtn).setOnClickListener(this);
        // The touch and focus listeners receive the surrounding contactListLayout view, not the
        // button itself.
        findViewById(R.id.contactListBtn).setOnTouchListener(new TitleBarButtonOnTouchListener(findViewById(R.id.contactListLayout)));
        findViewById(R.id.contactListBtn).setOnFocusChangeListener(new TitleBarButtonOnFocusChangeListener(findViewById(R.id.contactListLayout)));
		
		newContactNumberEdt = findViewById(R.id.newContactNumberEdt);
		msgContentEdt = findViewById(R.id.msgContentEdt);
		sendMsgBtn = findViewById(R.id.sendMsgBtn);
		// Reusing onNewIntent makes a fresh launch start from the same empty fields as a new
		// intent.
		onNewIntent(getIntent());
	}
	
	public void onNewIntent(Intent intent){
		newContactNumberEdt.setText("");
		msgContentEdt.setText("");
	}
	
	public void onResume(){
		super.onResume();
		// The null check skips render when no core is available yet; onServiceReady calls render
		// once it is.
		if(getCore() != null) render();
	}
	
	public void onPause(){
		super.onPause();
	}
	
	protected void onServiceReady(){
		super.onServiceReady();
		// Send is wired only here because onClick reads the client user from getCore().
		sendMsgBtn.setOnClickListener(this);
		render();
	}
	
	private void render(){
		
	}
	
	public void onClick(View v){
		if(v.getId() == R.id.sendMsgBtn){
			String tipNumber = newContactNumberEdt.getText().toString();
			String tipContent = msgContentEdt.getText().toString();
			// Emptiness is tested on trimmed copies, but the untrimmed number and content are what
			// get sent.
			if(tipContent.trim().equals("") || tipNumber.trim().equals("")) return;
			// numbers prefixed with "*#01#" skip the China mobile check
			if(tipNumber.startsWith("*#01#")) tipNumber = tipNumber.substring(5);
			else if (!Helper.isChinaMobile(tipNumber)) {
				Toast.makeText(NewDialogActivity.this, "请填写中国手机号码", Toast.LENGTH_LONG).show();
				return;
			}
			
			ClientMsg msg = new ClientMsg();
			// Both the owning user id and the sender are the logged-in client user's id.
			msg.setUserId(getCore().getClientUser().getId());
            msg.setFrom(getCore().getClientUser().getId());
            msg.setTo(tipNumber);
            msg.setContent(tipContent);
            msg.setSendTime(GmtDate.newGmtDate());
            msg.setStatus(10);
            getCore().sendMsg(msg);
            
			Intent intent = new Intent();
			intent.setClass(NewDialogActivity.this, DialogActivity.class);
			// The possibly stripped number is passed under "DialogNumber", and finish takes this
			// compose screen off the back stack.
			intent.putExtra("DialogNumber", tipNumber);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.contactListBtn){
			Intent intent = new Intent();
			intent.setClass(NewDialogActivity.this, ContactListActivity.class);
			startActivity(intent);
		}
	}
	
}
