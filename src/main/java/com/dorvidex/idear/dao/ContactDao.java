/*
 * Reads, looks up and deletes entries in the device contacts provider through a ContentResolver,
 * mapping rows to Contact objects. A lookup by phone number goes through the phone data table to a
 * contact id and then reuses the lookup by id. Photo helpers build the contact URI from the id
 * with Long.parseLong, so a non-numeric id throws NumberFormatException. Each cursor these methods
 * open is closed before they return.
 */
package com.dorvidex.idear.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.ImageUtil;
import com.dorvidex.idear.bo.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactDao {

	// 获取手机整个联系人
	public static List<Contact> getAllContact(ContentResolver contentResolver) {
		List<Contact> t_ContactList = new ArrayList<Contact>();
		// Sorted by display name using the device locale's collation.
		Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC");
		if (cur.moveToFirst()) {
			do {
				Contact t_Contact = new Contact();
				t_Contact.setId(cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)));
				t_Contact.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				t_Contact.setPhotoId(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)));
				// pyname is always a single space here; nothing in this class fills it in.
				t_Contact.setPyname(" ");
				t_ContactList.add(t_Contact);
			} while (cur.moveToNext());
		}
		cur.close();
		return t_ContactList;
	}

	// 获取联系人头像地址
	public static Uri getPhotoUri(String contactId, ContentResolver contentResolver) {
		// Builds the URI of the contact's photo directory, which is returned only when a photo
		// data row exists.
		Uri photo = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)),
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		// The id is concatenated into the selection rather than bound, so it must be a plain
		// number.
		Cursor cur = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
		if (cur != null) {
			// No photo row gives null; a null cursor also gives null.
			if (!cur.moveToFirst()) {
				photo = null; // no photo
			}
			cur.close();
		} else {
			photo = null; // error in cursor process
		}
		return photo;
	}

	// 获取联系人头像缩略图
	public static Bitmap getPhoto(String contactId, ContentResolver contentResolver) {
		Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
		// The stream is read twice: first to work out a sample size for about 50 by 50 pixels,
		// then reopened, because the first read consumes it.
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);
		int sampleSize = ImageUtil.getSampleSize(photoDataStream, 50, 50);
		close(photoDataStream);
		photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sampleSize;
		// get bitmap
		Bitmap bm = BitmapFactory.decodeStream(photoDataStream, null, opt);
		close(photoDataStream);
		return bm;
	}

	/**
	 * Tolerates a null stream, as returned for a contact without a photo, and ignores close
	 * errors.
	 */
	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
	
	// 根据联系人ID，获取联系人详细信息
	public static Contact getContactByContactID(String contactID, ContentResolver contentResolver) {
		Contact t_Contact = null;
		Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=? ",
				new String[] { contactID }, null);
		if (cur.moveToFirst()) {
			t_Contact = new Contact();
			t_Contact.setId(cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)));
			t_Contact.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			t_Contact.setPhotoId(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)));
			t_Contact.setPyname(" ");
		}
		cur.close();
		return t_Contact;
	}
	
	// 根据号码，获取联系人详细信息
	public static Contact getContactByNumber(String phoneNumber, ContentResolver contentResolver) {
		Contact t_Contact = null;
		// The leading % matches any stored number ending with the given digits: "12345" matches
		// "0012345". A % or _ in the input also acts as a wildcard.
		Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.DATA1 + " LIKE ?", new String[] { "%" + phoneNumber }, null);
		if (phones != null) {
			// Only the first matching phone row is used; its contact is then loaded by a separate
			// query.
			if (phones.moveToFirst()) {
				String t_ContactID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				t_Contact = getContactByContactID(t_ContactID, contentResolver);
			}
			phones.close();
		}
		return t_Contact;
	}
	
	// 根据contactID，获取联系人号码
	public static List<String> getPhoneListByContactID(String contactID, ContentResolver contentResolver) {
		String phoneNumber;
		List<String> t_PhoneNumberList = new ArrayList<String>();
		Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=? ", new String[] { contactID }, null);
		if (phones.moveToFirst()) {
			do {
				phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				// Numbers are formatted before de-duplication, so two spellings that format the
				// same end up as one entry.
				t_PhoneNumberList.add(Helper.formatNumber(phoneNumber));
			} while (phones.moveToNext());
		}
		phones.close();
		return removeDuplicateObj(t_PhoneNumberList);
	}

	// 根据contactID删除联系人
	public static void deleteContactByContactID(String contactID, ContentResolver contentResolver) {
		// Deletes the whole contact row by id through the provider.
		contentResolver.delete(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID + "=? ", new String[] { contactID });
	}

	// 联系人去重
	private static List<String> removeDuplicateObj(List<String> list) {
		// A HashSet drops duplicates but not their order: ["a","b","a"] yields two entries in any
		// order.
		Set<String> someSet = new HashSet<String>(list);
		Iterator<String> iterator = someSet.iterator();
		List<String> tempList = new ArrayList<String>();
		while (iterator.hasNext()) {
			tempList.add(iterator.next());
		}
		return tempList;
	}
}
