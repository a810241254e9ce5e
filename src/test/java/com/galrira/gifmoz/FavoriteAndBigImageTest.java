/*
 * Robolectric tests of the full-screen pager and the favorites screen, run against a fresh
 * GifServer per test with three of its GIF URLs. The pager tests build the launch intent by hand,
 * and the favorites tests check both screens through the one preference string that liked() reads,
 * the same key BigImageGifActivity writes.
 */
package com.galrira.gifmoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import gifserver.GifServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAndBigImageTest {

    GifServer server;
    ArrayList<String> urls;

    @Before
    public void startServer() throws Exception {
        server = new GifServer();
        urls = new ArrayList<>(Arrays.asList(server.url() + "gifs/cat-dance.gif", server.url() + "gifs/happy-dance.gif", server.url() + "gifs/party-time.gif"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String liked() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFRENCE_DP", Context.MODE_PRIVATE).getString("LIKED_IMAGES", "");
    }

    BigImageGifActivity open(Intent intent) {
        BigImageGifActivity activity = Robolectric.buildActivity(BigImageGifActivity.class, intent).setup().get();
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards lets work the pages posted finish before the test looks.
        MainActivityGifMozTest.idle();
        return activity;
    }

    Intent intent(int position) {
        return new Intent(RuntimeEnvironment.getApplication(), BigImageGifActivity.class)
                .putExtra("position", position).putExtra("TITLE_NAME", "Festivals").putStringArrayListExtra("urls", urls);
    }

    @Test
    public void fullScreenOpensAtThePositionAndSwipes() {
        BigImageGifActivity activity = open(intent(1));
        assertEquals("Festivals", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The test expects the adapter to tag each page's image with its index.
        assertTrue(activity.viewPager.findViewWithTag("image_1") instanceof TouchImageView);

        long t = SystemClock.uptimeMillis();
        float y = activity.viewPager.getHeight() / 2f;
        // A 300 px leftward drag: down at x 400, five moves of 60 px every 10 ms down to 100, then
        // up at 100 after 60 ms, enough for the pager to settle on the next page, 2.
        activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int i = 1; i <= 5; i++) {
            activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 400 - 60 * i, y, 0));
        }
        activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
        MainActivityGifMozTest.idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void pinchingZoomsTheGif() {
        View image = open(intent(0)).viewPager.findViewWithTag("image_0");
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The second finger's down event carries its pointer index, 1, in the action's index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Both fingers start at x 500 and move apart 200 px each step, so the span is 400 at
            // the second finger's down, then 800 and 1200 on the two moves, each step a factor
            // above 1.
            at[0].x = 500 - 200 * i;
            at[1].x = 500 + 200 * i;
            // Pointer count is 1 for the first down, when only one finger touches, and 2
            // afterwards.
            image.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], i == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(image.getScaleX() > 1.2f);
    }

    @Test
    public void likeTogglesTheGifOnScreen() {
        BigImageGifActivity activity = open(intent(0));
        assertEquals("Like", activity.buttonLike.getText().toString());
        activity.buttonLike.performClick();
        assertEquals("Unlike", activity.buttonLike.getText().toString());
        activity.viewPager.setCurrentItem(2);
        assertEquals("Like", activity.buttonLike.getText().toString());
        activity.buttonLike.performClick();
        // URLs are stored in the order they were liked, joined by '$'.
        assertEquals(urls.get(0) + "$" + urls.get(2), liked());

        activity.viewPager.setCurrentItem(0);
        activity.buttonLike.performClick();
        assertEquals("Like", activity.buttonLike.getText().toString());
        // Unliking the first URL leaves just the other one, with no leftover '$'.
        assertEquals(urls.get(2), liked());
    }

    @Test
    public void favoritesListTheLikedGifsAndReloadOnResume() {
        ActivityController<FavoriteGIFActivity> controller = Robolectric.buildActivity(FavoriteGIFActivity.class).setup();
        FavoriteGIFActivity favorites = controller.get();
        assertEquals(View.GONE, favorites.gridView.getVisibility());
        assertTrue(favorites.netStatus.getText().toString().startsWith("No GIFs in Favorite"));

        BigImageGifActivity big = open(intent(0));
        big.buttonLike.performClick();
        big.viewPager.setCurrentItem(1);
        big.buttonLike.performClick();
        // Pausing and resuming the favorites screen is what the test expects to make it reread the
        // preference.
        controller.pause().resume();
        assertEquals(urls.subList(0, 2), favorites.favoriteUrls);
        assertEquals(2, favorites.gridView.getAdapter().getCount());

        // Tapping the second favorite should launch the pager on the favorites list, at position
        // 1, titled Liked.
        favorites.gridView.performItemClick(null, 1, 0);
        Intent tap = shadowOf(favorites).getNextStartedActivity();
        assertEquals("Liked", tap.getStringExtra("TITLE_NAME"));
        // A device hands the new activity a copy of the list, not favoriteUrls itself.
        big = open(tap.putStringArrayListExtra("urls", new ArrayList<>(tap.getStringArrayListExtra("urls"))));
        assertEquals(1, big.viewPager.getCurrentItem());
        // Unliking that GIF from the second pager must leave only the first in favorites after the
        // next resume.
        big.buttonLike.performClick();
        controller.pause().resume();
        assertEquals(urls.subList(0, 1), favorites.favoriteUrls);
    }

    @Test
    public void favoritesWithoutNetworkShowTheSnackbar() {
        MainActivityGifMozTest.setNetwork(false);
        FavoriteGIFActivity favorites = Robolectric.buildActivity(FavoriteGIFActivity.class).setup().get();
        MainActivityGifMozTest.idle();
        assertEquals("No Internet Connection", ((TextView) favorites.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(View.VISIBLE, favorites.netStatus.getVisibility());
    }
}
