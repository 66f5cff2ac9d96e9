/*
 * Renders each Challenge as a row with a title, liner, install-status label and a logo loaded
 * asynchronously through Universal Image Loader. It reads the caller's list directly, without
 * copying it.
 */
package com.lanleren.cash.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleren.cash.R;
import com.lanleren.cash.app.Challenge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ChallengeAdapter extends BaseAdapter {

    Context context;
    List<Challenge> list;
    LayoutInflater inflater=null;
    DisplayImageOptions options;


    public ChallengeAdapter(Context context,List<Challenge> challengeArrayList) {
        this.context=context;
        this.list=challengeArrayList;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Shared options for every logo: the app logo stands in for a missing URL or a failed
        // load, the view is cleared before loading so a stale image is not shown, and images are
        // cached on disk, decoded as RGB_565 and faded in over 300 ms.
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
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored. Each call inflates a fresh row, and the Holder
        // just groups the lookups for it.
        Holder holder=new Holder();
        final Challenge challenge=list.get(i);
        View rowView;
        rowView = inflater.inflate(R.layout.challenge_item, null);
        holder.title=(TextView)rowView.findViewById(R.id.txt_title);
        holder.liner=(TextView)rowView.findViewById(R.id.txt_liner);
        holder.status=(TextView)rowView.findViewById(R.id.txt_status);
        holder.logo=(ImageView)rowView.findViewById(R.id.iv_logo);

        holder.title.setText(challenge.getTitle());
        holder.liner.setText(challenge.getLiner());

        // Status 0 or 1 shows the blue Install Now label; every other value, including the -1
        // WeeklyApp sets for installed apps without a stored row, shows the yellow Installed
        // label.
        if (challenge.getStatus() == 0 || challenge.getStatus() == 1) {
            holder.status.setText(Html.fromHtml("<i>"+"Install Now"+"</i>"));
            holder.status.setBackgroundResource(R.color.button_blue);
            holder.status.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.status.setText(Html.fromHtml("<i>" + "Installed"+ "</i>"));
            holder.status.setBackgroundResource(R.color.button_yellow);
            holder.status.setTextColor(context.getResources().getColor(R.color.font));
        }

        ImageLoader.getInstance().displayImage(challenge.getLogo(), holder.logo, options);
        return rowView;
    }

    class Holder{
        TextView title,liner,status;
        ImageView logo;
    }
}
