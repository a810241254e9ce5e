/*
 * Backs a GridView with a list of GIF URLs and loads each cell's animation through Glide. Each
 * cell gets a fixed height derived from the screen width in MainActivityGifMoz's static metrics.
 * The adapter keeps the caller's list object, so later changes to it appear once the grid
 * refreshes.
 */
package com.galrira.gifmoz;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GridViewGifAdapter extends BaseAdapter {

    private Context context;
    private int layoutId;
    ImageView imageView;
    private int cellWidth;
    private float textSize;
    private ArrayList<String> urls;
    private LinearLayout linearLayout;

    public GridViewGifAdapter(Context context, int layoutId, ArrayList<String> urls) {
        this.context = context;
        this.layoutId = layoutId;
        this.urls = urls;
        // Example: a 1080-pixel wide screen gives 1080 / 2.1 = 514.28, cast to 514 pixels of cell
        // height.
        this.cellWidth = (int) (getScreenWidth(context) / 2.1);
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    /**
     * Every item reports id 0, and the click handlers use the position instead.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell is reused when given, and a new one is inflated only otherwise.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, parent, false);
        }

        // The field must point at this cell's image view before loadImageWithoutCaption runs,
        // since that method loads into the field.
        imageView = convertView.findViewById(R.id.imageViewGrid);
        linearLayout = convertView.findViewById(R.id.linearLayout);

        try {
            loadImageWithoutCaption(position);
            // Cells match the column width and take cellWidth as their height, so every cell has
            // the same height whatever the GIF size.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellWidth));
        } catch (Exception ex) {

        }


        return convertView;
    }


    /**
     * The loading drawable shows both while the GIF loads and when it fails.
     */
    private void loadImageWithoutCaption(int position) {
        Glide.with(context)
                .load(urls.get(position))
                .asGif()
                .placeholder(R.drawable.loading_gif)
                .error(R.drawable.loading_gif)
                .into(imageView);
    }

    /**
     * Reads the metrics of MainActivityGifMoz even when another activity builds the adapter, and
     * returns 1500 while those metrics are still null.
     */
    private int getScreenWidth(Context context) {
        if (MainActivityGifMoz.metrics != null) {
            return MainActivityGifMoz.metrics.widthPixels;
        } else {
            return 1500;
        }
    }

}
