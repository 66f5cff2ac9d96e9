/*
 * Binds message history entries to RecyclerView rows, each showing a date line, the message text
 * and an optional picture. The list is kept by reference, and the image loader and options come
 * from the application instance. For each position, onBindViewHolder reads the entry and decides
 * whether that row's picture view is shown and loaded.
 */
package com.lanleren.cash.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.cash.Models.MessageHistoryModel;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageHistoryAdapter extends RecyclerView.Adapter<MessageHistoryAdapter.ViewHolder> {
    private final Context context;
    private final List<MessageHistoryModel.Message> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MessageHistoryAdapter(Context mContext, List<MessageHistoryModel.Message> list) {
        this.context = mContext;
        this.list = list;
        this.imageLoader = MyApplication.getInstance().getLoader();
        this.options = MyApplication.getInstance().getOptions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_message_history, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageHistoryModel.Message data = list.get(position);
        // After the "DATE - " prefix only the first ten characters of the message date are kept; a
        // date shorter than ten characters makes substring throw.
        String date = "DATE - " + data.getMsg_Date().substring(0, 10);
        holder.tv_date.setText(date);
        holder.tv_message.setText(data.getMsg());
        // A null or empty picture URL hides the image view with GONE so it takes no space. The
        // VISIBLE call on the other branch is needed because a recycled row may have been hidden
        // by an earlier item.
        if (data.getPic() != null && data.getPic().length() != 0) {
            holder.iv_image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(data.getPic(), holder.iv_image, options);
        } else {
            holder.iv_image.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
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
