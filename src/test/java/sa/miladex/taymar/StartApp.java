/*
 * A smoke run rather than an assertion test. It builds LauncherActivity under Robolectric and
 * waits until the launcher asks for the next activity. It then builds MainActivity from that same
 * intent and waits until its progress_bar is no longer visible. Finally it walks the decor view,
 * printing the visible texts, and renders it to a PNG with native graphics. Each wait goes through
 * TestServer.waitFor, which idles the paused main looper so that server answers posted to it get
 * delivered.
 */
package sa.miladex.taymar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import sa.miladex.taymar.controller.activity.LauncherActivity;
import sa.miladex.taymar.controller.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does, against the stand-in server that is already running (see the
 * README), prints the texts of the main screen and draws it to target/main-screen.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // peek leaves the intent queued, so the next line can take it.
        TestServer.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // MainActivity is started with exactly the intent the launcher produced, extras included,
        // as a device would do.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestServer.waitFor(() -> main.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);

        printTexts(main.getWindow().getDecorView());
        draw(main, "target/main-screen.png");
    }

    private static void printTexts(View view) {
        // An invisible view's whole subtree is skipped, so hidden children are not printed either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    private static void draw(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The picture takes the size the decor view was laid out at during setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws; the quality 100 is ignored
        // for lossless PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + file);
    }
}
