/*
 * Lists transaction records in a RecyclerView, one row per record, with a trimmed date, an amount
 * after a currency label, and a remark. It loads no images, so it holds only the context used for
 * inflation and the caller's list.
 */
package com.lanleren.cash.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleren.cash.Models.TransactionsModel;
import com.lanleren.cash.R;
import com.lanleren.cash.helper.CustomTextView;

import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {
    private final Context context;
    private final List<TransactionsModel.Data> list;

    public TransactionsAdapter(Context mContext, List<TransactionsModel.Data> list) {
        this.context = mContext;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_transaction_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TransactionsModel.Data data = list.get(position);
        // Keeps the first ten characters of the date, so any trailing time part is dropped; a
        // shorter date string makes substring throw.
        String date = "Date : " + data.getDate().substring(0, 10);
        holder.tv_date.setText(date);
        // The amount is concatenated exactly as getAmt returns it, with no number formatting, so
        // an amount of 250 shows as "Amt Rs. 250".
        String amount = "Amt Rs. " + data.getAmt();
        holder.tv_amount.setText(amount);
        holder.tv_remarks.setText(data.getRemark());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected CustomTextView tv_date;
        protected CustomTextView tv_amount;
        protected CustomTextView tv_remarks;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_remarks = itemView.findViewById(R.id.tv_remarks);
        }
    }
}
