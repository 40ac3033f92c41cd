/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), a part of the
 * device: answers the queries the app's ContactDao makes (contacts, phone rows, data rows, the
 * contact photo, delete) from its own small SQLite store. AndroidHost registers it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT_PHOTO = 2;
    private static final int DATA = 3;
    private static final int PHONES = 4;
    private static final String PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String PHOTO_TYPE = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        // A null name gives an in-memory database, so contacts last only as long as this provider
        // instance, unlike the device's stored contacts.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("create table contacts(_id INTEGER primary key, display_name TEXT, photo_id INTEGER)");
                d.execSQL("create table data(_id INTEGER primary key, contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("data", projection, and("mimetype=?", selection), with(PHONE_TYPE, selectionArgs),
                        null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("data", projection, "contact_id=? AND mimetype=?",
                        new String[] { uri.getPathSegments().get(1), PHOTO_TYPE }, null, null, null);
            default:
                return null;
        }
    }

    /** Adds a contact (contacts uri) or one of its data rows: a phone number or a photo (data uri). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) == CONTACTS) {
            return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
        }
        long id = db.insert("data", null, values);
        if (PHOTO_TYPE.equals(values.getAsString("mimetype"))) {
            ContentValues photo = new ContentValues();
            photo.put("photo_id", id);
            db.update("contacts", photo, "_id=?", new String[] { values.getAsString("contact_id") });
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are always deleted from contacts whatever the uri, unlike Android's provider, which
        // deletes from the table the uri names; data rows left without their contact go with them.
        int n = db.delete("contacts", selection, selectionArgs);
        db.delete("data", "contact_id NOT IN (SELECT _id FROM contacts)", null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 is always returned, unlike Android's contacts provider, which
        // updates the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, unlike Android's contacts provider, which returns MIME types for its
        // uris.
        return null;
    }

    private static String and(String fixed, String selection) {
        return selection == null ? fixed : fixed + " AND (" + selection + ")";
    }

    private static String[] with(String first, String[] rest) {
        List<String> args = new ArrayList<>();
        args.add(first);
        if (rest != null) {
            args.addAll(Arrays.asList(rest));
        }
        return args.toArray(new String[0]);
    }
}
