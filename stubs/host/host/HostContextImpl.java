/*
 * Part of the host stand-in (AndroidHost): Android hands each ordered broadcast to each receiver in
 * turn, however fast they are sent, while Robolectric's ordered broadcasts sent back to back share
 * one pending result per receiver and fail ("Broadcast already finished"). The app's ordered
 * broadcasts have no priorities, result receiver or abort, so this host delivers them as plain
 * broadcasts. Registered in robolectric.properties.
 */
package host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Sends ordered broadcasts plain: unlike Android, no priority order, abort or result passing.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        sendBroadcast(intent, receiverPermission);
    }
}
