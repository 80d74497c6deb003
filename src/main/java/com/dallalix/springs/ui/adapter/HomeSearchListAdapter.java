/*
 * Shows search results in RecyclerView rows with a title, a formatted date and an optional rounded
 * thumbnail, and opens a detail screen through ARouter when a row is tapped. onCreateViewHolder
 * inflates the row layout, onBindViewHolder fills it from the model at that position, and
 * refreshAdapter swaps in a new list and redraws. The route is chosen from the model's type field:
 * 1 opens the article screen, 2 opens the activity screen, and any other value leaves the tap
 * without effect.
 */
package com.dallalix.springs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.model.SearchListItemModel;
import com.dallalix.springs.utils.DateUtils;
import com.dallalix.springs.utils.ImageLoaderUtils;
import com.dallalix.springs.utils.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

public class HomeSearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<SearchListItemModel> mList;

    public HomeSearchListAdapter(Context context, List<SearchListItemModel> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Holds the picture, title and date views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView tvTitle, tvDate;
        public ImageView imgPicture;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            imgPicture = itemView.findViewById(R.id.img_picture);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int index = position;
        final SearchListItemModel itemModel = mList.get(index);
        if (itemModel != null) {
            // The cast is needed because the adapter is typed on the base RecyclerView.ViewHolder;
            // onCreateViewHolder here only returns this ViewHolder type.
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.tvTitle.setText(itemModel.title);
            // 日期
            if (StringUtil.isNotEmpty(itemModel.approvalTime)) {
                Pattern p = Pattern.compile(" ");
                if (p != null) {
                    // Only the text before the first space goes to DateUtils.getNationalData, so a
                    // value holding a date and a time separated by a space shows only the date
                    // part; a value with no space yields a one-element array and is passed whole.
                    String[] strArray = p.split(itemModel.approvalTime);
                    viewHolder.tvDate.setText(DateUtils.getNationalData(strArray[0]));
                }
            } else {
                // Cleared explicitly so a recycled row does not keep the date of the item it
                // showed before.
                viewHolder.tvDate.setText("");
            }
            // 图片
            if (StringUtil.isEmpty(itemModel.showUrl)) {
                // Hiding the image when showUrl is empty keeps a recycled row from showing the
                // previous item's picture.
                viewHolder.imgPicture.setVisibility(View.GONE);
            } else {
                viewHolder.imgPicture.setVisibility(View.VISIBLE);
                // showUrl is treated as a path appended to a fixed host, and 5 is passed to the
                // loader as the corner radius.
                String url = "https://www.app-host.example" + itemModel.showUrl;
                ImageLoaderUtils.getInstance().loadRoundCornerImage(mContext, url, 5, viewHolder.imgPicture);
            }
            // 详情
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both routes send columnName as the detail screen's title and id as either
                    // articleId or activityId, depending on type.
                    if (itemModel.type == 1) {
                        // 文章
                        ARouter.getInstance().build("/app/home/articleDetail")
                                .withString("title", itemModel.columnName)
                                .withLong("articleId", itemModel.id)
                                .navigation();
                    } else if (itemModel.type == 2) {
                        // 活动
                        ARouter.getInstance().build("/app/home/activityDetail")
                                .withString("title", itemModel.columnName)
                                .withLong("activityId", itemModel.id)
                                .navigation();
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list, parent, false);
        return new HomeSearchListAdapter.ViewHolder(view);
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every row.
     */
    public void refreshAdapter(List<SearchListItemModel> list) {
        mList = list;
        notifyDataSetChanged();
    }
}
