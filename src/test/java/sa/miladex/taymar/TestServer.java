package sa.miladex.taymar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;

/**
 * Starts the stand-in server once per JVM on the port of the app's server_url (so in a Robolectric
 * test). Robolectric may load
 * this class in several sandboxes of one JVM, so the lock and the running server are kept in the
 * system properties, and a sandbox that finds another one's server stops it and starts its own.
 */
public class TestServer {

    private static final String LOCK = "taymar.standin.lock", RUNNING = "taymar.standin.server";
    private static StandInServer server;

    public static synchronized StandInServer start() {
        Properties properties = System.getProperties();
        try {
            if (properties.get(LOCK) == null)
                properties.put(LOCK, FileChannel.open(Paths.get("/tmp/taymar-standin.lock"),
                        StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock());
            Object running = properties.get(RUNNING);
            if (server == null || running != server) {
                if (running != null) running.getClass().getMethod("stop").invoke(running);
                server = StandInServer.start(port());
                properties.put(RUNNING, server);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    private static int port() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
    }

    /** Runs the paused main looper until the condition holds, failing after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for the stand-in server");
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
