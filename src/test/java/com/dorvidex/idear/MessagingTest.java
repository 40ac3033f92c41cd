/*
 * Messaging tests on a logged-in app with a second relay account as the partner: the conversation
 * list, options menus, first-run terms, reading and sending in a thread, new conversations, expiry
 * of queued messages, notifications, balance requests, version checks and storage limits. Messages
 * reach the app either from the relay through arrive() or straight into storage through store(),
 * and most tests then open a screen and read its rows.
 */
package com.dorvidex.idear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvidex.idear.act.DialogActivity;
import com.dorvidex.idear.act.HelpActivity;
import com.dorvidex.idear.act.NewDialogActivity;
import com.dorvidex.idear.act.preference.MainPrefefencesActivity;
import com.dorvidex.idear.bo.ClientMsg;
import com.dorvidex.idear.dao.MsgDAO;
import com.dorvidex.idear.service.CoreService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MessagingTest extends AppTestBase {
    private String me;
    /**
     * friend holds the partner's UID, and the storage-limit test reuses it for plain numbers.
     */
    private String friend;

    private void setUp() {
        me = loggedIn();
        friend = relay.addAccount("friend@mail.example", hash("f"));
    }

    private void arrive(String text) {
        relay.sendMessage(friend, me, text);
        // Returns once the relay holds nothing more for me, meaning the app has taken the message.
        assertTrue(waitFor(() -> relay.heldFor(me).isEmpty()));
    }

    private void store(String from, String text, long minutesAgo, int status) {
        ClientMsg m = new ClientMsg();
        m.setUserId(me);
        m.setFrom(from);
        // Messages from me go to friend, all others to me.
        m.setTo(from.equals(me) ? friend : me);
        m.setContent(text);
        m.setSendTime(GmtDate.newGmtDate(System.currentTimeMillis() - minutesAgo * 60000));
        m.setStatus(status);
        MsgDAO.insertMsg(me, friend, m, RuntimeEnvironment.getApplication());
        long cid = Long.parseLong(m.getCid());
        // The loop treats cid as a millisecond time and spins until the clock passes it, so
        // consecutive stores fall in different milliseconds.
        while (System.currentTimeMillis() <= cid) {
            Thread.yield();
        }
    }

    private List<ClientMsg> msgs() {
        // The service's copy of the conversation, oldest message first.
        return host.service.getDialog(friend).getMsgList();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int rowOf(String name) {
        for (int i = 0; i < list().getCount(); i++) {
            if (text(row(i), R.id.dialogNameView).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void type(int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    private int statusImage(View row) {
        // The resource id the status drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.msgStatusImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void conversationListRowsUnreadMarksAndDeleteFromContextMenu() {
        setUp();
        host.launch();
        arrive("hello");
        // Two rows: the service conversation 亲友短信客服 and friend's.
        assertTrue(waitFor(() -> list().getCount() == 2));
        assertEquals("亲友短信客服", text(row(rowOf("亲友短信客服")), R.id.dialogNameView));
        View r = row(rowOf(friend));
        // The row's text starts with a space before the latest message, and the content view gets
        // a background.
        assertEquals(" hello", text(r, R.id.msgContentView));
        assertNotNull(r.findViewById(R.id.msgContentView).getBackground());
        assertFalse(text(r, R.id.msgDateView).isEmpty());
        arrive("again");
        // With two unread messages the row shows a count instead of the text.
        assertTrue(waitFor(() -> text(row(rowOf(friend)), R.id.msgContentView).equals(" 2条未读信息")));

        // The dialog id is read from the row before other rows can move.
        int dialogId = Integer.parseInt(text(row(rowOf(friend)), R.id.dialogIdView));
        contextMenu(0, rowOf(friend));
        // A message from a new number arrives while the delete prompt is open and becomes row 0,
        // shifting friend's row down.
        relay.sendMessage("100099", me, "rows move while the prompt is open");
        assertTrue(waitFor(() -> list().getCount() == 3 && rowOf("100099") == 0));
        // Confirming still deletes friend's conversation, not whatever row now sits at the old
        // position, and its stored messages go too.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, rowOf(friend));
        assertEquals(2, list().getCount());
        assertEquals(0, MsgDAO.getMsgCnt(dialogId, host.app));
    }

    @Test
    public void theOptionsMenuBeforeTheServiceIsBound() {
        boot();
        // CoreService cannot be bound, so the menus must cope without it: item 2 asks to wait for
        // authentication, and no alert appears from items 1 and 7 here or from item 1 of the
        // thread.
        shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, CoreService.class));
        host.launch();
        menu(1);
        menu(7);
        menu(2);
        assertTrue(toasted("请等待通过认证后再查询"));
        open(DialogActivity.class, "DialogNumber", "10000");
        menu(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void firstRunTermsAreRememberedAndTheGuideHidesAndComesBack() {
        storedUser("me@mail.example", "secret");
        boot();
        host.launch();
        AlertDialog terms = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("iDear使用条款", shadowOf(terms).getTitle().toString());
        View guide = host.current().findViewById(R.id.guideLayout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The neutral button accepts the terms; clicking the guide then hides it and options item
        // 4 shows it again.
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        click(R.id.guideLayout);
        assertEquals(View.GONE, guide.getVisibility());
        menu(4);
        assertEquals(View.VISIBLE, guide.getVisibility());

        ShadowAlertDialog.reset();
        // A second launch shows no terms dialog and keeps the guide hidden, so both choices are
        // stored.
        host.launch();
        host.run(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, host.current().findViewById(R.id.guideLayout).getVisibility());
    }

    @Test
    public void optionsMenuAboutHelpAndSettings() {
        setUp();
        host.launch();
        menu(7);
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The about dialog shows the version text and the logged-in UID; item 5 opens help and
        // item 3 the settings.
        assertTrue(about, about.contains("版本：2.1.0（R21）") && about.contains("UID：" + me));
        menu(5);
        assertTrue(host.current() instanceof HelpActivity);
        host.current().finish();
        host.run(50);
        menu(3);
        assertTrue(host.current() instanceof MainPrefefencesActivity);
    }

    @Test
    public void readingAThreadMarksItReadWithBubblesTimesStatusCopyAndDelete() {
        setUp();
        // Stored oldest first: an unread incoming message 30 minutes ago, a waiting reply 4
        // minutes later and an expired reply 6 minutes after that.
        store(friend, "in", 30, 20);
        store(me, "out 4 min later", 26, 10);
        store(me, "out 6 min after that", 20, 13);
        assertEquals(1, host.service.getDialog(friend).getUnreadMsgCount());
        open(DialogActivity.class, "DialogNumber", friend);
        // Opening the thread marks the incoming message read (20 becomes 21) and clears the unread
        // count.
        assertEquals(21, msgs().get(0).getStatus());
        assertEquals(0, host.service.getDialog(friend).getUnreadMsgCount());

        View in = row(0);
        View late = row(1);
        View expired = row(2);
        assertEquals("in", text(in, R.id.msgContentView));
        int[] rules = ((RelativeLayout.LayoutParams) in.findViewById(R.id.msgContentView).getLayoutParams()).getRules();
        // Incoming bubbles align left and own messages right.
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
        rules = ((RelativeLayout.LayoutParams) late.findViewById(R.id.msgContentView).getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(View.VISIBLE, in.findViewById(R.id.msgSendTimeView).getVisibility());
        // The send time is hidden after a 4-minute gap but shown after a 6-minute gap, so the
        // threshold lies between them.
        assertEquals(View.GONE, late.findViewById(R.id.msgSendTimeView).getVisibility());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.msgSendTimeView).getVisibility());
        // A waiting message shows receipt_dot and an expired one receipt_error.
        assertEquals(R.drawable.receipt_dot, statusImage(late));
        assertEquals(R.drawable.receipt_error, statusImage(expired));

        // Context item 0 copies the message text to the clipboard.
        contextMenu(0, 0);
        ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("in", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toasted("复制成功"));
        click(R.id.contactBtn);
        // friend's number is in no contact, so the contact button only toasts.
        assertTrue(toasted("联系人不存在"));

        menu(1);
        // Deleting the thread from its menu closes it and removes its messages.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(host.current() instanceof DialogActivity);
        assertEquals(0, MsgDAO.getWaitReadDialogCnt(me, host.app) + host.service.getDialog(friend).getMsgCount());
    }

    @Test
    public void sendFromAThreadIsStoredWaitingThenAcknowledged() {
        setUp();
        open(DialogActivity.class, "DialogNumber", friend);
        type(R.id.msgContentEdt, "   ");
        click(R.id.sendMsgBtn);
        // Text of only spaces is not sent.
        assertTrue(msgs().isEmpty());
        type(R.id.msgContentEdt, "hi there");
        // Clicked without running the host, so status 10 is seen before the relay's
        // acknowledgement turns it into 12.
        host.current().findViewById(R.id.sendMsgBtn).performClick();
        assertEquals(10, msgs().get(0).getStatus());
        assertTrue(waitFor(() -> msgs().get(0).getStatus() == 12));
        assertEquals(1, relay.heldFor(friend).size());
        assertEquals(1, list().getCount());

        // SINGLE_TOP reuses the open thread screen for number 10000, and after rotation the
        // recreated screen must still show the service name.
        host.start(new Intent(host.app, DialogActivity.class).putExtra("DialogNumber", "10000")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        host.rotate();
        host.run(100);
        assertEquals("亲友短信客服", text(host.current().getWindow().getDecorView(), R.id.contactNameView));
    }

    @Test
    public void newDialogChecksTheNumberThenSendsAndOpensTheThread() {
        setUp();
        open(NewDialogActivity.class, null, null);
        type(R.id.newContactNumberEdt, "12345");
        type(R.id.msgContentEdt, "yo");
        click(R.id.sendMsgBtn);
        // 12345 is refused as not a mobile number.
        assertTrue(toasted("请填写中国手机号码"));
        // The *#01# prefix lets the partner's UID through; the thread opens on the number without
        // it.
        type(R.id.newContactNumberEdt, "*#01#" + friend);
        click(R.id.sendMsgBtn);
        assertEquals(friend, host.current().getIntent().getStringExtra("DialogNumber"));
        assertTrue(waitFor(() -> relay.heldFor(friend).size() == 1));
    }

    @Test
    public void aWaitingMessageExpiresTenMinutesAfterItsTimeWhenTheQueueIsSentAgain() {
        // Storage comes before boot here, so setUp is not used.
        me = storedUser("me@mail.example", "secret");
        friend = relay.addAccount("friend@mail.example", hash("f"));
        // Both wait to be sent: 11 minutes old is past the 10-minute limit and 9 minutes is within
        // it.
        store(me, "too old", 11, 10);
        store(me, "fresh", 9, 10);
        boot();
        assertTrue(waitFor(() -> relay.heldFor(friend).size() == 1));
        assertTrue(waitFor(() -> msgs().get(1).getStatus() == 12));
        // Only the fresh message reaches the relay; the old one becomes expired (13).
        assertEquals(13, msgs().get(0).getStatus());
        // Content travels as Base64 of the text.
        assertEquals(it.sauronsoftware.base64.Base64.encode("fresh"), relay.heldFor(friend).get(0).content);
    }

    @Test
    public void receivedMessagesAreStoredUnreadAcknowledgedAndNotified() {
        setUp();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        arrive("hi");
        assertEquals(20, msgs().get(0).getStatus());
        Notification n = shadowOf(nm).getNotification(1);
        // Notification 1 names the sender and the text for a single message.
        assertEquals(friend + ":hi", n.tickerText.toString());
        assertEquals(friend, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        arrive("more");
        n = shadowOf(nm).getNotification(1);
        // A second message from the same sender turns the text into an unread count.
        assertEquals("2条未读信息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        relay.sendMessage("100099", me, "other");
        assertTrue(waitFor(() -> relay.heldFor(me).isEmpty()));
        Notification several = shadowOf(nm).getNotification(1);
        // A message from another sender makes the same notification generic, with a total count of
        // 3.
        assertEquals("新信息", several.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3条未读信息", several.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // n is still the single-sender notification; its tap intent opens friend's thread.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(friend, tap.getStringExtra("DialogNumber"));
        host.start(tap);
        host.run(100);
        assertEquals(2, list().getCount());
        // Opening the thread shows both messages and cancels the notification.
        assertNull(shadowOf(nm).getNotification(1));
        arrive("while open");
        assertTrue(waitFor(() -> list().getCount() == 3));
        // A message arriving while the thread is open is stored already read.
        assertEquals(21, msgs().get(2).getStatus());
    }

    @Test
    public void balanceWaitsForLoginThenTheServiceNumberSendsIt() {
        me = storedUser("me@mail.example", "secret");
        host = boot();
        host.launch();
        // Before login the balance request is refused with a toast.
        menu(2);
        assertTrue(toasted("请等待通过认证后再查询"));
        assertTrue(waitFor(() -> host.service.getStatus() == 2));
        menu(2);
        assertTrue(waitFor(() -> toasted("查询余额请求已发送，稍后您将收到亲友短信客服发来的余额信息")));
        // Returns the service conversation's list once the reply has arrived.
        List<ClientMsg> service = waitFor(() -> {
            List<ClientMsg> l = host.service.getDialog("10000").getMsgList();
            return l.isEmpty() ? null : l;
        });
        assertEquals("您的余额为50条短信", service.get(0).getContent());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        // Version 30 with no lowest code is an optional update; terms are agreed so the update
        // dialog is the newest alert.
        relay.setVersion(30, null);
        storedUser("me@mail.example", "secret");
        agreeToTerms();
        boot();
        host.launch();
        AlertDialog update = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(waitFor(() -> host.service.getStatus() == 2));
        assertEquals("软件升级", shadowOf(update).getTitle().toString());
        assertEquals(View.VISIBLE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The download target directory must exist before the update is accepted.
        new File("/sdcard").mkdirs();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent install = waitFor(() -> host.otherAppIntents.isEmpty() ? null : host.otherAppIntents.get(0));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, whose content the relay supplies for
        // version 30.
        assertEquals("update package of version 30", Files.readString(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aVersionBelowTheLowestForcesTheUpdateAndDisconnects() {
        // A lowest code of 25 is above the installed one, so the update is forced.
        relay.setVersion(30, 25);
        storedUser("me@mail.example", "secret");
        boot();
        host.launch();
        assertTrue(waitFor(() -> host.service.getVersionStatus() == 3));
        AlertDialog update = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(shadowOf(update).getMessage().toString().startsWith("您的版本太旧"));
        // The negative button is hidden, and within 2 s the app disconnects and stays at status 1.
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        host.run(2000);
        assertEquals(0, host.service.getConnectionStatus());
        assertEquals(1, host.service.getStatus());
    }

    @Test
    public void theMenuCheckSaysWhenThisIsTheNewestVersion() {
        setUp();
        host.launch();
        menu(1);
        // With no newer version the menu check only toasts; after raising it to 30 it shows the
        // update dialog and sets version status 2.
        assertTrue(waitFor(() -> toasted("目前安装的是最新版本")));
        relay.setVersion(30, null);
        menu(1);
        AlertDialog update = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(shadowOf(update).getMessage().toString().startsWith("有新的版本"));
        assertEquals(2, host.service.getVersionStatus());
    }

    @Test
    public void aUserKeepsFiftyConversationsDroppingTheOldest() {
        setUp();
        for (int i = 0; i < 50; i++) {
            friend = String.valueOf(200000 + i);
            // Fifty conversations fill the limit, each with one read message.
            store(friend, "m", 0, 21);
        }
        friend = "200000";
        // A new message makes 200000 the most recent, so 200001 becomes the oldest.
        store(friend, "the first conversation is the newest again", 0, 21);
        friend = "300000";
        // A 51st number evicts only the conversation with the oldest message, 200001.
        store(friend, "new", 0, 21);
        List<String> numbers = new java.util.ArrayList<>();
        for (com.dorvidex.idear.bo.Dialog d : com.dorvidex.idear.dao.DialogDAO.getDialogList(me, host.app)) {
            numbers.add(d.getNumber());
        }
        assertFalse(numbers.contains("200001"));
        assertTrue(numbers.contains("200000") && numbers.contains("200002") && numbers.contains("300000"));
    }

    @Test
    public void aConversationKeepsItsNewestHundredMessages() {
        setUp();
        for (int i = 0; i < 101; i++) {
            // 101 messages into one conversation keep the newest 100: m0 is dropped and m1 comes
            // first.
            store(friend, "m" + i, 0, 21);
        }
        assertEquals(100, msgs().size());
        assertEquals("m1", msgs().get(0).getContent());
        assertEquals(100, host.service.getDialog(friend).getMsgCount());
    }
}
