package sa.miladex.taymar;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application is set up, answers to calls that the last test left running
 * (such as the map's address) are awaited, so that Robolectric drops them with that test's main
 * looper instead of running them on the new test's start.
 */
public class LateAnswers implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
