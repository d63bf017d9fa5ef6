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

import sa.miladex.taymar.controller.network.ApiInterface;
import sa.miladex.taymar.model.Advertisement;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.offer.AddOfferResponse;
import standin.StandInServer;

import static org.junit.Assert.assertNull;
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

    /**
     * The server back at its seed, for a new test. Answers to calls that an earlier test left
     * running were awaited and dropped before the test started (LateAnswers).
     */
    public static StandInServer startAfresh() {
        StandInServer server = start();
        server.reset();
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

    /** Registers a user on the server (the app does not save it) and returns it with its token. */
    public static User newUser(String userName, String mobile, String password) {
        User user = new User();
        user.setUserName(userName);
        user.setMobile(mobile);
        user.setPassword(password);
        user.setFullName(userName);
        Answer<RegisterResponse> answer = new Answer<>();
        ApiInterface.getInstance().register(user, answer);
        return answer.success().getData();
    }

    /** Adds a published offer of the user's in district 101 (Riyadh) and returns its id. */
    public static long addOffer(User user, long unitTypeId, long price) {
        Advertisement ad = new Advertisement();
        ad.setUnitTypeID(unitTypeId);
        ad.setPrice(price);
        ad.setDistrictID(101);
        ad.setFullAddress("الرياض, العليا");
        ad.setLat("24.69");
        ad.setLng("46.68");
        ad.setMobile1(user.getMobile());
        Answer<AddOfferResponse> answer = new Answer<>();
        ApiInterface.getInstance().addOffer(user.getAccessToken(), ad, answer);
        return answer.success().getData().getAdID();
    }

    /**
     * Collects the one answer of a call: get() runs the main looper until it came and gives the
     * response, or null on an error, whose message is kept in error.
     */
    public static class Answer<T> implements ApiInterface.NetworkCallback<T>, Callable<Boolean> {
        public T result;
        public String error;
        private boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(String message) {
            error = message;
            done = true;
        }

        @Override
        public void onFailure(Throwable t) {
            throw new AssertionError(t);
        }

        @Override
        public Boolean call() {
            return done;
        }

        public T get() {
            waitFor(this);
            return result;
        }

        /** get(), failing the test on an error. */
        public T success() {
            get();
            assertNull(error, error);
            return result;
        }
    }
}
