/*
 * Runs the real launch path end to end. It points the app's requests at a locally started Backend
 * through the system property that AppController rewrites against. It finds the launcher activity
 * through the package manager rather than naming it, and waits for either loaded event cards or an
 * error snackbar. NATIVE graphics mode makes drawing the window produce real pixels for the saved
 * PNG.
 */
package com.belvodor.chitika;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belvodor.chitika.appconstants.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * Starts the app the way the launcher does, against the backend stand-in, prints what the main
 * screen shows and saves a screenshot to target/main-screen.png. Not a test: run it with
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Backend backend = new Backend().start();
        // Set before the activity is built, so its first requests already go to the local server;
        // AppController reads this property on every request.
        System.setProperty(AppController.SERVER_SETTING, backend.url());
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so whichever activity is declared as the
        // launcher is the one started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Ends on either outcome: event cards in the list, or a snackbar text when loading failed.
        Idle.until(() -> (list.getAdapter() != null && list.getChildCount() > 0) || activity.findViewById(R.id.snackbar_text) != null);
        Idle.settle(300);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Event: " + ((TextView) list.getChildAt(i).findViewById(R.id.txtEventTitle)).getText());
        }
        TextView shown = (TextView) activity.findViewById(R.id.snackbar_text);
        if (shown != null) {
            System.out.println("Message: " + shown.getText());
        }

        View root = activity.getWindow().getDecorView();
        // Sized to the decor view after setup, so drawing the view into it captures the screen as
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist, or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Reached only when nothing above threw.
        backend.stop();
    }
}
