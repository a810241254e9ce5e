/*
 * Shows the GIFs the user has liked in a grid, reading their URLs from one private
 * SharedPreferences string split on '$'. onCreate checks connectivity and either loads the list or
 * shows the offline snackbar and message, and onResume reloads the list each time the screen comes
 * to the front. favoriteUrls is the same list object handed to GridViewGifAdapter and to the
 * BigImageGifActivity intent, so it is cleared and refilled in place rather than replaced. Tapping
 * a cell opens the full view at that position with the whole list.
 */
package com.galrira.gifmoz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class FavoriteGIFActivity extends AppCompatActivity {


    GridView gridView;
    SearchView searchView;
    LinearLayout layoutMain;
    TextView netStatus;

    /**
     * Shared by the grid adapter and the click handler, and filled only by getFavoriteImagesURLs.
     */
    ArrayList<String> favoriteUrls;
    /**
     * Static, and set in onCreate from the current display.
     */
    static DisplayMetrics metrics;
    SharedPreferences shfObject;
    SharedPreferences.Editor shfEditorObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gif_moz);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        layoutMain = findViewById(R.id.layoutMain);
        netStatus = findViewById(R.id.netStatus);
        searchView = findViewById(R.id.searchView);
        gridView = findViewById(R.id.gridView);

        //--------------------------------- Shared Preference setup
        shfObject = getSharedPreferences("SHARED_PREFRENCE_DP", Context.MODE_PRIVATE);
        shfEditorObject = shfObject.edit();

        if (favoriteUrls == null) {
            favoriteUrls = new ArrayList<String>();
        }

        // Offline, the list is emptied and the grid hidden, with netStatus and a snackbar shown
        // instead.
        if (isConnected()) {
            getFavoriteImagesURLs();
        } else {
            showSnackBarNoInternet();
            favoriteUrls.clear();
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }


    }

    /**
     * Rebuilds favoriteUrls from the LIKED_IMAGES preference and switches between the grid and the
     * empty message. StringTokenizer drops empty pieces, so "a.gif$$b.gif" gives two URLs, and a
     * value of only "$" gives none and falls through to the empty message.
     */
    void getFavoriteImagesURLs() {
        favoriteUrls.clear();

        String likedImagesStr = shfObject.getString("LIKED_IMAGES", "");
        if (!likedImagesStr.equals("")) {
            StringTokenizer stN = new StringTokenizer(likedImagesStr, "$");
            int n = stN.countTokens();
            int k = 0;
            while (k < n) {
                favoriteUrls.add(stN.nextToken());
                k++;
            }
        }
        // Zero URLs, from a missing key or only empty pieces, hides the grid and reuses netStatus
        // as the empty-list message.
        if (favoriteUrls.size() < 1) {
            netStatus.setText("No GIFs in Favorite.\n When you like a GIF, it will appear here.");
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

        } else {
            netStatus.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // A new adapter is set on every reload so the grid redraws from the refilled list.
            gridView.setAdapter(new GridViewGifAdapter(this, R.layout.layout_gridview, favoriteUrls));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getApplicationContext(), BigImageGifActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("TITLE_NAME", "Liked");
                    // The intent carries the full list plus the tapped index, so the full view can
                    // page through all liked GIFs starting at the tapped one.
                    intent.putStringArrayListExtra("urls", favoriteUrls);
                    startActivity(intent);
                }
            });
        }


    }


    /**
     * Runs after onCreate and again whenever the activity returns to the front, so the list is
     * read from preferences whatever the connectivity, and a change to LIKED_IMAGES made on
     * another screen shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getFavoriteImagesURLs();
    }


    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state, and false when the service or its list is null or none is connected.
     */
    public Boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++)
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
            }
        }
        return false;
    }


    //----------------- To Show that no Internet is present---------------------------------------------------------------------

    void showSnackBarNoInternet() {

        // LENGTH_INDEFINITE keeps the bar up until OK is tapped.
        final Snackbar snack = Snackbar.make(layoutMain, "No Internet Connection", Snackbar.LENGTH_INDEFINITE);

        snack.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.design_default_color_secondary));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snack.dismiss();
            }
        });
        snack.show();
    }
//----------------- To Show that no Internet is present Ended ---------------------------------------------
}
