/*
 * Shows NotificationModel entries as RecyclerView rows with a date, the notification text and an
 * optional image fetched by URL. The given list is kept by reference, and the loader and display
 * options are shared from the application instance. Unlike the message history rows, the date here
 * is shown as stored, without trimming.
 */
package com.lanleren.cash.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.cash.Models.NotificationModel;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryAdapter.ViewHolder> {
    private final Context context;
    private final List<NotificationModel> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public NotificationHistoryAdapter(Context mContext, List<NotificationModel> list) {
        this.context = mContext;
        this.list = list;
        this.imageLoader = MyApplication.getInstance().getLoader();
        this.options = MyApplication.getInstance().getOptions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_notification_history, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationModel data = list.get(position);
        // The stored date is appended whole; a null date would show as the text "null" after the
        // prefix.
        String date = "DATE - " + data.getNot_date();
        holder.tv_date.setText(date);
        holder.tv_message.setText(data.getNot_text());
        // A null or empty URL hides the image view. Otherwise the view is made visible again,
        // because the row may be a recycled one that an earlier item hid, and the loader then
        // fills it.
        if (data.getNot_url() != null && data.getNot_url().length() != 0) {
            holder.iv_image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(data.getNot_url(), holder.iv_image, options);
        } else {
            holder.iv_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when no list was given.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView tv_date;
        protected CustomTextView tv_message;
        protected ImageView iv_image;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_message = itemView.findViewById(R.id.tv_message);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }
}
