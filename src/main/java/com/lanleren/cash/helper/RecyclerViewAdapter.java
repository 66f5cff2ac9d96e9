/*
 * Binds a list of ShopDetails to RecyclerView rows inflated from a layout resource the caller
 * chooses, and loads each item's image through Universal Image Loader. onBindViewHolder stores the
 * bound position as the tag of the title view. The click listener, set once in each ViewHolder,
 * reads that tag back to find the item and starts ShoppingDetailsActivity with its fields.
 */
package com.lanleren.cash.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleren.cash.Activity.ShoppingDetailsActivity;
import com.lanleren.cash.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private Context mContext;
    private List<ShopDetails> itemsList;
    /**
     * Row layout id. It must contain txt_title, txt_liner, itemImage and a CustomTextView
     * txt_status, or the holder's casts or the setText calls fail.
     */
    int resource;
    DisplayImageOptions options;


    public RecyclerViewAdapter(Context context, List<ShopDetails> itemsList, int resource) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.resource = resource;


        // Same image options as ChallengeAdapter: the logo as placeholder for an empty URL or a
        // failure, disk cache, RGB_565 and a 300 ms fade.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri( R.drawable.logo )
                .showImageOnFail( R.drawable.logo )
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the row's layout parameters
        // and leaves adding the view to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ShopDetails singleItem = itemsList.get(position);

        ImageLoader.getInstance().displayImage(singleItem.getImgUrl(), holder.itemImage,options);
        holder.txt_title.setText(singleItem.getTitle());
        // The tag is refreshed on every bind, so a click on a recycled holder resolves to the item
        // it currently shows.
        holder.txt_title.setTag(position);
        holder.txt_liner.setText(singleItem.getLiner());
        holder.txt_status.setText(Html.fromHtml("<i>" + "Shop Now"+ "</i>"));
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 rows instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView txt_title,txt_liner;
        protected ImageView itemImage;
        protected CustomTextView txt_status;

        public ViewHolder(View view) {
            super(view);

            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_liner = (TextView) view.findViewById(R.id.txt_liner);
            itemImage = (ImageView) view.findViewById(R.id.itemImage);
            txt_status = (CustomTextView) view.findViewById(R.id.txt_status);

            // One listener per holder, created with the view. It depends on the tag set in
            // onBindViewHolder, which the cast in onClick unboxes as an Integer.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos=(int)txt_title.getTag();
                    final ShopDetails shopDetails = itemsList.get(pos);
                    Intent iShop = new Intent(mContext, ShoppingDetailsActivity.class);
                    // Extras use mixed key casing ("Url", "Liner", "Pkgname"), and the receiving
                    // activity must read them under exactly these keys.
                    iShop.putExtra("id",shopDetails.getIds());
                    iShop.putExtra("logo",shopDetails.getImgUrl());
                    iShop.putExtra("title",shopDetails.getTitle());
                    iShop.putExtra("Url",shopDetails.getReferUrl());
                    iShop.putExtra("Liner", shopDetails.getLiner());
                    iShop.putExtra("Pkgname", shopDetails.getPackageName());
                    mContext.startActivity(iShop);
                }
            });
        }
    }
}
