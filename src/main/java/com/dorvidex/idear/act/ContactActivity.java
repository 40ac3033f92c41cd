/*
 * Shows one contact, found by the "ContactId" extra, with its name, a rounded photo and a list of
 * numbers. The user id comes first if present, followed by the phone numbers that pass
 * Helper.isChinaMobile. Tapping a number opens DialogActivity with that number. The options menu
 * opens the system contact viewer or editor. The screen renders when the service becomes ready and
 * again on every resume once the core is bound.
 */
package com.dorvidex.idear.act;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.ImageUtil;
import com.dorvidex.idear.R;
import com.dorvidex.idear.bo.Contact;
import com.dorvidex.idear.service.CoreEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private String contactId = null;
	private List<Map<String, Object>> numberDataMapList = new LinkedList<Map<String, Object>>();
	private ListView listView;
	private AdvAdapter numberAdapter;
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact);

		numberAdapter = new AdvAdapter(this, numberDataMapList,
				R.layout.item_phonenum,
                new String[] { "Number" },
                new int[] { R.id.numberView });
		
		listView = findViewById(R.id.listView);
		listView.setAdapter(numberAdapter);
		listView.setOnItemClickListener(this);
		
		contactId = getIntent().getStringExtra("ContactId");
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The first render comes from onServiceReady; this one redraws the screen whenever it
		// returns to the foreground with the core already bound.
		if (getCore() != null) {
			render();
		}
	}
	
	@Override 
    protected void onServiceReady() {
        super.onServiceReady();
        render();
    }
	
	@Override 
    protected void onCoreEvent(CoreEvent event) {
        super.onCoreEvent(event);
    }
	
	private void render() {
		Contact contact = getCore().getContactByContactID(contactId);
		// An id with no matching contact closes the screen instead of showing empty fields.
		if (contact == null) {
			finish();
			return;
		}
		
		((TextView)findViewById(R.id.contactNameView)).setText(contact.getName());
		
		Bitmap t_Bitmap = null;
		if (contact!=null && contact.getPhotoId()!=null) {
			t_Bitmap = getCore().getPhoto(contact.getId(), this.getContentResolver());
		}
		if (t_Bitmap != null) {
			((ImageView)findViewById(R.id.sessionImgView)).setImageBitmap(ImageUtil.getRoundedCornerBitmap(t_Bitmap, 12.0f));
		}
		
		// The rows are rebuilt from scratch on each render, so resumes never duplicate entries.
		numberDataMapList.clear();
		
		// The user id, when present, is always the first row, ahead of the phone numbers.
		if (contact.getUserId() != null) {
			HashMap<String, Object> datamap = new HashMap<String, Object>();
			datamap.put("Number", contact.getUserId());
			numberDataMapList.add(datamap);
		}
		
		List<String> numberList = getCore().getPhoneListByContactID(contactId);
		for(String num : numberList) {
			// Only numbers that pass Helper.isChinaMobile are listed; the other numbers are left
			// out.
			if(Helper.isChinaMobile(num)) {
				HashMap<String, Object> datamap = new HashMap<String, Object>();
				datamap.put("Number", num);
				numberDataMapList.add(datamap);
			}
		}
		
		numberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id equals the row position for SimpleAdapter, so it indexes numberDataMapList.
		HashMap<String,Object> datamap = (HashMap<String,Object>) numberDataMapList.get((int) id);
	
		String number = datamap.get("Number").toString();
		
		Intent intent = new Intent();
        intent.setClass(this, DialogActivity.class);
        intent.putExtra("DialogNumber", number);
        startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item = null;

		// Group 1 with ids 1 and 2 are the keys that onOptionsItemSelected matches on.
		item = menu.add(1, 1, 1, "查看联系人");
		item.setIcon(R.drawable.menu_contact_edit);
		item = menu.add(1, 2, 1, "编辑联系人");
		item.setIcon(R.drawable.menu_contact_edit);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// If super handles the item, nothing else runs; the method returns true either way.
		if (super.onOptionsItemSelected(item))
			;
		else if (item.getGroupId() == 1 && item.getItemId() == 1) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// contactId must parse as a long; it is appended to the contacts URI to address this
			// contact's row.
			i.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,Long.parseLong(contactId)));
			startActivity(i);
		} else if (item.getGroupId() == 1 && item.getItemId() == 2) {
			Intent i = new Intent(Intent.ACTION_EDIT);
			i.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			startActivity(i);
		}

		return true;
	}
	
	/**
	 * Plain SimpleAdapter subclass that adds no behaviour.
	 */
	public class AdvAdapter extends SimpleAdapter {

        public AdvAdapter(Context context,List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }
	
}
