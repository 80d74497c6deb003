/*
 * Binds a home tab's list of article entries as a top banner carousel, built from an entry's
 * topList, and ordinary item rows, built from its itemModel. getItemViewType picks the row kind
 * from modelType, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it.
 * Banner taps and item-row taps both open article detail directly, with the tab name as title and
 * the article's articleId. refreshAdapter replaces the list and redraws every row.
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
import com.dallalix.springs.model.ArticleListItemInfo;
import com.dallalix.springs.model.ArticleListItemModel;
import com.dallalix.springs.ui.view.ImageCycleView;
import com.dallalix.springs.utils.AppUtils;
import com.dallalix.springs.utils.DateUtils;
import com.dallalix.springs.utils.ImageLoaderUtils;
import com.dallalix.springs.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HomeArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_TOP = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private Context mContext;
    private String mTabName;
    /**
     * The constructor replaces this empty list with the given one.
     */
    private List<ArticleListItemInfo> mList = new ArrayList<>();

    public HomeArticleListAdapter(Context context, String tabName, List<ArticleListItemInfo> list) {
        this.mContext = context;
        this.mTabName = tabName;
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read with no guard.
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        ArticleListItemInfo model = mList.get(position);
        // A null entry falls to VIEW_TYPE_ITEM. onBindViewHolder then returns early for it.
        if (null != model && model.modelType == ArticleListItemInfo.MODEL_TYPE_TOP_ITEM) {
            return VIEW_TYPE_TOP;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArticleListItemInfo info = mList.get(position);
        if (null == info) {
            return;
        }

        if (holder instanceof TopViewHolder) {
            TopViewHolder topHolder = (TopViewHolder) holder;

            // The URLs and titles are filled in the same order as topList. The carousel's click
            // position i therefore maps back to infos.get(i).
            final ArrayList<String> urls = new ArrayList<>();
            final ArrayList<String> titles = new ArrayList<>();
            final List<ArticleListItemModel> infos = info.topList;
            // When topList is null, the carousel gets no new images for this binding.
            if (infos != null) {
                for (ArticleListItemModel itemModel : infos) {
                    // Banners use appTopUrl joined onto a fixed host prefix.
                    urls.add("https://www.app-files.example" + itemModel.appTopUrl);
                    titles.add(itemModel.title);
                }
                topHolder.imageCycleView.setImageResources(urls, titles, new ImageCycleView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(int position, View imageView) {
                        // isFastDoubleClick drops a tap that follows too closely on an earlier
                        // one, so detail does not open twice.
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }

                        ARouter.getInstance().build("/app/home/articleDetail")
                                .withString("title", mTabName)
                                .withLong("articleId", infos.get(position).articleId)
                                .navigation();
                    }
                });
            }

        } else if (holder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) holder;

            // The field is final so the click listener below can capture it. Each row opens the
            // article it was bound to.
            final ArticleListItemModel itemModel = info.itemModel;
            itemHolder.tvTitle.setText(itemModel.title);
            if (StringUtil.isNotEmpty(itemModel.approvalTime)) {
                // Only the text before the first space is formatted. For example, "A B" passes "A"
                // to getNationalData, and a value with no space is passed whole.
                Pattern pattern = Pattern.compile(" ");
                if (pattern != null) {
                    String[] strs = pattern.split(itemModel.approvalTime);
                    itemHolder.tvDate.setText(DateUtils.getNationalData(strs[0]));
                }
            } else {
                // The date is cleared so a recycled row does not show the previous article's date.
                itemHolder.tvDate.setText("");
            }

            // With an empty appShowUrl the picture is hidden. Otherwise it is loaded from the
            // prefixed URL with a corner radius of 5.
            if (StringUtil.isEmpty(itemModel.appShowUrl)) {
                itemHolder.imgPicture.setVisibility(View.GONE);
            } else {
                itemHolder.imgPicture.setVisibility(View.VISIBLE);
                ImageLoaderUtils.getInstance().loadRoundCornerImage(mContext, "https://www.app-files.example" + itemModel.appShowUrl, 5, itemHolder.imgPicture);
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the banner, the item row has no fast-double-click check before
                    // opening detail.
                    ARouter.getInstance().build("/app/home/articleDetail")
                            .withString("title", mTabName)
                            .withLong("articleId", itemModel.articleId)
                            .navigation();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_TOP:
                return new HomeArticleListAdapter.TopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_top, parent, false));
            case VIEW_TYPE_ITEM:
                return new HomeArticleListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list, parent, false));
            default:
                break;
        }
        // Reached only for a view type other than the two constants, and getItemViewType never
        // returns one.
        return null;
    }

    public void refreshAdapter(List<ArticleListItemInfo> list) {
        // The given list reference is stored, and notifyDataSetChanged rebinds all rows. Passing
        // null here would break getItemCount.
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the picture, title and date views of item_home_list once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ImageView imgPicture;
        public TextView tvTitle;
        public TextView tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            imgPicture = itemView.findViewById(R.id.img_picture);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Holds the carousel from item_home_list_top. It is filled once per binding of a top entry.
     */
    public class TopViewHolder extends RecyclerView.ViewHolder {
        public View topView;

        public ImageCycleView imageCycleView;

        public TopViewHolder(View topView) {
            super(topView);
            this.topView = topView;

            imageCycleView = topView.findViewById(R.id.iv_top);
        }
    }
}
