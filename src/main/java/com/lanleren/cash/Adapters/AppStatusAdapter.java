/*
 * Feeds a RecyclerView with one row per app status entry, each row showing a remotely loaded logo,
 * the app name, a trimmed install date and three status icons. The constructor keeps the caller's
 * list by reference and takes the image loader and display options from the application instance,
 * so every bind reuses the same loader. onCreateViewHolder inflates a row and has ViewHolder look
 * up its views once, and onBindViewHolder then fills those cached views for each position.
 */
package com.lanleren.cash.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleren.cash.Models.AppStatusModel;
import com.lanleren.cash.R;
import com.lanleren.cash.app.MyApplication;
import com.lanleren.cash.helper.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppStatusAdapter extends RecyclerView.Adapter<AppStatusAdapter.ViewHolder> {
    private final Context context;
    private final List<AppStatusModel.Message> list;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public AppStatusAdapter(Context mContext, List<AppStatusModel.Message> list) {
        this.context = mContext;
        this.list = list;
        this.imageLoader = MyApplication.getInstance().getLoader();
        this.options = MyApplication.getInstance().getOptions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_item_app_status, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppStatusModel.Message data = list.get(position);
        // The loader fills the recycled ImageView from the logo URL using the shared display
        // options.
        imageLoader.displayImage(data.getLogo_url(), holder.iv_app_icon, options);
        holder.tv_app_name.setText(data.getApp_Name());
        // Only the first ten characters of the install date are shown, so any trailing time part
        // is dropped; a date string shorter than ten characters makes substring throw
        // StringIndexOutOfBoundsException.
        String date = "INSTALLED DATE - " + data.getInstall_Date().substring(0, 10);
        holder.tv_install_date.setText(date);
        // A verified value of "1" in any letter case gives the thumbs-up icon and anything else
        // gives thumbs-down; both branches set an image so a recycled row never keeps its previous
        // item's icon.
        if (data.getIs_Verified().equalsIgnoreCase("1")) {
            holder.iv_is_verified.setImageResource(R.drawable.ic_thumb_up);
        } else {
            holder.iv_is_verified.setImageResource(R.drawable.ic_thumb_down);
        }

        if (data.getIsUninstall().equalsIgnoreCase("1")) {
            holder.iv_is_uninstall.setImageResource(R.drawable.ic_delete_green);
        } else {
            holder.iv_is_uninstall.setImageResource(R.drawable.ic_delete_red);
        }


        // Only an install time of exactly "-1" picks the green close icon; any other value,
        // including an empty string, gives the red one.
        if (data.getInstall_Time().equalsIgnoreCase("-1")) {
            holder.iv_install_time.setImageResource(R.drawable.ic_close_green);
        } else {
            holder.iv_install_time.setImageResource(R.drawable.ic_close_red);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of failing.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iv_app_icon;
        protected CustomTextView tv_app_name;
        protected CustomTextView tv_install_date;
        protected ImageView iv_is_verified;
        protected ImageView iv_is_uninstall;
        protected ImageView iv_install_time;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
            tv_install_date = itemView.findViewById(R.id.txt_app_install_date);
            iv_is_verified = itemView.findViewById(R.id.iv_is_verified);
            iv_is_uninstall = itemView.findViewById(R.id.iv_is_uninstall);
            iv_install_time = itemView.findViewById(R.id.iv_install_time);
        }
    }
}
