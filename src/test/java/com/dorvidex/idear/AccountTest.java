/*
 * End-to-end account tests that run the app in the host against the relay: registration, a taken
 * e-mail, login checks, automatic login, recovery by UID, the connection shown in the title,
 * reconnection after drops, the network coming back and shutdown. Relay accounts and stored users
 * are always set up before boot(), because the app acts on them as soon as it starts. The service
 * status values checked are 1 right after a drop, 2 once logged in and 3 after a refused password.
 */
package com.dorvidex.idear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dorvidex.idear.act.DialogListActivity;
import com.dorvidex.idear.act.ForgotActivity;
import com.dorvidex.idear.act.LoginActivity;
import com.dorvidex.idear.act.RegisterActivity;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.dao.UserDAO;

import host.AndroidHost;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestBase {

    /**
     * Sets the field's text directly, without key events.
     */
    private void type(int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    @Test
    public void registerSavesTheUserAndOpensTheConversationList() {
        boot();
        // Nothing is typed before the register screen opens, so the e-mail asserted below is not
        // supplied by this test.
        open(RegisterActivity.class, null, null);
        assertTrue(waitFor(() -> host.current() instanceof DialogListActivity));
        ClientUser saved = UserDAO.getLastLoginUser(host.app);
        assertEquals("newuser@sms.example", saved.getEmail());
        assertNotNull(relay.account(saved.getId()));
        assertTrue(waitFor(() -> host.current().getTitle().toString().contains("认证通过 UID:" + saved.getId())));
        // After the drop the status must first fall to 1 and then return to 2 with a single relay
        // session for the user.
        relay.dropConnections();
        assertTrue(waitFor(() -> host.service.getStatus() == 1));
        assertTrue(waitFor(() -> relay.onlineCount(saved.getId()) == 1 && host.service.getStatus() == 2));
    }

    @Test
    public void registeringATakenEmailShowsItsToast() {
        // The account is added before boot so the relay already holds the e-mail the register
        // screen will use.
        relay.addAccount("newuser@sms.example", hash("x"));
        boot();
        open(RegisterActivity.class, null, null);
        assertTrue(waitFor(() -> toasted("电子邮件已被注册")));
        // Null shows that a refused registration stores no user on the phone.
        assertNull(UserDAO.getLastLoginUser(host.app));
    }

    @Test
    public void logInByUidOrEmailAndWrongOrEmptyFields() {
        String uid = relay.addAccount("a@mail.example", hash("pw"));
        boot();
        open(LoginActivity.class, null, null);
        click(R.id.loginBtn);
        assertTrue(toasted("请输入UID/注册邮箱"));
        type(R.id.mailEdt, uid);
        click(R.id.loginBtn);
        assertTrue(toasted("请输入密码"));
        // After 2.5 s the connection status is still 0, so neither empty-field attempt opened a
        // connection.
        host.run(2500);
        assertEquals(0, host.service.getConnectionStatus());

        type(R.id.passEdt, "wrong");
        click(R.id.loginBtn);
        assertTrue(waitFor(() -> toasted("UID/电子邮件不存在或者密码错误")));
        assertEquals(3, host.service.getStatus());

        // After the refused attempt, the e-mail form of the identifier works as well as the UID.
        type(R.id.mailEdt, "a@mail.example");
        type(R.id.passEdt, "pw");
        click(R.id.loginBtn);
        assertTrue(waitFor(() -> host.current() instanceof DialogListActivity));
        assertEquals(uid, UserDAO.getLastLoginUser(host.app).getId());
    }

    @Test
    public void aStoredUserLogsInByItselfOnStart() {
        String uid = storedUser("me@mail.example", "secret");
        boot();
        host.launch();
        assertTrue(waitFor(() -> host.current().getTitle().toString().contains("认证通过 UID:" + uid)));
        assertTrue(host.current() instanceof DialogListActivity);
    }

    @Test
    public void recoverByUidAndItsFailures() {
        String uid = relay.addAccount("b@mail.example", hash("pw"));
        boot();
        open(ForgotActivity.class, null, null);
        click(R.id.loginBtn);
        assertTrue(toasted("请输入UID"));

        // An unknown UID yields an alert titled 密码重置失败 rather than a toast.
        type(R.id.mailEdt, "999999");
        click(R.id.loginBtn);
        AlertDialog failed = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("密码重置失败", Shadows.shadowOf(failed).getTitle().toString());

        type(R.id.mailEdt, uid);
        click(R.id.loginBtn);
        assertTrue(waitFor(() -> host.current() instanceof DialogListActivity));
        ClientUser saved = UserDAO.getUser(uid, host.app);
        assertEquals("b@mail.example", saved.getEmail());
        // Recovery stores the relay's e-mail and password hash on the phone.
        assertEquals(hash("pw"), saved.getPass());
    }

    @Test
    public void titleFollowsTheConnectionAndADroppedConnectionLogsInAgain() {
        String uid = storedUser("me@mail.example", "secret");
        // NetClient threads that exist before boot are noted so only this host's client threads
        // are checked after shutdown.
        Set<Thread> earlier = netClients();
        boot();
        host.launch();
        assertTrue(waitFor(() -> host.current().getTitle().toString().contains("已连接 认证通过")));
        relay.dropConnections();
        assertTrue(waitFor(() -> host.current().getTitle().toString().contains("未连接 未认证")));
        assertTrue(waitFor(() -> relay.onlineCount(uid) == 1 && host.service.getStatus() == 2));

        Set<Thread> client = netClients();
        client.removeAll(earlier);
        AndroidHost stopped = host;
        // host is cleared before shutdown so stopAll does not shut the same host down again.
        host = null;
        stopped.shutdown();
        // Shutdown must end the relay session and every new NetClient thread within 5 s.
        assertTrue(stopped.runUntil(() -> relay.onlineCount(uid) == 0 && client.stream().noneMatch(Thread::isAlive), 5000));
        assertFalse(Shadows.shadowOf(stopped.app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    private static Set<Thread> netClients() {
        // Copied into a HashSet so threads with other names can be removed.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !t.getName().equals("NetClient"));
        return threads;
    }

    @Test
    public void theClientConnectsWhenTheNetworkComesBack() {
        storedUser("me@mail.example", "secret");
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = cm.getActiveNetworkInfo();
        // No active network before boot, so the client must not connect on its own within 3 s.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        boot();
        host.run(3000);
        assertEquals(0, host.service.getConnectionStatus());
        Shadows.shadowOf(cm).setActiveNetworkInfo(up);
        // The test sends the connectivity broadcast itself after restoring the network, and
        // expects the app's receiver to log in.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> host.service.getStatus() == 2));
    }
}
