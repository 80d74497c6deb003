/*
 * Binds a list of search history entries into RecyclerView rows, each showing a title and a delete
 * control. onCreateViewHolder inflates a row and onBindViewHolder fills it from the model at that
 * position. A tap on the row or on its delete area is forwarded to the single listener set through
 * setOnItemOnClickListener. The adapter holds the caller's own list reference, and refreshAdapter
 * swaps that reference and redraws every row.
 */
package com.dallalix.springs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dallalix.springs.R;
import com.dallalix.springs.model.HomeSearchHistoryItemModel;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchHistoryAdapter extends RecyclerView.Adapter<HomeSearchHistoryAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The empty list is replaced by the caller's list in the constructor, so getItemCount and
     * binding read whatever list the caller passed.
     */
    private List<HomeSearchHistoryItemModel> mList = new ArrayList<>();
    private HomeSearchHistoryAdapter.OnItemClickListener mOnItemClickListener;

    public HomeSearchHistoryAdapter(Context context, List<HomeSearchHistoryItemModel> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Finds the title view and the delete container once per inflated row, so binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView tvItemTitle;
        public LinearLayout llItemDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvItemTitle = itemView.findViewById(R.id.tv_item_title);
            llItemDelete = itemView.findViewById(R.id.ll_item_delete);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(HomeSearchHistoryAdapter.ViewHolder holder, int position) {
        final int index = position;
        final HomeSearchHistoryItemModel model = mList.get(index);
        // A null entry is skipped, so a recycled row keeps the text and click handlers from its
        // previous binding.
        if (model != null) {
            holder.tvItemTitle.setText(model.title);
            holder.llItemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, not when the row is bound, so a
                    // listener set after binding still gets clicks; with none set, taps do
                    // nothing.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemDelete(index, model);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(index, model);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public HomeSearchHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_search_history, parent, false);
        return new HomeSearchHistoryAdapter.ViewHolder(view);
    }

    /**
     * Replaces the held list reference rather than copying into it, then notifyDataSetChanged
     * rebinds every visible row from the new list.
     */
    public void refreshAdapter(List<HomeSearchHistoryItemModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    // 点击事件
    public interface OnItemClickListener {
        /**
         * Receives the position and model captured at bind time; onItemDelete fires from the
         * delete area and onItemClick from the rest of the row.
         */
        void onItemClick(int position, HomeSearchHistoryItemModel model);

        void onItemDelete(int position, HomeSearchHistoryItemModel model);
    }

    public void setOnItemOnClickListener(HomeSearchHistoryAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
