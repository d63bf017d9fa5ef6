/*
 * Checks how the launcher always ends on MainActivity. With no stored guest it registers one on a
 * fresh server and moves on once that answer arrives. With a stored guest token it waits three
 * seconds and keeps the token. A refused request or a successful one without a token still leads
 * to MainActivity. The three-second test advances the main looper by hand instead of polling.
 */
package sa.miladex.taymar.controller.activity;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import sa.miladex.taymar.TestServer;
import sa.miladex.taymar.model.RegisterResponse;
import sa.miladex.taymar.model.User;
import sa.miladex.taymar.model.settings.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        // Every test starts from an empty server, so no guest or user from an earlier test is
        // found.
        TestServer.startAfresh();
    }

    @Test
    public void firstStartRegistersAGuestThenOpensMain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // The registration answer arrives asynchronously, so the test polls until a start is
        // queued; peek leaves the intent in place for the get below.
        TestServer.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        assertTrue(AppPreference.getInstance().guestExists());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storedGuestOpensMainAfterThreeSeconds() {
        AppPreference.getInstance().saveGuest("stored-guest-token");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // 2900 ms leaves the delay 100 ms short, so nothing may be started yet. The next 100 ms
        // reaches exactly 3000 ms, and the start must then be queued.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals("stored-guest-token", AppPreference.getInstance().getGuestAccessToken());
    }

    @Test
    public void aRefusedGuestOrAGuestWithoutATokenStillOpensMain() {
        AppPreference.getInstance().saveGuest("stored-guest-token");
        LauncherActivity refused = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Calls the error callback directly, without any request, and the message must reach the
        // toast unchanged.
        refused.onError("refused");
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        LauncherActivity noToken = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A "Success" response whose User carries no access token.
        RegisterResponse response = new RegisterResponse();
        response.setStatus("Success");
        response.setData(new User());
        noToken.onSuccess(response);
        assertEquals(MainActivity.class.getName(),
                shadowOf(noToken).getNextStartedActivity().getComponent().getClassName());
    }
}
