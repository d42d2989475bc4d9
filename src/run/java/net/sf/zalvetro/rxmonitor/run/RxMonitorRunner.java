/*
 * Starts the app under Robolectric from a scenario file, lets a number of simulated seconds pass,
 * then renders every page of the app's ViewPager to a PNG under target/run. run builds the Host,
 * keeps the window's decor view, and finds the pager with findPager. For each page it turns to it,
 * idles the main looper and draws the whole decor into a fresh bitmap. Each page is drawn at the
 * same size as the window.
 */
package net.sf.zalvetro.rxmonitor.run;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, where Robolectric is the Android host: runs the scenario given by
 * -Dscenario for -Dseconds seconds, then writes a PNG of each page to target/run and prints the
 * paths. Not a test (Surefire's default run skips it by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class RxMonitorRunner {

    @Test
    public void run() throws IOException {
        Host host = new Host(System.getProperty("scenario", "src/run/scenario.txt"));
        // The decor view, not the pager, is drawn, so each PNG holds the whole screen for that
        // page.
        View decor = host.start().getWindow().getDecorView();
        host.advance(Integer.getInteger("seconds", 60));
        ViewPager pager = findPager(decor);
        File dir = new File("target/run");
        dir.mkdirs();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // Running queued main-looper work after the page switch lets the draw show the page
            // just selected.
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The index comes before the adapter's title, so file names sort in page order, e.g.
            // page0-<title>.png.
            File file = new File(dir, "page" + i + "-" + pager.getAdapter().getPageTitle(i) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("RxMonitor page: " + file.getAbsolutePath());
        }
    }

    /**
     * Depth-first search in child order: the first ViewPager met is returned, and null when the
     * tree holds none.
     */
    static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) return pager;
            }
        }
        return null;
    }
}
