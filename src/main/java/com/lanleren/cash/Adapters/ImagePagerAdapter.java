package com.lanleren.cash.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.cash.Activity.BannerDetailsActivity;
import com.lanleren.cash.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The dashboard's banners: one image page per map (image URL under "logo"). A tap opens
 * BannerDetailsActivity with every entry of the map as an extra of the same key.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;

    public ImagePagerAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        // A copy: the dashboard clears and refills its list before it sets a new adapter.
        this.list = new ArrayList<>(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView, the same one instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so the click listener below reads this page's own map.
        final HashMap<String, String> map = list.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or empty "logo" shows the logo drawable set in MyApplication's options.
        MyApplication.getInstance().getLoader().displayImage(map.get("logo"), imageView, MyApplication.getInstance().getOptions());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BannerDetailsActivity.class);
                // Every key goes across as a string extra, "logo" included.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                context.startActivity(intent);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView added in instantiateItem for this page.
        container.removeView((View) object);
    }
}
