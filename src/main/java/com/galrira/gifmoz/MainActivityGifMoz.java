/*
 * Home screen that fetches a comma-separated list of GIF URLs from the server and shows them in a
 * grid. On launch it requests the trending list, and a submitted search or a tap on a featured
 * term rewrites URLString and starts a new LongOperation. That task downloads the body in the
 * background, then on the UI thread splits it, fills the two featured terms when the trending URL
 * was used, and calls setAdapter or shows a server message. Each request first checks isConnected
 * and shows a progress dialog that onPostExecute dismisses, and offline it shows netStatus and a
 * snackbar instead.
 */
package com.galrira.gifmoz;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class MainActivityGifMoz extends AppCompatActivity {


    GridView gridView;
    SearchView searchView;
    /**
     * Static so GridViewGifAdapter can read the screen width without a reference to this activity,
     * and set in onCreate.
     */
    static DisplayMetrics metrics;
    /**
     * Base of every server URL. The system property gifmoz.server replaces it, such as for the
     * stand-in server in stubs/.
     */
    String server = System.getProperty("gifmoz.server", "https://animations.example/server/");
    /**
     * The URL the next LongOperation fetches; onPostExecute also compares it with the trending URL
     * to decide whether the first two tokens are featured terms.
     */
    String URLString = server + "get-trending-gifs-mob.php";
    /**
     * Replaced with a new list after each successful fetch, and passed to the grid adapter and to
     * BigImageGifActivity.
     */
    ArrayList<String> urls;
    ProgressDialog progressDialog;
    OkHttpClient client;
    LinearLayout layoutMain, layoutMainFragments;
    TextView netStatus, textViewFeatured1, textViewFeatured2;
    /**
     * Filled by doInBackground and read by onPostExecute, where a non-null errorMessage marks a
     * failed run.
     */
    String contentStringAllTags, errorMessage;
    ViewGroup myContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gif_moz);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        layoutMain = findViewById(R.id.layoutMain);
        netStatus = findViewById(R.id.netStatus);
        textViewFeatured1 = findViewById(R.id.textViewFeatured1);
        textViewFeatured2 = findViewById(R.id.textViewFeatured2);
        searchView = findViewById(R.id.searchView);
        gridView = findViewById(R.id.gridView);

        // Not cancelable, so the user waits until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting to the server...");
        progressDialog.setCancelable(false);
        client = new OkHttpClient();

        if (isConnected()) {
            progressDialog.show();
            // doInBackground does not read this argument and fetches URLString instead.
            new LongOperation().execute("dscdsd");
        } else {
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            showSnackBarNoInternet();
        }

        // Only a submit starts a request, and typing alone does nothing; returning false leaves
        // the SearchView's default submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchTheQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Builds a search URL from the query and starts a fetch. Spaces become hyphens before
     * encoding, so " happy birthday " trims to "happy birthday", becomes "happy-birthday" and is
     * sent as search=happy-birthday. Only an exactly empty string is ignored, so a query of spaces
     * passes this check and is sent as an empty search term.
     */
    void searchTheQuery(String query) {

        if (query.equals("")) {
            return;
        }

        URLString = server + "search-and-get-gifs-mob.php?search=" + Uri.encode(query.trim().replace(" ", "-"));
        if (isConnected()) {
            progressDialog.show();
            new LongOperation().execute("dscdsd");
        } else {
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            showSnackBarNoInternet();
        }

    }


    /**
     * Click handler for the featured-term text views. Each run of non-letter characters becomes
     * one space, then the ends are trimmed and spaces become hyphens, so "#Happy Diwali!" gives
     * "Happy-Diwali". The term goes into the URL without Uri.encode and holds only letters and
     * hyphens.
     */
    public void handleTextViewClick(View view) {
        TextView tv = findViewById(view.getId());
        String searchTerm = tv.getText().toString().replaceAll("\\P{L}+", " ").trim();
        searchTerm = searchTerm.replace(" ", "-");
        Log.i("GIF_APP", " Search term : " + searchTerm);

        URLString = server + "search-and-get-gifs-mob.php?search=" + searchTerm;
        if (isConnected()) {
            progressDialog.show();
            new LongOperation().execute("dscdsd");
        } else {
            netStatus.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            showSnackBarNoInternet();
        }
    }


    /**
     * Shows the grid for the current urls, with a new adapter each time because urls is a new list
     * after every fetch.
     */
    void setAdapter() {
        netStatus.setVisibility(View.GONE);

        gridView.setVisibility(View.VISIBLE);
        gridView.setAdapter(new GridViewGifAdapter(this, R.layout.layout_gridview, urls));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), BigImageGifActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("TITLE_NAME", "Festivals");
                // The full view gets the whole list and the tapped index.
                intent.putStringArrayListExtra("urls", urls);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorite:
                startActivity(new Intent(getApplicationContext(), FavoriteGIFActivity.class));
                return true;

            case R.id.visitWeb:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://animations.example/"));
                startActivity(intent);
                return true;


            case R.id.rateApp:
                String appPackageName = getPackageName();
                try {
                    // Tries the store app first, and when no app handles market: links,
                    // ActivityNotFoundException leads to the web listing instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.shareApp:
                Intent sendIntent = new Intent();
                String msg = "Hi, try this fantastic app ";
                String url1 = " https://play.google.com/store/apps/details?id=" + getPackageName();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg + url1);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the app that sends the text.
                startActivity(Intent.createChooser(sendIntent, "Share This App"));
                return true;

            case R.id.policy:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://animations.example/policy"));
                startActivity(intent);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Runs one fetch: doInBackground reads the whole response on a worker thread and onPostExecute
     * updates the views on the UI thread. Data passes through the outer fields, not through the
     * task's parameters or result.
     */
    class LongOperation extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            // Reset on each run so an earlier failure does not hide this run's result.
            // errorMessage and contentStringAllTags are written here on the background thread and
            // read in onPostExecute.
            errorMessage = null;
            InputStream is = null;
            try {
                URL url = new URL(URLString);
                URLConnection connection = url.openConnection();
                // Connecting and reading each time out after 20 seconds, and a timeout ends in the
                // catch below.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.connect();

                is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line = null;
                StringBuilder sb = new StringBuilder();

                // readLine drops line breaks, so lines are joined with nothing between:
                // "a.gif,\nb.gif" still splits into two URLs, but "a.gif\nb.gif" becomes one
                // token.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                contentStringAllTags = sb.toString();

            } catch (Exception e) {
                // Any failure, including a malformed URL or an error raised by getInputStream,
                // lands here and its message is kept for onPostExecute to log.
                errorMessage = e.getMessage();
            } finally {
                // Closed here too when reading fails.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed whether or not the fetch succeeded.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (errorMessage != null) {
                Log.i("GIF_APP3", "Post Execute : Some Error Occurred in Fetching Tags" + errorMessage);
            } else {
                urls = new ArrayList<String>();
                // Example: the trending body "diwali,holi,u1.gif,u2.gif" gives the featured terms
                // diwali and holi and the URLs u1.gif and u2.gif, while the same body from a
                // search URL gives four URLs. Empty pieces are skipped, so ",,a.gif" yields one
                // token.
                StringTokenizer st = new StringTokenizer(contentStringAllTags, ",");

                // The trending response starts with two featured search terms before the GIF URLs.
                // With fewer than two tokens, as in an empty answer, no terms are shown.
                if (URLString.equals(server + "get-trending-gifs-mob.php") && st.countTokens() >= 2) {
                    String trending1 = st.nextToken();
                    String trending2 = st.nextToken();
                    textViewFeatured1.setText(trending1);
                    textViewFeatured2.setText(trending2);

                    textViewFeatured1.setVisibility(View.VISIBLE);
                    textViewFeatured2.setVisibility(View.VISIBLE);

                    Log.i("GIF_APP", "Trending GIFs" + trending1 + trending2);
                }


                // The remaining tokens become the URLs, in response order.
                while (st.hasMoreTokens()) {
                    urls.add(st.nextToken());
                }
                // No URL at all is shown as a server issue.
                if (urls.size() > 0) {
                    setAdapter();
                } else {
                    netStatus.setText("GIFs could not be loaded because of Server Issue.\nPlease try later.");
                    netStatus.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }

        }
    }


    /**
     * True once any network that ConnectivityManager lists is CONNECTED, and false when the
     * service or its list is null.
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

        // Stays until OK is tapped, and the action only dismisses it.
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
