/*
 * Tests of the contact screens that write address-book rows straight into the content resolver
 * after login, then check list order and photos, the intents handed to other apps, the filtering
 * of a contact's numbers and the naming of conversations by contact.
 */
package com.dorvidex.idear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvidex.idear.act.ContactActivity;
import com.dorvidex.idear.act.ContactListActivity;
import com.dorvidex.idear.act.DialogActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public class ContactsTest extends AppTestBase {

    private String contact(String name, boolean photo, String... numbers) throws Exception {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        Uri uri = host.app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
        // The new contact's id is the last segment of the returned URI.
        String id = uri.getLastPathSegment();
        for (String n : numbers) {
            // Each number is its own Phone data row, with the number in data1.
            data(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", n);
        }
        if (photo) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A real 120x120 PNG is encoded with ImageIO so the photo bytes stored in data15 can
            // be decoded into a bitmap.
            ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", png);
            data(id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "data15", png.toByteArray());
        }
        return id;
    }

    private void data(String id, String type, String column, Object value) {
        ContentValues v = new ContentValues();
        v.put("contact_id", id);
        v.put("mimetype", type);
        // ContentValues has separate put overloads for byte[] and String, so the value is cast to
        // pick one.
        if (value instanceof byte[]) {
            v.put(column, (byte[]) value);
        } else {
            v.put(column, (String) value);
        }
        host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.contactNameView)).getText().toString();
    }

    private Intent lastOtherAppIntent() {
        // otherAppIntents records intents sent to other apps in order; the last one is the latest.
        return host.otherAppIntents.get(host.otherAppIntents.size() - 1);
    }

    @Test
    public void contactListSortedWithPhotosOpensAContactAndSendsContactIntents() throws Exception {
        loggedIn();
        String zoe = contact("Zoe", false, "13900000000");
        // Zoe is inserted first but Amy must be row 0, so the list is sorted by name, not
        // insertion order.
        String amy = contact("Amy", true, "13800000000");
        open(ContactListActivity.class, null, null);
        assertEquals(2, list().getCount());
        assertEquals("Amy", name(0));
        assertEquals("Zoe", name(1));
        assertTrue(((ImageView) row(0).findViewById(R.id.contactImgView)).getDrawable() instanceof BitmapDrawable);
        // A contact without a photo falls back to the ic_contact2 drawable.
        assertEquals(R.drawable.ic_contact2,
                shadowOf(((ImageView) row(1).findViewById(R.id.contactImgView)).getDrawable()).getCreatedFromResId());

        // Context item 1 on row 1 views Zoe, item 2 on row 0 edits Amy, the add button inserts a
        // contact and options item 1 sends a fourth intent.
        contextMenu(1, 1);
        assertEquals(Intent.ACTION_VIEW, lastOtherAppIntent().getAction());
        assertEquals(zoe, lastOtherAppIntent().getData().getLastPathSegment());
        contextMenu(2, 0);
        assertEquals(Intent.ACTION_EDIT, lastOtherAppIntent().getAction());
        click(R.id.contactAddBtn);
        assertEquals(Intent.ACTION_INSERT, lastOtherAppIntent().getAction());
        menu(1);
        assertEquals(4, host.otherAppIntents.size());

        list().performItemClick(row(0), 0, 0);
        host.run(100);
        assertTrue(host.current() instanceof ContactActivity);
        assertEquals(amy, host.current().getIntent().getStringExtra("ContactId"));
    }

    @Test
    public void contactShowsNameAndOnlyItsMobileNumbersWhichOpenTheirConversation() throws Exception {
        loggedIn();
        // The first two numbers format to the same mobile number and the landline is dropped, so
        // the list shows a single entry.
        String id = contact("Bob", true, "+86 138-1234-5678", "13812345678", "010-12345678");
        open(ContactActivity.class, "ContactId", id);
        assertEquals("Bob", ((TextView) host.current().findViewById(R.id.contactNameView)).getText().toString());
        assertTrue(((ImageView) host.current().findViewById(R.id.sessionImgView)).getDrawable() instanceof BitmapDrawable);
        assertEquals(1, list().getCount());
        list().performItemClick(row(0), 0, 0);
        host.run(100);
        assertTrue(host.current() instanceof DialogActivity);
        assertEquals("13812345678", host.current().getIntent().getStringExtra("DialogNumber"));
        // The conversation title shows the contact name with the number in brackets.
        assertEquals("Bob(13812345678)", ((TextView) host.current().findViewById(R.id.contactNameView)).getText().toString());

        // With an id that matches no contact, the contact screen does not stay on top and a
        // DialogActivity is current again.
        open(ContactActivity.class, "ContactId", "999");
        assertTrue(host.current() instanceof DialogActivity);
    }

    @Test
    public void aConversationWithAContactsNumberShowsTheContactsName() throws Exception {
        String me = loggedIn();
        String carol = contact("Carol", false, "13700000000");
        relay.sendMessage("13700000000", me, "hi");
        host.launch();
        // Two rows, the service conversation and Carol's; the loop checks both so the test does
        // not rely on their order.
        assertTrue(waitFor(() -> list().getCount() == 2));
        boolean named = false;
        for (int i = 0; i < 2; i++) {
            named |= ((TextView) row(i).findViewById(R.id.dialogNameView)).getText().toString().equals("Carol");
        }
        assertTrue(named);
        open(DialogActivity.class, "DialogNumber", "13700000000");
        // From the thread, the contact button opens the contact whose number it is.
        click(R.id.contactBtn);
        assertTrue(host.current() instanceof ContactActivity);
        assertEquals(carol, host.current().getIntent().getStringExtra("ContactId"));
    }
}
