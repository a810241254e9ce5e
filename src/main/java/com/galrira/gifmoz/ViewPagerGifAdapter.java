/*
 * Pager adapter that gives each page one GIF from a URL list, inflating pager_image and loading
 * the GIF into its TouchImageView with Glide. The page's root view is both the view added to the
 * container and the key returned to the pager, which destroyItem removes again.
 */
package com.galrira.gifmoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ViewPagerGifAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> list;
    private LayoutInflater inflater;

    public ViewPagerGifAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object objectIn) {
        // The key object is the page's root view.
        return view == objectIn;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        //----- Fetching the layout file -----
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pager_image, container, false);

        TouchImageView imageView = view.findViewById(R.id.imgSelected);

        Glide.with(context)
                .load(list.get(position))
                .asGif()
                .placeholder(R.drawable.placeholderbig)
                .error(R.drawable.failedtoloadbig)
                .into(imageView);

        // The tags carry the position, so page 3 gets "image_3" on the image and "capture_3" on
        // the root.
        imageView.setTag("image_" + position);
        view.setTag("capture_" + position);
        // The page was inflated without attaching, so it must be added here before it is returned.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem returned as the key.
        container.removeView((View) object);
    }

}
