/*
 * Holds one dot of the gesture grid: its pixel bounds inside the container, a precomputed centre,
 * the number it stands for and the ImageView that shows it. setPointState stores the state and
 * swaps the image's background drawable to match, so the state and the look of the dot change
 * together.
 */
package com.dallalix.springs.ui.view.gesture;

import android.widget.ImageView;

import com.dallalix.springs.R;

/**
 * 手势密码的圆点
 */
public class GesturePoint {
    private int leftX;
    private int rightX;
    private int topY;
    private int bottomY;
    private int centerX;
    private int centerY;
    private ImageView image;
    // 状态：0 正常，1 选中，2 错误
    private int pointState;
    // 代表的数字 1~9
    private int num;

    public GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.image = image;
        this.num = num;
        // The centre uses integer division, so it rounds down when the bounds span an odd number
        // of pixels.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getNum() {
        return num;
    }

    public int getPointState() {
        return pointState;
    }

    public void setPointState(int state) {
        pointState = state;
        // Any value other than 1 or 2 shows the normal drawable, while pointState still keeps the
        // raw value that was passed in.
        switch (state) {
            case 1:
                image.setBackgroundResource(R.drawable.gesture_node_pressed);
                break;
            case 2:
                image.setBackgroundResource(R.drawable.gesture_node_wrong);
                break;
            default:
                image.setBackgroundResource(R.drawable.gesture_node_normal);
                break;
        }
    }
}
