/*
 * Shows a swipeable row of images with a one-line title strip over the bottom edge. The
 * constructor stacks a full-size ViewPager and a translucent TextView inside the FrameLayout.
 * setImageResources then installs a new adapter that builds one ImageView per URL as pages are
 * needed, loads each through ImageLoaderUtils and passes taps to the listener with the page
 * position. It also adds a page listener that copies the matching title into the strip. Titles are
 * read by the same index as URLs, so the titles list needs at least as many entries as there are
 * URLs.
 */
package com.dallalix.springs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallalix.springs.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 轮播图
 */
public class ImageCycleView extends FrameLayout {

    private ViewPager viewPager;
    private TextView tvTitle;

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The ViewPager is added first so that the title, added after it, draws on top of the
        // images.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tvTitle = new TextView(context);
        tvTitle.setTextColor(0xFFFFFFFF);
        // An alpha of 0x66 over black gives a see-through dark band, so the white text stays
        // readable on any image.
        tvTitle.setBackgroundColor(0x66000000);
        tvTitle.setPadding(20, 10, 20, 10);
        tvTitle.setSingleLine(true);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setImageResources(final ArrayList<String> imageUrls, final ArrayList<String> titles, final ImageCycleViewListener listener) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count comes from the URL list alone; the titles list does not affect
                // it.
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is identified by its ImageView itself, the same object that
                // instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // position is captured when the page is created, so a tap reports the index of the
                // page this view was built for.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImageClick(position, v);
                        }
                    }
                });
                ImageLoaderUtils.getInstance().loadImage(getContext(), imageUrls.get(position), 0, 0, imageView);
                // The page must be attached to the container to appear; destroyItem later removes
                // this same view.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Old listeners are cleared first so that a listener from an earlier call does not also
        // fire and set a title from the old list.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvTitle.setText(titles.get(position));
            }
        });
        // The page listener only reacts to later page changes, so the first page's title is set
        // here; an empty title list leaves the strip blank.
        tvTitle.setText(titles.isEmpty() ? "" : titles.get(0));
    }

    /**
     * Tap callback, where position is the zero-based index into the URL list.
     */
    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }
}
