/*
 * Builds the main activity against a fresh GifServer, then alternates 50 ms sleeps with
 * main-looper idles while the progress dialog shows, at most 100 rounds or about five seconds,
 * before printing the featured terms, each grid URL and the status text when shown.
 */
package com.galrira.gifmoz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gifserver.GifServer;

/**
 * The start, not a test (mvn test runs no class of this name): launches MainActivityGifMoz under
 * Robolectric against the GIF server stand-in, waits for the trending load and prints the screen.
 * See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGifMoz {

    @Test
    public void start() throws Exception {
        GifServer server = new GifServer();
        System.setProperty("gifmoz.server", server.url());
        MainActivityGifMoz activity = Robolectric.buildActivity(MainActivityGifMoz.class).setup().get();
        for (int i = 0; i < 100 && activity.progressDialog.isShowing(); i++) {
            // AsyncTask is not made synchronous here as in MainActivityGifMozTest, so the sleep
            // gives the fetch time before each idle delivers its result.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Featured: " + activity.textViewFeatured1.getText() + " | " + activity.textViewFeatured2.getText());
        ListAdapter grid = activity.gridView.getAdapter();
        // The null check lets a run whose load never set an adapter print only the other lines.
        for (int i = 0; grid != null && i < grid.getCount(); i++) {
            System.out.println("GIF " + i + ": " + grid.getItem(i));
        }
        if (activity.netStatus.isShown()) {
            System.out.println(activity.netStatus.getText());
        }
        server.stop();
    }
}
