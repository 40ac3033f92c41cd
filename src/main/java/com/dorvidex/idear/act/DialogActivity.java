/*
 * Shows and sends the messages of one conversation, chosen by the "DialogNumber" intent extra.
 * render() reads that dialog from the core and sets the title from the admin name, a contact or
 * the raw number. It then turns each message into a row map, where the content carries a
 * one-character direction prefix and the time is blank when the message closely follows the one
 * before it. AdvAdapter decodes those values into bubble side, time visibility and status icon.
 * Whenever the screen resumes with a ready core, or a new message for this number arrives while it
 * is active, messages are marked read and the notification is removed.
 */
package com.dorvidex.idear.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.IDearConstants;
import com.dorvidex.idear.ImageUtil;
import com.dorvidex.idear.R;
import com.dorvidex.idear.act.listener.TitleBarButtonOnFocusChangeListener;
import com.dorvidex.idear.act.listener.TitleBarButtonOnTouchListener;
import com.dorvidex.idear.bo.ClientMsg;
import com.dorvidex.idear.bo.Contact;
import com.dorvidex.idear.bo.Dialog;
import com.dorvidex.idear.service.CoreEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DialogActivity extends BaseActivity implements View.OnClickListener,View.OnCreateContextMenuListener {

	//当前会话的号码
	private String dialogNumber = null;
	//当前会话名称
	private String dialogName = null;
	//输入框
	private EditText msgContentEdt;
	//发送消息按钮
	private Button sendMsgBtn;
	//列表视图
	private ListView listView;
	
	//会话消息列表
	private List<Map<String, Object>> msgDataMapList = new LinkedList<Map<String, Object>>();
	//列表视图适配器
	private AdvAdapter msgAdapter;
	
	//当前Activity是否激活
	private boolean isActive = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);

		findViewById(R.id.contactBtn).setOnClickListener(this);
		findViewById(R.id.contactBtn).setOnTouchListener(new TitleBarButtonOnTouchListener(findViewById(R.id.contactLayout)));
		findViewById(R.id.contactBtn).setOnFocusChangeListener(new TitleBarButtonOnFocusChangeListener(findViewById(R.id.contactLayout)));
		
		msgContentEdt = findViewById(R.id.msgContentEdt);
		sendMsgBtn = findViewById(R.id.sendMsgBtn);
		//消息列表
		msgAdapter = new AdvAdapter(
				this, 
				msgDataMapList,
				R.layout.item_msg, 
				new String[] {"MsgContent", "MsgSendTime", "MsgStatus"}, 
				new int[] {R.id.msgContentView, R.id.msgSendTimeView, R.id.msgStatusImageView});
		listView = findViewById(R.id.listView);
		//关联列表视图
		listView.setAdapter(msgAdapter);
		//注册长按
		listView.setOnCreateContextMenuListener(this);
		// onCreate passes its own intent through onNewIntent, so the first launch and a later
		// reuse read the number the same way.
		onNewIntent(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// Kept as the activity's intent, so a recreated screen shows this number too.
		setIntent(intent);
		// Only the number changes here. The onResume that Android runs after a new intent does the
		// re-render.
		dialogNumber = intent.getStringExtra("DialogNumber");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		// Before the service is ready getCore() is null, and onServiceReady repeats these three
		// steps.
		if (getCore() != null) {
			getCore().readDialogMsg(dialogNumber);
			render();
			getCore().removeNotification();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cleared on pause so that core events for this number stop re-rendering and marking
		// messages read while the screen is hidden.
		isActive = false;
	}
	
	/*
	 * 服务启动完毕
	 */
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// The send listener is attached here rather than in onCreate, so presses made before the
		// core is ready do nothing.
		sendMsgBtn.setOnClickListener(this);
		//信息置为已读
		getCore().readDialogMsg(dialogNumber);
		render();
		//去除通知
		getCore().removeNotification();
	}
	
	/*
	 * 核心模块事件
	 */
	@Override
	protected void onCoreEvent(CoreEvent event) {
		super.onCoreEvent(event);
		
		if (event.getType() == CoreEvent.CORE_EVENT_NEWMSG) {
			String dialogNumber = event.getIntent().getStringExtra("Number");
			// Events for other numbers, or events that arrive while paused, are skipped here.
			// Their messages are covered by the readDialogMsg call in the next onResume.
			if (this.dialogNumber.equals(dialogNumber) && isActive) {
				getCore().readDialogMsg(this.dialogNumber);
				render();
				getCore().removeNotification();
			}
		} else if (event.getType() == CoreEvent.CORE_EVENT_MSGSENT) {
			String dialogNumber = event.getIntent().getStringExtra("Number");
			// A sent-message event only re-renders, so the row shows the message's current status.
			if (this.dialogNumber.equals(dialogNumber) && isActive) {
				render();
			}
		}
	}

	//渲染UI
	private void render() {
		//读取会话
		Dialog dialog = getCore().getDialog(dialogNumber);
		// The admin number gets a fixed name and icon with no contact lookup. Other numbers show
		// the raw number until a matching contact gives "name(number)", and dialogName keeps just
		// the name for the delete prompt.
		if (dialogNumber.equals(IDearConstants.ADMIN_NUMBER)) {
			dialogName = IDearConstants.ADMIN_NAME;
			((TextView)findViewById(R.id.contactNameView)).setText(dialogName);
			((ImageView)findViewById(R.id.contactImgView)).setImageResource(R.drawable.ic_contact);
		} else {
			dialogName = dialog.getNumber();
			((TextView)findViewById(R.id.contactNameView)).setText(dialogName);
			Contact contact = getCore().getContactByNumber(dialog.getNumber());
			if (contact != null) {
				dialogName = contact.getName();
				((TextView)findViewById(R.id.contactNameView)).setText(contact.getName() + "(" + dialog.getNumber() + ")");
			}
			Bitmap t_Bitmap = null;
			if (contact != null && contact.getPhotoId() != null) {
				t_Bitmap = getCore().getPhoto(contact.getId(), getContentResolver());
			}
			// If no photo loads, the image view keeps whatever it showed before.
			if (t_Bitmap != null) {
				((ImageView)findViewById(R.id.contactImgView)).setImageBitmap(ImageUtil.getRoundedCornerBitmap(t_Bitmap, 12.0F));
			}
		}
		
		
		//清空数据
		msgDataMapList.clear();
    	List<ClientMsg> msgList = dialog.getMsgList();
    	//上一条消息时间
    	Date last = null;
    	for (ClientMsg msg : msgList) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		// Direction is stored as the first character of MsgContent: "0" for messages from the
    		// client user and "1" otherwise. This is needed because SimpleAdapter passes only the
    		// bound string to setViewText.
    		if (msg.getFrom().equals(getCore().getClientUser().getId())) {
    			//0发件
    			map.put("MsgContent", "0"+msg.getContent());
    		} else {
    			//1收件
    			map.put("MsgContent", "1"+msg.getContent());
    		}
			if (last == null) {
				map.put("MsgSendTime", Helper.formatDate(msg.getSendTime(), true));
			} else {
				Date now = msg.getSendTime();
				// The gap is measured from the previous message, not from the last time shown. For
				// messages at 10:00, 10:04 and 10:08, only 10:00 gets a time, because each gap of
				// 4 minutes is below 5 × 60000 ms. A message at 10:14 would show its time again.
				if (now.getTime() - last.getTime() < 5 * 60000) {
					map.put("MsgSendTime", "");
				} else {
					map.put("MsgSendTime", Helper.formatDate(msg.getSendTime(), true));
				}
			}
			last = msg.getSendTime();
    		map.put("MsgStatus", msg.getStatus());
    		msgDataMapList.add(map);
    	}
		//数据改变
		msgAdapter.notifyDataSetChanged();
		//选中最后一条消息
		if (msgDataMapList.size() > 0) {
			// After each render the list moves to the newest message.
			listView.setSelection(msgDataMapList.size() - 1);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
		//会话上下文操作按钮
		if (v.getId() == R.id.listView) {
			menu.setHeaderTitle("操作");
			menu.add(0, 0, 0, "复制").setIcon(R.drawable.menu_remove);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		//复制消息内容
		if (item.getItemId() == 0) {
			// The copied text is what the row displays, with the direction prefix already removed
			// by setViewText.
			TextView msgContentView = info.targetView.findViewById(R.id.msgContentView);
			if (msgContentView == null) {
				return true;
			} else {
				ClipboardManager cbm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
	            cbm.setText(msgContentView.getText());
	            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}
	
	/*
	 * 消息列表适配器
	 */
	public class AdvAdapter extends SimpleAdapter {
		
		public AdvAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public void setViewImage(ImageView v, int value) {
			// SimpleAdapter calls this overload when the bound value is an Integer. Status 10,
			// which each message sent from this screen starts with, shows a dot; 12 clears the
			// image; 13 shows an error mark. Any other value leaves the image unchanged.
			if (v.getId() == R.id.msgStatusImageView) {
				switch(value) {
				case 10:
					v.setImageResource(R.drawable.receipt_dot);
					break;
				case 12:
					v.setImageResource(0);
					break;
				case 13:
					v.setImageResource(R.drawable.receipt_error);
					break;
				}
			} else {
				super.setViewImage(v, value);
			}
		}
		
		@Override
		public void setViewText(TextView v, String text) {
			// A blank time hides the view entirely. The VISIBLE branch is needed because a
			// recycled row may have been hidden for an earlier message.
			if (v.getId() == R.id.msgSendTimeView) {
				if (text.equals("")) {
					v.setVisibility(View.GONE);
				} else {
					v.setText(text);
					v.setVisibility(View.VISIBLE);
				}
			} else if (v.getId() == R.id.msgContentView) {
				// Fresh LayoutParams are set on every bind, so a recycled row drops the opposite
				// alignment rule. Incoming "1" rows align left and all others align right, both
				// below the time view. substring(1) removes the prefix before display.
				if (text.charAt(0) == '1') {
					v.setBackgroundResource(R.xml.in_message_selector);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
					params.addRule(RelativeLayout.BELOW, R.id.msgSendTimeView);
					v.setLayoutParams(params);
					super.setViewText(v, text.substring(1));
				} else {
					v.setBackgroundResource(R.xml.out_message_selector);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
					params.addRule(RelativeLayout.BELOW, R.id.msgSendTimeView);
					v.setLayoutParams(params);
					super.setViewText(v, text.substring(1));
				}
			} else {
				super.setViewText(v, text);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendMsgBtn) {
			// The field is cleared before the blank check, so input made only of whitespace is
			// dropped without sending.
			String content = msgContentEdt.getText().toString();
			msgContentEdt.setText("");
			if (content.trim().equals("")) {
				return;
			}
			
			// The message goes from the client user to dialogNumber with a GMT time and status 10.
			// render() then re-reads the dialog from the core.
			ClientMsg msg = new ClientMsg();
			msg.setUserId(getCore().getClientUser().getId());
			msg.setFrom(getCore().getClientUser().getId());
			msg.setTo(dialogNumber);
			msg.setContent(content);
			msg.setSendTime(GmtDate.newGmtDate());
			msg.setStatus(10);
			getCore().sendMsg(msg);
			render();
			
			//隐藏输入法
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(msgContentEdt.getWindowToken(), 0);
		} else if (v.getId() == R.id.contactBtn) {
			Contact contact = getCore().getContactByNumber(dialogNumber);
			// If the number has no matching contact, only a toast is shown. Otherwise
			// ContactActivity gets the contact id under the same "ContactId" extra that the
			// contact list uses.
			if (contact == null) {
				Toast.makeText(this, "联系人不存在", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ContactActivity.class);
				intent.putExtra("ContactId", contact.getId());
				startActivity(intent);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 1, 1, "删除会话").setIcon(R.drawable.menu_remove);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!super.onOptionsItemSelected(item)) {
			if (item.getGroupId() == 1 && item.getItemId() == 1 && getCore() != null) {
				//读取要删除的会话
				final Dialog targetDialog = getCore().getDialog(dialogNumber);
				// If the core has no dialog for this number, the menu item does nothing.
				if (targetDialog == null) {
					return true;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// setCancelable(false) stops Back from dismissing the prompt, so one of the two
				// buttons must be chosen. Confirming removes the dialog by its id, not by its
				// number, and then finishes this screen.
				builder.setMessage("确定删除和" + dialogName + "的对话吗？")
				       .setCancelable(false)
				       .setPositiveButton("删除", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   //删除会话
				        	   getCore().removeDialog(targetDialog.getId());
				        	   finish();
				           }
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			} 
		}
		return true;
	}
}
