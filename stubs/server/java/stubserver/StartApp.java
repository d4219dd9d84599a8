// Start command: starts the server replacement, then opens the launcher screen under Robolectric
// (StartScreen) and prints its visible texts. Exits 0 when the screen opened, 1 otherwise.
package stubserver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class StartApp {
    public static void main(String[] args) {
        FlowerServer.startForApp();
        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
    }
}
