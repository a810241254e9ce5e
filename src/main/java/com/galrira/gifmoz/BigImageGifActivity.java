/*
 * Shows the intent's URL list in a swipeable pager opened at the given index and keeps one
 * Like/Unlike button in step with the page on screen. The liked list has no in-memory copy:
 * getLikedUrls re-parses the stored string on every call and each click writes the whole list
 * back, so the label showLiked sets always comes from storage.
 */
package com.galrira.gifmoz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Pages through the GIFs in "urls", opened at "position", under the title "TITLE_NAME". The Like
 * button toggles the URL on screen in "LIKED_IMAGES", '$'-joined, which FavoriteGIFActivity reads.
 */
public class BigImageGifActivity extends AppCompatActivity {

    ViewPager viewPager;
    Button buttonLike;
    ArrayList<String> urls;
    SharedPreferences shfObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image_gif);
        setTitle(getIntent().getStringExtra("TITLE_NAME"));

        urls = getIntent().getStringArrayListExtra("urls");
        shfObject = getSharedPreferences("SHARED_PREFRENCE_DP", Context.MODE_PRIVATE);
        viewPager = findViewById(R.id.viewPager);
        buttonLike = findViewById(R.id.buttonLike);

        viewPager.setAdapter(new ViewPagerGifAdapter(this, urls));
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showLiked();
            }
        });
        buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> liked = getLikedUrls();
                String url = urls.get(viewPager.getCurrentItem());
                // remove returns true only when the URL was already stored, so one call both
                // unlikes and tells the cases apart; a URL not found is appended at the end, so
                // the stored order is the order of liking and no URL is ever stored twice.
                if (!liked.remove(url)) {
                    liked.add(url);
                }
                shfObject.edit().putString("LIKED_IMAGES", TextUtils.join("$", liked)).apply();
                showLiked();
            }
        });
        // The page listener was added after setCurrentItem, so it never ran for the opening page;
        // this call sets the first label.
        showLiked();
    }

    ArrayList<String> getLikedUrls() {
        ArrayList<String> liked = new ArrayList<String>();
        // StringTokenizer drops empty tokens, so a missing or empty value gives an empty list and
        // a stray '$' adds no blank entry.
        StringTokenizer st = new StringTokenizer(shfObject.getString("LIKED_IMAGES", ""), "$");
        while (st.hasMoreTokens()) {
            liked.add(st.nextToken());
        }
        return liked;
    }

    void showLiked() {
        buttonLike.setText(getLikedUrls().contains(urls.get(viewPager.getCurrentItem())) ? "Unlike" : "Like");
    }
}
