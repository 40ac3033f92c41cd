/*
 * Drives the app's screens and storage through the host and checks what they produce: the charge
 * card list leading to a checkout page whose URL carries the user and card ids, the notification
 * preference disabling sound and vibrate while CoreService still reads the stored values, help and
 * terms pages loaded from packaged assets, a ChargeDAO insert, update and list round trip, and
 * GmtDate.main's printed output. Each test starts from its own state given by AppTestBase helpers.
 */
package com.dorvidex.idear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;

import com.dorvidex.idear.act.ChargeActivity;
import com.dorvidex.idear.act.ChargeListActivity;
import com.dorvidex.idear.act.HelpActivity;
import com.dorvidex.idear.act.PolicyActivity;
import com.dorvidex.idear.act.preference.MainPrefefencesActivity;
import com.dorvidex.idear.bo.Charge;
import com.dorvidex.idear.dao.ChargeDAO;
import com.dorvidex.idear.service.CoreService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;

public class SettingsPagesChargeTest extends AppTestBase {

    /**
     * Reads the last URL that Robolectric's WebView shadow saw loaded, for the view with this id
     * in the top activity; it fails with a cast error if that view is not a WebView.
     */
    private String loaded(int webViewId) {
        return shadowOf((WebView) host.current().findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void chargeCardsListedAndTheChosenOneOpensItsCheckoutPage() {
        String me = loggedIn();
        // buildService creates a new CoreService instance apart from any the host has bound, and
        // only that instance is disconnected before the launch.
        Robolectric.buildService(CoreService.class).create().get().disconnect();
        host.launch();
        click(R.id.chargeBtn);
        assertTrue(host.current() instanceof ChargeListActivity);
        // Lets the main loop run so the list screen can fill its rows before they are counted.
        host.run(100);
        assertEquals(4, list().getCount());
        // Clicks position 1 with id 1, the second row, which the expected URL pairs with card id
        // 100002.
        list().performItemClick(row(1), 1, 1);
        host.run(100);
        assertTrue(host.current() instanceof ChargeActivity);
        assertEquals("http://checkout.example:8080/PaypalCheckout/soap/ExpressCheckout?userid=" + me
                + "&chargecardid=100002", loaded(R.id.webView));
    }

    @Test
    public void notificationsOffDisablesSoundAndVibrateIsKeptAndObeyed() {
        String me = loggedIn();
        String friend = relay.addAccount("friend@mail.example", hash("f"));
        MainPrefefencesActivity prefs = (MainPrefefencesActivity) open(MainPrefefencesActivity.class, null, null);
        CheckBoxPreference notification = (CheckBoxPreference) prefs.findPreference("pref_notification");
        notification.performClick(prefs.getPreferenceScreen());
        assertFalse(prefs.findPreference("pref_sound").isEnabled());
        assertFalse(prefs.findPreference("pref_vibrate").isEnabled());
        // The read defaults to true, so false here proves a stored false rather than a missing
        // key.
        assertFalse(host.app.getSharedPreferences("mainpreferences", 0).getBoolean("pref_notification", true));

        relay.sendMessage(friend, me, "quiet");
        // Waits until the relay holds nothing for the user, meaning the message was taken, so the
        // missing notification 1 below is due to the setting and not to a message still held.
        assertTrue(waitFor(() -> relay.heldFor(me).isEmpty()));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));

        // A freshly created service reads the static mainPreferences again; notification is off
        // while sound stays true, so turning notifications off only disables the sound option and
        // keeps its value.
        Robolectric.buildService(CoreService.class).create().get().disconnect();
        assertFalse(CoreService.mainPreferences.isNotification());
        assertTrue(CoreService.mainPreferences.isSound());
        // Reopening the screen must show the same stored state: still unchecked, and sound still
        // disabled by it.
        prefs = (MainPrefefencesActivity) open(MainPrefefencesActivity.class, null, null);
        assertFalse(((CheckBoxPreference) prefs.findPreference("pref_notification")).isChecked());
        assertFalse(prefs.findPreference("pref_sound").isEnabled());
    }

    @Test
    public void helpAndTermsPagesLoadFromTheAssetsAndAboutOpensTheTerms() throws Exception {
        loggedIn();
        open(HelpActivity.class, null, null);
        assertEquals("file:///android_asset/html/help.htm", loaded(R.id.helpContentView));
        // Opening the asset throws if html/help.htm is not packaged, which is why the test
        // declares Exception.
        assertNotNull(host.app.getAssets().open("html/help.htm"));
        host.launch();
        // Menu item 7 shows a dialog whose neutral button is expected to open the terms screen.
        menu(7);
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(host.current() instanceof PolicyActivity);
        assertEquals("file:///android_asset/html/policy.htm", loaded(R.id.policyContentView));
        assertNotNull(host.app.getAssets().open("html/policy.htm"));
    }

    /**
     * Builds a charge with the fixed user id and card id "100001"; only id, flag and add time
     * vary, the time in milliseconds.
     */
    private static Charge charge(String id, int flag, long addTime) {
        Charge c = new Charge();
        c.setId(id);
        c.setUserId("100001");
        c.setFlag(flag);
        c.setChargeCardId("100001");
        c.setAddTime(new Date(addTime));
        return c;
    }

    @Test
    public void chargeRecordsAreStoredUpdatedAndListed() {
        Context app = RuntimeEnvironment.getApplication();
        // Record a has flag 1 and time 1000, record b flag 2 and time 2000.
        ChargeDAO.insertCharge(charge("a", 1, 1000), app);
        ChargeDAO.insertCharge(charge("b", 2, 2000), app);
        Charge a = ChargeDAO.getCharge("a", app);
        // The helper never sets a pay time, so a stored charge reads back with null.
        assertNull(a.getPayTime());
        a.setFlag(2);
        a.setMemo("paid");
        a.setPayTime(new Date(3000));
        a.setUpdateTime(new Date(4000));
        ChargeDAO.updateCharge(a, app);
        // Reads again after the update so the checks see what storage kept, not the edited object.
        a = ChargeDAO.getCharge("a", app);
        assertEquals("paid", a.getMemo());
        assertEquals(3000, a.getPayTime().getTime());
        List<Charge> all = ChargeDAO.getAllCharge(app);
        // b, with the later add time of 2000, is expected first in the full list.
        assertEquals("b", all.get(0).getId());
        // Both records count here: a after its update to flag 2, and b stored with flag 2.
        assertEquals(2, ChargeDAO.getAllWaitSendCharges(app).size());
        // An unknown id gives null rather than an exception.
        assertNull(ChargeDAO.getCharge("none", app));
    }

    @Test
    public void gmtDateMainPrintsADate() {
        // System.out is swapped for a buffer and restored in finally, so a failing main still
        // leaves output going to the console.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GmtDate.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The pattern in dotall mode wants leading whitespace, "Gmt:", two three-letter words, any
        // text, a year starting 20, then optional whitespace; the printed text is the failure
        // message.
        assertTrue(printed.toString(), printed.toString().matches("(?s)\\s+Gmt:\\w{3} \\w{3} .*20\\d\\d\\s*"));
    }
}
