/*
 * Stand-in for the game engine's host (stubs/): starts the app under Robolectric and plays the
 * engine's scripts from a commands file (first argument) or standard input. See EngineSession.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class EngineHost {
    public static void main(String[] args) {
        System.setProperty("host.commands", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(EngineSession.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
