/*
 * Stand-in for Android itself, the app's host, on Robolectric: it registers the phone's contacts
 * (ContactsProvider), creates CoreService and binds it for every screen (Robolectric's bindService
 * creates no service), runs the main looper, and starts, pauses, resumes and destroys the app's
 * activities as they start and finish each other (a single-top intent for the screen on top is
 * handed to it as a new intent), recreates the top screen as a rotation does, and destroys the
 * service at shutdown. Intents for other apps are kept in otherAppIntents.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.idear.service.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class AndroidHost {

    public final Application app;
    public final CoreService service;
    private final ServiceController<CoreService> serviceController;
    public final List<Intent> otherAppIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    private AndroidHost() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        serviceController = Robolectric.buildService(CoreService.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                service.onBind(new Intent(app, CoreService.class)));
    }

    /** Boots the device side: contacts provider and the app's service. */
    public static AndroidHost boot() {
        return new AndroidHost();
    }

    /** Opens the manifest's launcher activity. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts an activity of the app from outside, as a tap on a notification or the launcher does. */
    public Activity start(Intent intent) {
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
        run(0);
        return current();
    }

    /** The activity on top, or null when none is open. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main loop for about this long. */
    public void run(long millis) {
        runUntil(() -> null, millis);
    }

    /** Runs the main loop until the condition gives a value other than null or false, or the time is up. */
    public <T> T runUntil(Supplier<T> condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            switchActivities();
            T value = condition.get();
            if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() >= deadline) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return value;
            }
        }
    }

    /** Recreates the screen on top, as a rotation does: from its saved state and its current intent. */
    public Activity rotate() {
        ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
        Bundle state = new Bundle();
        old.saveInstanceState(state);
        close(old);
        stack.add(Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state));
        return current();
    }

    /** Closes every screen and destroys the service, as the system does when it stops the app. */
    public void shutdown() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            close(stack.get(i));
        }
        stack.clear();
        serviceController.destroy();
    }

    /** Text of what the top screen shows: its title and the visible texts of its views. */
    public String screen() {
        Activity a = current();
        if (a == null) {
            return "(no screen)";
        }
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"\n");
        describe(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  [").append(v.getClass().getSimpleName()).append("] ")
                    .append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private void switchActivities() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            // An intent without an explicit component is always treated as another app's here,
            // unlike Android, which resolves implicit intents and may start one of the app's own
            // activities.
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                otherAppIntents.add(next);
                continue;
            }
            // Only FLAG_ACTIVITY_SINGLE_TOP is obeyed; other flags such as FLAG_ACTIVITY_CLEAR_TOP
            // and manifest launch modes are ignored, unlike Android, which would clear or reuse
            // activities by them.
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && component.getClassName().equals(
                    stack.isEmpty() ? null : current().getClass().getName())) {
                stack.get(stack.size() - 1).newIntent(next);
                continue;
            }
            if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1))) {
                stack.get(stack.size() - 1).pause().stop();
            }
            try {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(stack.remove(i));
            }
        }
        if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    private void close(ActivityController<? extends Activity> c) {
        if (!stopped.remove(c)) {
            c.pause().stop();
        }
        c.destroy();
    }
}
