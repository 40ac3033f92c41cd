/*
 * Shows each contact that the core returns as a list row with a photo and a name, and opens
 * contact screens from that list. render() rebuilds contactDataMapList and contactPhotoMap from
 * the core, and AdvAdapter reads both: a row's "ContactImg" value picks either a cached bitmap or
 * a default icon. Rendering needs the core, so onResume renders only once getCore() is non-null,
 * and onServiceReady renders otherwise. A tap opens ContactActivity, while the context menu, the
 * options menu and the add button pass the contact to view, edit and insert intents.
 */
package com.dorvidex.idear.act;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvidex.idear.ImageUtil;
import com.dorvidex.idear.R;
import com.dorvidex.idear.act.listener.TitleBarButtonOnFocusChangeListener;
import com.dorvidex.idear.act.listener.TitleBarButtonOnTouchListener;
import com.dorvidex.idear.bo.Contact;
import com.dorvidex.idear.service.CoreEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	//列表适配器
	private AdvAdapter contactAdapter;
	//联系人列表
	private List<Map<String, Object>> contactDataMapList = new LinkedList<Map<String, Object>>();
	//联系人头像相关 String:ContactId
	private Map<String, Bitmap> contactPhotoMap = new HashMap<String, Bitmap>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//布局
		setContentView(R.layout.contactlist);
		
		findViewById(R.id.contactAddBtn).setOnClickListener(this);
		findViewById(R.id.contactAddBtn).setOnTouchListener(new TitleBarButtonOnTouchListener(findViewById(R.id.contactAddLayout)));
		findViewById(R.id.contactAddBtn).setOnFocusChangeListener(new TitleBarButtonOnFocusChangeListener(findViewById(R.id.contactAddLayout)));
		
		//联系人列表
		contactAdapter = new AdvAdapter(
				this, 
				contactDataMapList,
				R.layout.item_contact, new String[] {"ContactImg", "ContactName"}, 
				new int[] {R.id.contactImgView, R.id.contactNameView});
		ListView listView = findViewById(R.id.listView);
		//绑定选项点击
		listView.setOnItemClickListener(this);
		// SimpleAdapter binds each map's "ContactImg" to contactImgView and its "ContactName" to
		// contactNameView. The adapter holds contactDataMapList itself, so render() changes that
		// list in place and then only has to notify.
		listView.setAdapter(contactAdapter);
		//绑定选项长按
		listView.setOnCreateContextMenuListener(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
		// Item ids 1 and 2 are the values onContextItemSelected dispatches on.
		if (v.getId() == R.id.listView) {
			menu.setHeaderTitle("联系人");
			menu.add(0, 1, 1, "查看").setIcon(R.drawable.menu_contact_edit);
			menu.add(0, 2, 2, "编辑").setIcon(R.drawable.menu_contact_edit);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// A row without a contactNameView is ignored, but true is still returned so the selection
		// counts as handled.
		if (info.targetView.findViewById(R.id.contactNameView) == null) {
			return true;
		}
		//联系人id
		String contactId = contactDataMapList.get(info.position).get("ContactId").toString();
		
		if (item.getItemId() == 1) {
			//查看联系人
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The stored id is parsed as a long and appended to Contacts.CONTENT_URI; for example,
			// id "42" gives that URI plus "/42". A non-numeric id throws NumberFormatException.
			i.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			startActivity(i);
		} else if (item.getItemId() == 2) {
			//编辑联系人
			Intent i = new Intent(Intent.ACTION_EDIT);
			i.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			startActivity(i);
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On first start the core can still be null, and in that case onServiceReady does the
		// first render.
		if (getCore() != null) {
			render();
		}
	}
	
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		render();
	}
	
	private void render() {
		// Both collections are cleared first, so each resume rebuilds the rows instead of
		// appending duplicates.
		contactDataMapList.clear();
		contactPhotoMap.clear();
    	List<Contact> t_ContactList = getCore().getAllContact();
    	for (Contact contact : t_ContactList) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("ContactId", contact.getId());
    		map.put("ContactName", contact.getName());
    		Bitmap t_Bitmap = null;
    		// A photo is requested only when the contact has a photo id. A null result from
    		// getPhoto falls through to the default icon.
    		if (contact.getPhotoId() != null) {
    			t_Bitmap = getCore().getPhoto(contact.getId(), getContentResolver());
    		}
    		// "ContactImg" holds the contact id when a bitmap was loaded and "0" otherwise.
    		// AdvAdapter uses that value as the key into contactPhotoMap, or shows the default
    		// icon for "0".
    		if (t_Bitmap != null) {
    			map.put("ContactImg", contact.getId());
    			contactPhotoMap.put(contact.getId(), t_Bitmap);
    		} else {
    			map.put("ContactImg", "0");
    		}
    		contactDataMapList.add(map);
    	}
		contactAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCoreEvent(CoreEvent event) {
		super.onCoreEvent(event);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// SimpleAdapter reports a row's position as its id, so the cast indexes the same map.
		// ContactActivity receives the id as a String extra.
		HashMap<String, Object> map = (HashMap<String, Object>)contactDataMapList.get((int)id);
		Intent intent = new Intent();
		intent.setClass(this, ContactActivity.class);
		intent.putExtra("ContactId", map.get("ContactId").toString());
		startActivity(intent);
	}

	/**
	 * 列表视图适配器
	 */
	public class AdvAdapter extends SimpleAdapter {

		public AdvAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public void setViewImage(ImageView v, String value) {
			// Only the photo view is handled here. "0" shows the bundled icon, and any other value
			// is treated as a contact id, looked up in contactPhotoMap and drawn with a corner
			// radius of 12.
			if (v.getId() == R.id.contactImgView) {
				if (value.equals("0")) {
					v.setImageResource(R.drawable.ic_contact2);
				} else {
					v.setImageBitmap(ImageUtil.getRoundedCornerBitmap(contactPhotoMap.get(value), 12.0F));
				}
			} else {
				super.setViewImage(v, value);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, 1, 1, "添加联系人").setIcon(R.drawable.menu_contact_add);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add item runs only when the base class did not handle the selection, and true is
		// returned in both cases.
		if (!super.onOptionsItemSelected(item)) {
			if (item.getGroupId() == 1 && item.getItemId() == 1) {
				Intent i = new Intent(Intent.ACTION_INSERT);
				i.setData(ContactsContract.Contacts.CONTENT_URI);
				startActivity(i);
			} 
		}
		return true;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contactAddBtn) {
			Intent i = new Intent(Intent.ACTION_INSERT);
			i.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivity(i);
		}
	}
}
