/*
 * The app's start on its host: starts the stand-in relay, boots Android's part (AndroidHost),
 * opens the manifest's launcher activity, runs it a few seconds and prints what the screen shows.
 * Run by the README's start command (surefire with -Dtest=AppStart).
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        RelayServer relay = new RelayServer().start();
        AndroidHost host = AndroidHost.boot();
        try {
            host.launch();
            host.run(Long.getLong("app.seconds", 5) * 1000);
            System.out.println("==== screen ====\n" + host.screen() + "================");
        } finally {
            host.shutdown();
            relay.stop();
        }
    }
}
