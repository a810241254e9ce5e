/*
 * Robolectric tests of the main screen against a fresh GifServer whose base URL reaches the app
 * through the gifmoz.server system property. Each test builds the activity with start(), which
 * idles the main looper so the trending load is done, then drives searches, featured-term taps,
 * menu items and the network state, and checks the grid through grid(), which compares the
 * adapter's items with URLs built from catalogue names.
 */
package com.galrira.gifmoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gifserver.GifServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityGifMozTest {

    GifServer server;

    @Before
    public void startServer() throws Exception {
        server = new GifServer();
        System.setProperty("gifmoz.server", server.url());
        // Running AsyncTask work inline on the calling thread makes each fetch finish at once, so
        // idle() only has to run the results posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so a later test does not point the app at this test's stopped server;
        // anEmptyTrendingAnswerShowsTheServerIssue also overwrites it.
        System.clearProperty("gifmoz.server");
    }

    static void setNetwork(boolean up) {
        // Turns the shadow ConnectivityManager's default-network flag on or off; the no-network
        // tests expect the activities to read this as having or lacking a connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(up);
    }

    static void idle() {
        // Advances the paused main looper's clock by two seconds, running posted tasks and delayed
        // ones such as the snackbar's show and dismiss steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    MainActivityGifMoz start() {
        MainActivityGifMoz activity = Robolectric.buildActivity(MainActivityGifMoz.class).setup().get();
        idle();
        return activity;
    }

    void grid(MainActivityGifMoz activity, String... names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            // The server lists names sorted, so callers must give the expected names in
            // alphabetical order.
            urls.add(server.url() + "gifs/" + name + ".gif");
        }
        ListAdapter adapter = activity.gridView.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add((String) adapter.getItem(i));
        }
        assertEquals(View.VISIBLE, activity.gridView.getVisibility());
        assertEquals(urls, shown);
    }

    @Test
    public void withoutNetworkTheSnackbarOffersOk() {
        setNetwork(false);
        MainActivityGifMoz activity = start();

        assertEquals(View.VISIBLE, activity.netStatus.getVisibility());
        assertEquals(View.GONE, activity.gridView.getVisibility());
        assertEquals("No Internet Connection", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // Pressing OK dismisses the snackbar, which after idling is gone from the view tree.
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void searchAndFeaturedTapWithoutNetworkShowTheSnackbar() {
        MainActivityGifMoz activity = start();
        setNetwork(false);
        activity.searchTheQuery("cat");
        idle();
        assertEquals(View.VISIBLE, activity.netStatus.getVisibility());
        assertEquals(View.GONE, activity.gridView.getVisibility());
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
        // Hidden by hand so the next check shows the featured tap made it visible again, not the
        // earlier search.
        activity.netStatus.setVisibility(View.GONE);
        activity.textViewFeatured1.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.netStatus.getVisibility());
        assertEquals("No Internet Connection", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void trendingAtStartShowsFeaturedTermsAndGrid() {
        MainActivityGifMoz activity = Robolectric.buildActivity(MainActivityGifMoz.class).setup().get();
        // The progress dialog is already showing when setup returns, before idling lets the
        // trending load finish.
        assertSame(activity.progressDialog, ShadowDialog.getLatestDialog());
        idle();

        assertFalse(activity.progressDialog.isShowing());
        // The server's featured terms: birthday and happy each tag three GIFs, more than dance or
        // party with two, and the tie is broken by name, so birthday comes first.
        assertEquals("birthday", activity.textViewFeatured1.getText().toString());
        assertEquals("happy", activity.textViewFeatured2.getText().toString());
        assertEquals(View.VISIBLE, activity.textViewFeatured2.getVisibility());
        // Trending sends an empty search, which matches every GIF.
        grid(activity, "birthday-cake", "cat-dance", "happy-birthday", "happy-birthday-party", "happy-dance", "party-time");
    }

    @Test
    public void typedSearchReplacesTheGridAndAnEmptyOneDoesNothing() {
        MainActivityGifMoz activity = start();
        // The server splits a search on hyphens, so this grid appears only if the app sends the
        // two words hyphen-joined.
        activity.searchView.setQuery("happy birthday", true);
        idle();
        grid(activity, "happy-birthday", "happy-birthday-party");

        ListAdapter adapter = activity.gridView.getAdapter();
        activity.searchTheQuery("");
        idle();
        // The grid keeps the very adapter it had, so no fetch result was applied for the empty
        // query.
        assertSame(adapter, activity.gridView.getAdapter());
    }

    @Test
    public void tappingAFeaturedTermSearchesItsLetters() {
        MainActivityGifMoz activity = start();
        activity.textViewFeatured1.performClick();
        idle();
        // Tapping birthday gives every GIF tagged birthday.
        grid(activity, "birthday-cake", "happy-birthday", "happy-birthday-party");

        // The test expects the app to keep only the letters of the term, so this behaves as the
        // search happy birthday.
        activity.textViewFeatured2.setText("#Happy  Birthday!!");
        activity.textViewFeatured2.performClick();
        idle();
        grid(activity, "happy-birthday", "happy-birthday-party");
    }

    @Test
    public void oneUrlFillsTheGridAndNoneShowsTheServerIssue() {
        MainActivityGifMoz activity = start();
        activity.searchTheQuery("cat");
        idle();
        grid(activity, "cat-dance");

        // No GIF is tagged dog, so the server answers 200 with an empty body.
        activity.searchTheQuery("dog");
        idle();
        assertEquals(View.GONE, activity.gridView.getVisibility());
        assertEquals(View.VISIBLE, activity.netStatus.getVisibility());
        assertTrue(activity.netStatus.getText().toString().contains("Server Issue"));
    }

    @Test
    public void anEmptyTrendingAnswerShowsTheServerIssue() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends no body, so trending gets an empty answer.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Set before start() so the activity's first trending load goes to the empty server.
        System.setProperty("gifmoz.server", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        MainActivityGifMoz activity = start();
        empty.stop(0);

        assertEquals(View.GONE, activity.textViewFeatured1.getVisibility());
        assertEquals(View.GONE, activity.gridView.getVisibility());
        assertTrue(activity.netStatus.getText().toString().contains("Server Issue"));
    }

    @Test
    public void aFailedFetchKeepsTheGrid() {
        MainActivityGifMoz activity = start();
        // With the server stopped the search fails, and the trending grid must stay as it was.
        server.stop();
        activity.searchTheQuery("cat");
        idle();
        grid(activity, "birthday-cake", "cat-dance", "happy-birthday", "happy-birthday-party", "happy-dance", "party-time");
    }

    @Test
    public void tappingACellOpensItFullScreen() {
        MainActivityGifMoz activity = start();
        activity.gridView.performItemClick(null, 2, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BigImageGifActivity.class.getName(), intent.getComponent().getClassName());
        // The launch passes the tapped index, the Festivals title and the grid's whole URL list.
        assertEquals(2, intent.getIntExtra("position", -1));
        assertEquals("Festivals", intent.getStringExtra("TITLE_NAME"));
        assertEquals(activity.urls, intent.getStringArrayListExtra("urls"));
    }

    @Test
    public void menuOpensFavoritesAndLinks() {
        ShadowActivity activity = shadowOf(start());
        activity.clickMenuItem(R.id.favorite);
        assertEquals(FavoriteGIFActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        activity.clickMenuItem(R.id.visitWeb);
        assertEquals("https://animations.example/", activity.getNextStartedActivity().getDataString());
        activity.clickMenuItem(R.id.rateApp);
        assertEquals("market://details?id=com.galrira.gifmoz", activity.getNextStartedActivity().getDataString());
        activity.clickMenuItem(R.id.shareApp);
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi, try this fantastic app"));
        activity.clickMenuItem(R.id.policy);
        assertEquals("https://animations.example/policy", activity.getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheScreen() {
        MainActivityGifMoz activity = start();
        activity.onBackPressed();
        // Back on the main screen finishes it.
        assertTrue(activity.isFinishing());
    }
}
