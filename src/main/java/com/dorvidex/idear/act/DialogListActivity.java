/*
 * Shows the conversations held by the core service as a list and sends the user from it to other
 * screens. render rebuilds dialogDataMapList and contactPhotoMap from the core's dialogs and then
 * notifies AdvAdapter. AdvAdapter's overrides decode the image and message strings that render
 * encoded. render runs on resume, when the service becomes ready and on each new-message event, so
 * every refresh is a full rebuild. On first use a terms dialog must be accepted, and cancelling it
 * closes the screen. Title-bar buttons, the options menu and a long-press delete open other
 * screens or send core requests.
 */
package com.dorvidex.idear.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.IDearConstants;
import com.dorvidex.idear.ImageUtil;
import com.dorvidex.idear.R;
import com.dorvidex.idear.act.listener.TitleBarButtonOnFocusChangeListener;
import com.dorvidex.idear.act.listener.TitleBarButtonOnTouchListener;
import com.dorvidex.idear.act.preference.MainPrefefencesActivity;
import com.dorvidex.idear.bo.Contact;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Conversation list screen. Rows come from dialogDataMapList, and each row's key-to-view binding
 * is customised by AdvAdapter.
 */
public class DialogListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnCreateContextMenuListener{
	/**
	 * Built once in onCreate over dialogDataMapList. render fills that list and then calls
	 * notifyDataSetChanged on this adapter.
	 */
	private AdvAdapter dialogAdapter;
	/**
	 * Backing list shared with dialogAdapter, so it is cleared and refilled in place and never
	 * replaced. Each map uses the keys bound in onCreate.
	 */
	private List<Map<String,  Object>> dialogDataMapList= new LinkedList<Map<String,  Object>>();
	/**
	 * Photos for rows whose DialogImg is a contact id, keyed by that id. render fills it before
	 * notifying the adapter, because setViewImage reads it at bind time.
	 */
	private Map<String, Bitmap> contactPhotoMap = new HashMap<String, Bitmap>();
	/**
	 * Holds only the terms dialog, which onPause dismisses. The delete and about dialogs use local
	 * variables of the same name.
	 */
	private AlertDialog alert;
	/**
	 * True between onResume and onPause. A new-message event clears the notification only while
	 * this is true.
	 */
	private boolean isActive = false;
	/**
	 * Set once the terms dialog has been built. Both onResume and onServiceReady call showPolicy,
	 * but this flag keeps the dialog to at most one build per instance.
	 */
	private boolean isPolicyDialogShow=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        this.setContentView(R.layout.dialoglist);
        // Each title-bar button gets a click handler plus touch and focus listeners that act on
        // the layout around it.
        this.findViewById(R.id.chargeBtn).setOnClickListener(this);
        this.findViewById(R.id.chargeBtn).setOnTouchListener(new TitleBarButtonOnTouchListener(this.findViewById(R.id.chargeLayout)));
        this.findViewById(R.id.chargeBtn).setOnFocusChangeListener(new TitleBarButtonOnFocusChangeListener(this.findViewById(R.id.chargeLayout)));
        this.findViewById(R.id.contactListBtn).setOnClickListener(this);
        this.findViewById(R.id.contactListBtn).setOnTouchListener(new TitleBarButtonOnTouchListener(this.findViewById(R.id.contactListLayout)));
        this.findViewById(R.id.contactListBtn).setOnFocusChangeListener(new TitleBarButtonOnFocusChangeListener(this.findViewById(R.id.contactListLayout)));
        this.findViewById(R.id.newDialogBtn).setOnClickListener(this);
        this.findViewById(R.id.newDialogBtn).setOnTouchListener(new TitleBarButtonOnTouchListener(this.findViewById(R.id.newDialogLayout)));
        this.findViewById(R.id.newDialogBtn).setOnFocusChangeListener(new TitleBarButtonOnFocusChangeListener(this.findViewById(R.id.newDialogLayout)));
        // The guide overlay hides itself when tapped; see onClick.
        this.findViewById(R.id.guideLayout).setOnClickListener(this);
        // The seven keys pair by position with the seven view ids. render skips MsgDate and
        // MsgContent when a dialog has no last message, and SimpleAdapter then binds an empty
        // string to those views.
        dialogAdapter = new AdvAdapter(this,dialogDataMapList, R.layout.item_dialog, new String[]{"DialogId","DialogNumber","DialogImg","DialogName","MsgDate", "MsgContent","MsgStatus"},new int[]{R.id.dialogIdView,R.id.dialogNumberView,R.id.dialogImgView,R.id.dialogNameView,R.id.msgDateView, R.id.msgContentView,R.id.msgStatusView});
      	ListView listView = findViewById(R.id.listView);
      	listView.setOnItemClickListener(this);
      	listView.setAdapter(dialogAdapter);
      	// A long press on a row goes through onCreateContextMenu and then onContextItemSelected.
      	listView.setOnCreateContextMenuListener(this);
		
    }
    /**
     * SimpleAdapter whose image and text hooks decode the marker values that render stores in
     * DialogImg and MsgContent. Every other view binds normally.
     */
    public class AdvAdapter extends SimpleAdapter{
    	public AdvAdapter(Context context,List<? extends Map<String,  ?>> data,int resource,String[] from,int[] to){
    		super(context,data,resource,from,to);
    	}
    	@Override
    	public void setViewImage(ImageView v,String value){
    		// DialogImg holds "0" for the admin conversation and "-1" when there is no contact or
    		// no photo. Otherwise it holds a contact id that keys contactPhotoMap.
    		if(v.getId()==R.id.dialogImgView)
    		{
    			if(value.equals("0"))
    			{
    				v.setImageResource(R.drawable.ic_contact);
    			}
    			else if(value.equals("-1")){
    				v.setImageResource(R.drawable.ic_contact2);
    			}
    			else
    			{
    				// The id form is stored only when render put a bitmap under that id in the
    				// same pass, so the lookup finds that photo. Its corners are rounded with
    				// radius 12.
    				v.setImageBitmap(ImageUtil.getRoundedCornerBitmap(contactPhotoMap.get(value),12.0f));
    			}
    		}
    		else
    		{
    			super.setViewImage(v, value);
    		}
    	}
    	//首字符为未读标记，'1'表示有未读信息
    	@Override
    	public void setViewText(TextView v, String text){
    		if(v.getId()==R.id.msgContentView){
    			// For unread rows render writes "1 " before the text, so the shown text keeps a
    			// leading space. For example, 3 unread messages display " 3条未读信息" on the
    			// highlighted background.
    			if(text.length()>0&&text.charAt(0)=='1')
    			{
    				v.setBackgroundResource(R.xml.shape_avatar_bg);
    				super.setViewText(v, text.substring(1));
    			}
    			else{
    				// Resource 0 clears a background left from an earlier row, since list rows are
    				// reused.
    				v.setBackgroundResource(0);
    				// Read rows carry a "0" prefix, which is dropped here. An empty string, as
    				// bound for a dialog with no last message, is passed through unchanged.
    				super.setViewText(v, text.length()>0?text.substring(1):text);
    			}
    		}
    		else
    		{
    			super.setViewText(v, text);
    		}
    	}
    }
    //用于弹出快速菜单
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only rows of the conversation list get the menu, and it has a single delete item with id
		// 0.
		if(v.getId() == R.id.listView){
			menu.setHeaderTitle("会话");
			menu.add(0, 0, 0, "删除").setIcon(R.drawable.menu_remove);
		}
	}
	//用于快速菜单点击
	public boolean onContextItemSelected(MenuItem item){
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		TextView dialogNameView = info.targetView.findViewById(R.id.dialogNameView);
		// A row without a name view is ignored. The handler returns true in every case.
		if(dialogNameView!=null)
		{
			if(item.getItemId() == 0){
				TextView dialogIdView = info.targetView.findViewById(R.id.dialogIdView);
				// The id is read back from the text bound to dialogIdView, so it must render as a
				// plain integer or parseInt throws. It is read now, while the row still shows the
				// conversation named in the prompt; a later render may rebind the row.
				final int dialogId = Integer.parseInt(dialogIdView.getText().toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确定删除和"+dialogNameView.getText()+"的对话吗？")
				       .setCancelable(false)
				       .setPositiveButton("删除", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Removes the conversation in the core, then rebuilds the whole
				        	   // list from the core's dialogs.
				        	   getCore().removeDialog(dialogId);
				        	   render();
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

    public void onResume(){
    	super.onResume();
    	isActive = true;
    	// If the core is not available yet, nothing is drawn here; onServiceReady runs the same
    	// three steps later.
    	if(this.getCore()!=null)
        {
    		if(isPolicyDialogShow==false){
				this.showPolicy();
			}
    		this.render();
    		// The user is now looking at the list, so the pending message notification is cleared.
    		this.getCore().removeNotification();
        }
    }
    //暂停时关闭使用条款对话框
    public void onPause(){
    	super.onPause();
    	isActive = false;
    	// dismiss, unlike cancel, does not fire the cancel listener, so pausing closes the terms
    	// dialog without finishing the activity. isPolicyDialogShow stays true.
    	if(alert!=null){
        	alert.dismiss();
        	alert = null;
        }
    }
	/**
	 * Does the same work as onResume once the core is available, but calls getCore here without a
	 * null check.
	 */
	protected void onServiceReady(){
		super.onServiceReady();
		if(isPolicyDialogShow==false){
			this.showPolicy();
		}
		this.render();
		this.getCore().removeNotification();
    }
	protected void refreshTitle(){
		super.refreshTitle();
		if(this.getCore()!=null){
			// The authenticated state, which the balance menu item also requires before querying.
			if(this.getCore().getStatus()==Core.CORE_STATUS_USERAUTHOK)
			{
				((ImageView)this.findViewById(R.id.logoView)).setImageResource(R.drawable.ic_icon_au);
			}
			else{
				// When the user is not authenticated, the logo shows whether the connection is up,
				// and falls back to the plain icon when it is not.
				if(this.getCore().getConnectionStatus()==Core.CORE_CONNECTION_CONNECTED)
	    		{
					((ImageView)this.findViewById(R.id.logoView)).setImageResource(R.drawable.ic_icon_co);
	    		}
				else
				{
					((ImageView)this.findViewById(R.id.logoView)).setImageResource(R.drawable.ic_icon);
				}
			}
			
			
		}
	}
	/**
	 * Clears both collections first, so a removed or changed dialog leaves no stale row or photo.
	 */
	private void render(){
		if(this.getCore()!=null)
        {
			dialogDataMapList.clear();
			contactPhotoMap.clear();
			List<com.dorvidex.idear.bo.Dialog> t_DialogList = this.getCore().getDialogList();
			Iterator<com.dorvidex.idear.bo.Dialog> i = t_DialogList.iterator();
	  		while(i.hasNext()){
	  			com.dorvidex.idear.bo.Dialog dialog = i.next();
	  			// Conversations with no messages are hidden, except the admin number, which always
	  			// gets a row.
	  			if(dialog.getMsgCount()==0&&!dialog.getNumber().equals(IDearConstants.ADMIN_NUMBER)){continue;}
	  			HashMap<String, Object> map = new HashMap<String, Object>();
	  			map.put("DialogId", dialog.getId());
	  			map.put("DialogNumber", dialog.getNumber());
	  			// The admin row gets a fixed name and image code "0".
	  			if(dialog.getNumber().equals(IDearConstants.ADMIN_NUMBER)){
	  				map.put("DialogName", IDearConstants.ADMIN_NAME);
          			map.put("DialogImg", "0");
	  			}
	  			else
	  			{
	  				// Other rows are named after the matching contact. When there is no contact,
	  				// the number itself is the name and the image code is "-1".
	  				Contact contact = this.getCore().getContactByNumber(dialog.getNumber());
	  				if(contact==null){
	  					map.put("DialogName", dialog.getNumber());
	          			map.put("DialogImg", "-1");
	  				}
	  				else{
	  					map.put("DialogName", contact.getName());
	          			Bitmap t_Bitmap = null;
	          			// A photo is fetched only when the contact has a photo id. If that yields
	          			// null, the row falls back to "-1".
	          			if(contact.getPhotoId()!=null){
	          				t_Bitmap = this.getCore().getPhoto(contact.getId(),this.getContentResolver());
	          			}
	          			if(t_Bitmap!=null){
	              			map.put("DialogImg", contact.getId());
	              			contactPhotoMap.put(contact.getId(), t_Bitmap);
	              		}
	              		else{
	              			map.put("DialogImg", "-1");	
	              		}
	  				}
	  			}  			
	  			// MsgContent is encoded for setViewText. A leading '0' means no unread messages;
	  			// '1' and a space mean some are unread. One unread message shows its text, while
	  			// two or more show the count, for example "1 2条未读信息".
	  			if(dialog.getLastMsgContent()!=null){
	  				map.put("MsgDate", Helper.formatDate(dialog.getLastSendTime(),false));
	  				if(dialog.getUnreadMsgCount()==0){
	  					// Line breaks are removed so the preview stays on one line.
	  					map.put("MsgContent", "0"+dialog.getLastMsgContent().replaceAll("\n", ""));
  					}
  					else{
  						if(dialog.getUnreadMsgCount()==1){
  							map.put("MsgContent", "1 "+dialog.getLastMsgContent().replaceAll("\n", ""));
  						}
  						else
  						{
  							map.put("MsgContent", "1 "+dialog.getUnreadMsgCount()+"条未读信息");
  						}
  					}
	  			}	        	
	  			dialogDataMapList.add(map);
	  		}
	  		// Must come after both collections are rebuilt, since the adapter reads them while
	  		// binding.
	  		dialogAdapter.notifyDataSetChanged();
        }
    }
	protected void onCoreEvent(final CoreEvent event){
		super.onCoreEvent(event);
		// Any new message triggers a full render. The notification is cleared only while this
		// screen is in the foreground.
		if(event.getType() == CoreEvent.CORE_EVENT_NEWMSG){
			if(this.getCore()!=null){
				this.render();
				if(isActive){
					this.getCore().removeNotification();
				}
			}
			
		}
	}
	private void showPolicy(){
		SharedPreferences policy = this.getSharedPreferences(Core.POLICY_NAME, 0);
		// Mode 0 is private. A flag of 1 means the terms were accepted earlier; any other value,
		// including none stored, shows the dialog.
		if(policy==null||policy.getInt("flag",0)!=1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle("iDear使用条款")
			.setIcon(0)
			.setMessage("\u8acb\u5728\u540c\u610f\u4ee5\u4e0b\u4f7f\u7528\u5354\u8b70\u7684\u60c5\u51b5\u4e0b\u4f7f\u7528\u77ed\u4fe1\u670d\u52d9\u3002" +
					"\n\n1\uff1aiDear\u5c06\u4fdd\u8b77\u7962\u7684\u96a0\u79c1\uff0c\u9664\u975e\u5728\u76f8\u95a2\u6cd5\u5f8b\u652f\u6301\u7684\u60c5\u51b5\u4e0b\uff0c" +
					"\u6211\u5011\u4e0d\u4f1a\u5bdf\u770b\u7962\u7684\u5185\u5bb9\u3002" +
					"\n\n2\uff1aiDear\u5bfe\u7528\u6238\u767a\u9001\u7684\u4fe1\u606f\u5185\u5bb9\u4e0d\u627f\u62c5\u6cd5\u5f8b\u8cac\u4efb\u3002" +
					"\n\n3\uff1a\u7528\u6238\u4e0d\u80fd\u5229\u7528iDear\u767a\u9001\u5546\u696d\u5e7f\u544a\u3001\u4f1d\u64ad\u9055\u6cd5\u4fe1\u606f\uff0c" +
					"\u5982\u6536\u5230\u63a5\u6536\u65b9\u6295\u8a34\uff0ciDear\u6709\u6a29\u4e2d\u6b62\u7528\u6238\u7684\u4f7f\u7528\u3002\n\n")
			.setCancelable(true)
			.setNeutralButton("我同意", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    	   // Stores acceptance with a synchronous commit. Dismissing here does not
			    	   // fire the cancel listener set below.
			    	   SharedPreferences policy = DialogListActivity.this.getSharedPreferences(Core.POLICY_NAME, 0);
			    	   policy.edit().putInt("flag", 1).commit();
			    	   if(dialog!=null){
			    		   dialog.dismiss();
			    	   }
			       }
			   });
			alert = builder.create();
			if(alert!=null){
				// The dialog is cancelable, so the back key cancels it, and cancelling closes this
				// screen. The list cannot be used without accepting the terms.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						DialogListActivity.this.finish();
					}
				});
				alert.show();
			}
			// The guide overlay is shown together with the terms the first time.
			isPolicyDialogShow = true;
			this.findViewById(R.id.guideLayout).setVisibility(View.VISIBLE);
			
		}
	}

	//点击列表
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// SimpleAdapter reports each row's position as its id, so this indexes the tapped row.
		// Only the number is passed on, as the DialogNumber extra.
		HashMap<String,Object> map = (HashMap<String,Object>)dialogDataMapList.get((int)id);
    	Intent intent = new Intent();
		intent.setClass(DialogListActivity.this, DialogActivity.class);
		intent.putExtra("DialogNumber",map.get("DialogNumber").toString());
		startActivity(intent);
		
		
	}
	//装载菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The third argument is the display order, so 设置 (order 3) appears third although it is
		// added fifth.
		menu.add(1, 1, 1, "检查更新").setIcon(R.drawable.menu_update);
		menu.add(1, 2, 2, "查询余额").setIcon(R.drawable.ic_charge_present);	
		menu.add(1, 4, 4, "新手指引").setIcon(R.drawable.menu_help);
		menu.add(1, 5, 5, "使用说明").setIcon(R.drawable.menu_help);
		menu.add(1, 3, 3, "设置").setIcon(R.drawable.menu_preference);
		menu.add(1, 7, 7, "关于").setIcon(R.drawable.menu_about);
		return true;
	}
	//菜单处理
	public boolean onOptionsItemSelected(MenuItem item){
		// Items are handled here only when the base class did not consume them. Each branch
		// matches group 1 and one item id.
		if(!super.onOptionsItemSelected(item)){
			if (item.getGroupId()==1&&item.getItemId() == 1&&this.getCore()!=null) {
				this.getCore().sendVersionCheckRequest();
			}
			// Balance queries need an authenticated core; otherwise a toast asks the user to wait.
			if (item.getGroupId()==1&&item.getItemId() == 2) {
				if(this.getCore()!=null&&this.getCore().getStatus()==Core.CORE_STATUS_USERAUTHOK)
				{
					this.getCore().sendBalanceRequest();
				}
				else
				{
					Toast.makeText(this, "请等待通过认证后再查询", Toast.LENGTH_LONG).show();
				}
			}
			if(item.getGroupId()==1&&item.getItemId() == 3){
				Intent intent = new Intent();
				intent.setClass(DialogListActivity.this, MainPrefefencesActivity.class);
				startActivity(intent);
			}
			// Shows the guide overlay again; tapping it hides it in onClick.
			if(item.getGroupId()==1&&item.getItemId() == 4){
				this.findViewById(R.id.guideLayout).setVisibility(View.VISIBLE);
			}
			if(item.getGroupId()==1&&item.getItemId() == 5){
				Intent intent = new Intent();
				intent.setClass(DialogListActivity.this, HelpActivity.class);
				startActivity(intent);
			}
			// Needs the core because the dialog shows the client user's id next to the version
			// name and code from resources.
			if(item.getGroupId()==1&&item.getItemId() == 7&&this.getCore()!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("关于").setMessage("版本："
						+this.getResources().getText(R.string.versionName)
						+ "（R"
						+ this.getResources().getText(R.string.versionCode)
						+ "）\n\n"
						+ "UID：" 
						+ this.getCore().getClientUser().getId()
						+ "\n\n"
						+ "Copyright © 2010-2011 示例软件. All rights reserved.")
						.setCancelable(true)
						.setNeutralButton("使用条款", new DialogInterface.OnClickListener() {
						       // Closes the about dialog and opens the full terms screen.
						       public void onClick(DialogInterface dialog, int id) {
						    	   dialog.cancel();
						    	   Intent intent = new Intent();
						    	   intent.setClass(DialogListActivity.this, PolicyActivity.class);
						    	   startActivity(intent);
						       }
						   }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
	 //单击
	public void onClick(View v) {
		if(v.getId()==R.id.contactListBtn)
		{
			Intent intent = new Intent();
			intent.setClass(DialogListActivity.this, ContactListActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.chargeBtn){
			Intent intent = new Intent();
			intent.setClass(DialogListActivity.this, ChargeListActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.newDialogBtn){
			Intent intent = new Intent();
			intent.setClass(DialogListActivity.this, NewDialogActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.guideLayout){
			// The guide overlay is the clicked view itself, so it hides itself.
			v.setVisibility(View.GONE);
		}
	}


	
}
