/*
 * Shared setup for the app tests: a fresh relay runs for every test, but the host exists only
 * after boot(), which lets a test first add relay accounts, stored users or preferences. Every
 * helper that acts on the UI then runs the host for a few milliseconds so work posted by the
 * action is done before the test checks anything.
 */
package com.dorvidex.idear;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.chipher.Chipher;
import com.dorvidex.idear.dao.UserDAO;

import host.AndroidHost;

import it.sauronsoftware.base64.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.function.Supplier;

import relay.RelayServer;

/** Starts the stand-in relay for each test; boot() starts the app's host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected RelayServer relay;
    protected AndroidHost host;

    @Before
    public void startRelay() throws Exception {
        relay = new RelayServer().start();
    }

    @After
    public void stopAll() {
        // host is null when a test never booted or took over its shutdown.
        if (host != null) {
            host.shutdown();
        }
        relay.stop();
    }

    protected AndroidHost boot() {
        host = AndroidHost.boot();
        return host;
    }

    protected static String hash(String pass) {
        // Base64 of the MD5 digest of the password in the platform charset: 16 digest bytes become
        // 24 characters ending in ==, the form the app keeps as pass.
        return new String(Base64.encode(Chipher.toMd5(pass.getBytes())));
    }

    /** A relay account whose user is stored on the phone, so the app logs in by itself. */
    protected String storedUser(String email, String pass) {
        String uid = relay.addAccount(email, hash(pass));
        ClientUser u = new ClientUser();
        u.setId(uid);
        u.setName(uid);
        u.setEmail(email);
        // The stored hash equals the relay account's, so the app's own login with this user
        // succeeds.
        u.setPass(hash(pass));
        u.setRegTime(new Date());
        u.setLastLoginTime(new Date());
        UserDAO.insertUser(u, RuntimeEnvironment.getApplication());
        return uid;
    }

    /** Boots with a stored user, agreed terms, and waits until it is logged in. */
    protected String loggedIn() {
        String uid = storedUser("me@mail.example", "secret");
        agreeToTerms();
        boot();
        assertTrue(waitFor(() -> host.service.getStatus() == 2));
        return uid;
    }

    /** Records the first-run terms as agreed, as the terms dialog's "我同意" does. */
    protected static void agreeToTerms() {
        // commit writes synchronously, so the flag is saved before boot() starts the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("policy_v3", 0).edit().putInt("flag", 1).commit();
    }

    protected <T> T waitFor(Supplier<T> condition) {
        // Waits at most 20000 ms and returns runUntil's result, which callers use both as a
        // boolean and as the awaited object.
        return host.runUntil(condition, 20000);
    }

    protected Activity open(Class<? extends Activity> cls, String key, String value) {
        Intent intent = new Intent(host.app, cls);
        if (key != null) {
            intent.putExtra(key, value);
        }
        Activity a = host.start(intent);
        // 100 ms lets the new activity finish its start-up work before the test looks at it.
        host.run(100);
        return a;
    }

    protected void click(int id) {
        View v = host.current().findViewById(id);
        v.performClick();
        host.run(50);
    }

    /** Opens the current screen's options menu and picks the item with this id. */
    protected void menu(int id) {
        Activity a = host.current();
        // A new menu is built and filled by the activity on every call, so the id must be one its
        // onCreateOptionsMenu adds.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
        host.run(50);
    }

    /** Picks an item of the context menu of a list row, as the list shows it. */
    protected void contextMenu(int id, int position) {
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible position: position 5 with row 3 at the top is child 2.
        View row = list().getChildAt(position - list().getFirstVisiblePosition());
        host.current().onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The menu info carries the position also as the row id.
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        });
        host.run(50);
    }

    protected ListView list() {
        return (ListView) host.current().findViewById(R.id.listView);
    }

    /** The row view that the current screen's list shows at this position. */
    protected View row(int position) {
        // A new view is built from the adapter on each call, so it reflects the current data but
        // is not the one attached to the list.
        return list().getAdapter().getView(position, null, list());
    }

    protected void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        host.run(50);
    }

    protected boolean toasted(String text) {
        // True if the text was toasted at any time during the test, not only most recently.
        return ShadowToast.showedToast(text);
    }
}
