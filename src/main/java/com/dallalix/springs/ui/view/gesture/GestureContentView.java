/*
 * Lays out the nine dots of a gesture-password grid and pairs them with a GestureDrawline that
 * draws the lines between them. The constructor works out a square side from the screen width,
 * creates nine ImageViews and records each one's bounds as a GesturePoint, then passes that same
 * list to the line view. setParentView must then be called to add both views to a parent at that
 * size. The other public methods only forward to the line view.
 */
package com.dallalix.springs.ui.view.gesture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallalix.springs.R;
import com.dallalix.springs.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码容器：九个圆点 + 连线
 */
public class GestureContentView extends ViewGroup {
    // 边长与 GestureDrawline 的画布一致：屏幕宽度减去114dp
    private int width;
    private int blockWidth;
    private List<GesturePoint> list = new ArrayList<>();
    private GestureDrawline gestureDrawline;

    public GestureContentView(Context context, GestureDrawline.GestureCallBack callBack) {
        super(context);
        // For example, a 1080px-wide screen at density 3 gives 1080 - 342 = 738px, so each block
        // is 246px.
        width = DensityUtil.getScreenDispaly(context)[0] - DensityUtil.dp2px(context, 114);
        blockWidth = width / 3;
        for (int i = 0; i < 9; i++) {
            ImageView image = new ImageView(context);
            image.setBackgroundResource(R.drawable.gesture_node_normal);
            addView(image);
            int row = i / 3;
            int col = i % 3;
            // Each dot takes two thirds of its block and is inset by one sixth; with 246px blocks,
            // column 1 starts at 246 + 41 = 287 and ends at 287 + 164 = 451.
            int leftX = col * blockWidth + blockWidth / 6;
            int topY = row * blockWidth + blockWidth / 6;
            // Dots are numbered 1 to 9 row by row, from the top left.
            list.add(new GesturePoint(leftX, leftX + blockWidth * 2 / 3, topY, topY + blockWidth * 2 / 3, image, i + 1));
        }
        gestureDrawline = new GestureDrawline(context, list, false, "", callBack);
    }

    public void setParentView(ViewGroup parent) {
        LayoutParams layoutParams = new LayoutParams(width, width);
        setLayoutParams(layoutParams);
        gestureDrawline.setLayoutParams(layoutParams);
        // The line view is added before this container, so the dots, added later, are drawn over
        // the lines.
        parent.addView(gestureDrawline);
        parent.addView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured to exactly the dot size, which matches the bounds that onLayout
        // gives it.
        int spec = MeasureSpec.makeMeasureSpec(blockWidth * 2 / 3, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i is the i-th image added in the constructor, so list index i holds its
            // bounds.
            GesturePoint p = list.get(i);
            getChildAt(i).layout(p.getLeftX(), p.getTopY(), p.getRightX(), p.getBottomY());
        }
    }

    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }

    public void setVerifyState(boolean isVerify, String pwd) {
        gestureDrawline.setDrawLineVerifyState(isVerify, pwd);
    }

    public void clearCanvas() {
        gestureDrawline.clearCanvas();
    }
}
