/*
 * Draws the connecting lines of a pattern-lock gesture over a list of numbered GesturePoint cells
 * and turns the path into a digit string. Touches hit-test the points, mark them selected, record
 * segment pairs in lineList and append point numbers to passWordSb. Lines are painted into an
 * offscreen bitmap, which onDraw copies to the screen. On release the string is either compared
 * with the stored password in verify mode or handed to the callback as new input. The caller then
 * calls clearDrawlineState, whose delayed clearStateRunnable resets the path and string and
 * re-enables touch input.
 */
package com.dallalix.springs.ui.view.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.dallalix.springs.R;
import com.dallalix.springs.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手势密码连线的自定义View
 */
public class GestureDrawline extends View {
    //保存用户绘制的线条list
    private List<Pair<GesturePoint, GesturePoint>> lineList;

    /**
     * When true, ACTION_UP compares the drawn string with passWord; when false, it reports the
     * string through onGestureCodeInput.
     */
    private boolean isVerify;
    private String passWord;
    /**
     * Holds the digits of the points in selection order, e.g. "1478". It keeps growing across
     * touches until clearStateRunnable replaces it.
     */
    private StringBuilder passWordSb;
    //当前点击的点
    private GesturePoint currentPoint;
    //自动检查的点
    //若8点与2点之间有点5
    //则自动增加5点的选中事件
    //给定map<String,GesturePoint> key1,3  key1,7 key2,8  key4,6 等等情形
    private Map<String, GesturePoint> autoCheckPointMap;
    //所有的圆点
    private List<GesturePoint> list;
    //画笔
    private Paint paint;
    //上下文对象
    private Context mContext;
    /**
     * Offscreen drawing target. All lines go here through canvas, and onDraw only copies it to the
     * screen.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private GestureCallBack callBack;
    /**
     * Number of completed gestures passed to onTouchUp; only setDrawLineVerifyState resets it.
     */
    private int count = 0;
    /**
     * False while an error path is displayed, so touches are ignored until the delayed reset runs.
     */
    private boolean isDrawEnable = true;

    public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify,
                           String passWord, GestureCallBack callBack) {
        super(context);
        this.mContext = context;
        //获取屏幕参数
        int[] screen = DensityUtil.getScreenDispaly(context);
        //新建画笔
        paint = new Paint(Paint.DITHER_FLAG);
        //绘图使用的临时bitmap 一个正方形的bitmap。边长为屏幕宽度减去114DP
        bitmap = Bitmap.createBitmap(screen[0] - DensityUtil.dp2px(context, 114), screen[0] - DensityUtil .dp2px(context, 114), Bitmap.Config.ARGB_8888);

        // The bitmap is square, with a side of screen[0] minus 114 dp. For example, if dp2px gives
        // 342 and screen[0] is 1080, the bitmap is 738 × 738, and lines past its edges are
        // clipped.
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        //线条宽度
        paint.setStrokeWidth(8.0f);
        //颜色
        paint.setColor(context.getResources().getColor(R.color.color_ff6b6182));
        //抗锯齿
        paint.setAntiAlias(true);

        this.list = list;
        //保存连接线条
        lineList = new ArrayList<Pair<GesturePoint, GesturePoint>>();
        // Must run after this.list is assigned, because the map's values are looked up in it. A
        // number missing from the list stores null, which disables that auto-fill.
        initAutoCheckPointMap();

        this.callBack = callBack;
        this.isVerify = isVerify;
        passWordSb = new StringBuilder();
        this.passWord = passWord;
    }

    /**
     * Erases the bitmap and repaints only committed segments, so the line that followed the finger
     * on the previous move disappears.
     */
    private void clearScreenAndDrawList(List<Pair<GesturePoint, GesturePoint>> lineList) {
        //清屏
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //重新重画路径
        for (Pair<GesturePoint, GesturePoint> line : lineList) {
            canvas.drawLine(line.first.getCenterX(), line.first.getCenterY(), line
                    .second.getCenterX(), line.second.getCenterY(), paint);
        }
    }

    /**
     * Single-point variant: clears all lines and marks only that point with state 2.
     * clearDrawlineState uses it when just one digit was entered.
     */
    private void drawErrorPathTip(GesturePoint gesturePoint){
        //清屏
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        gesturePoint.setPointState(2);
        invalidate();
    }

    private void drawErrorPathTip(List<Pair<GesturePoint, GesturePoint>> lineList) {

        //清屏
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Switches the paint to the error color. onTouchEvent restores the normal color on the
        // next accepted touch.
        paint.setColor(mContext.getResources().getColor(R.color.color_ffd61e1e));
        //重新重画路径
        for (Pair<GesturePoint, GesturePoint> line : lineList) {

            line.first.setPointState(2);
            line.second.setPointState(2);

            canvas.drawLine(line.first.getCenterX(), line.first.getCenterY(), line
                    .second.getCenterX(), line.second.getCenterY(), paint);
        }
        invalidate();
    }

    /**
     * 获取2个点之间的点 若有的话
     */
    private GesturePoint getBetweenCheckPoint(GesturePoint a, GesturePoint b) {
        int aNum = a.getNum();
        int bNum = b.getNum();
        String key;
        //过滤一下顺序问题
        if (aNum < bNum) {
            key = aNum + "," + bNum;
        } else {
            key = bNum + "," + aNum;
        }
        return autoCheckPointMap.get(key);
    }

    private GesturePoint getGesturePointByNum(int num) {
        // Linear search that returns null when no point carries the number.
        for (GesturePoint point : list) {
            if (point.getNum() == num) {
                return point;
            }
        }
        return null;
    }

    /**
     * 根据x,y坐标 获取对应的GesturePoint 若没有则返回null
     */
    private GesturePoint getPointAt(int x, int y) {
        for (GesturePoint p : list) {
            int left = p.getLeftX();
            int right = p.getRightX();
            // Bounds are half-open, so a coordinate on an edge shared by two cells matches only
            // one of them.
            if (x >= left && x < right) {
                int top = p.getTopY();
                int bottom = p.getBottomY();
                if (y >= top && y < bottom) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * 初始化检查点的map set
     */
    private void initAutoCheckPointMap() {
        autoCheckPointMap = new HashMap<String, GesturePoint>();

        // Keys put the lower number first to match getBetweenCheckPoint. Each pair spans one
        // middle point, e.g. both "1,9" and "3,7" map to 5.
        autoCheckPointMap.put("1,3", getGesturePointByNum(2));
        autoCheckPointMap.put("1,7", getGesturePointByNum(4));
        autoCheckPointMap.put("1,9", getGesturePointByNum(5));

        autoCheckPointMap.put("2,8", getGesturePointByNum(5));

        autoCheckPointMap.put("3,7", getGesturePointByNum(5));
        autoCheckPointMap.put("3,9", getGesturePointByNum(6));

        autoCheckPointMap.put("4,6", getGesturePointByNum(5));

        autoCheckPointMap.put("7,9", getGesturePointByNum(8));
    }

    /**
     * Resets the drawing and the point states but leaves lineList and passWordSb untouched; only
     * clearStateRunnable empties those.
     */
    public void clearCanvas() {
        clearScreenAndDrawList(new ArrayList<>());
        for (GesturePoint point : list) {
            point.setPointState(0);
        }
    }

    /**
     * 清空状态
     *
     * @param drawlineMillis 画线显示的时间
     */
    public void clearDrawlineState(long drawlineMillis) {

        // Only delays above 500 ms show the red error path and block input. With shorter delays,
        // input stays enabled until the silent reset.
        if (drawlineMillis > 500L) {
            isDrawEnable = false;
            // 显示状态绘制的解锁手势，如果解锁错误
            if (passWordSb.length() == 1) {
                drawErrorPathTip(currentPoint);
            } else {
                drawErrorPathTip(lineList);
            }
        }

        //延迟drawlineMillis毫秒之后清空
        new Handler().postDelayed(new clearStateRunnable(), drawlineMillis);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Copies the offscreen bitmap at the origin, unscaled.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public void setDrawLineVerifyState (boolean isVerify, String passWord) {
        this.isVerify = isVerify;
        this.passWord = passWord;

        //重新设置才清0
        count = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while disabled means the view does not consume the gesture, so it
        // receives no further events of it.
        if (!isDrawEnable) {
            return false;
        }

        // Restores the normal color in case an error path left the paint red.
        paint.setColor(mContext.getResources().getColor(R.color.color_ff6b6182));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside every point still calls onTouchDown. The first point can then be
                // picked up during ACTION_MOVE.
                currentPoint = getPointAt((int) event.getX(), (int) event.getY());
                if (currentPoint != null) {
                    currentPoint.setPointState(1);
                    passWordSb.append(currentPoint.getNum());
                }
                callBack.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move repaints the committed segments, then adds either a new segment or a
                // temporary line to the finger.
                clearScreenAndDrawList(lineList);
                GesturePoint touchPoint = getPointAt((int) event.getX(), (int) event.getY());
                if (currentPoint == null && touchPoint == null) {
                    return true;
                }
                //刚开始
                if (currentPoint == null) {
                    currentPoint = touchPoint;
                    currentPoint.setPointState(1);
                    passWordSb.append(currentPoint.getNum());
                }
                //优化后的路径
                //如果经过了point，则修改Point状态为选中
                //并且记录路径
                if (touchPoint != null && !currentPoint.equals(touchPoint) &&
                        (1 != touchPoint.getPointState())) {
                    //1.先把线条画出来
                    canvas.drawLine(currentPoint.getCenterX(), currentPoint.getCenterY(),
                            touchPoint.getCenterX(), touchPoint.getCenterY(), paint);
                    //2.将经过的点设置为选中(状态1)
                    touchPoint.setPointState(1);
                    //修改状态
                    // 是否有需要自动给(如第1点和第7点之间的第4点)
                    GesturePoint betweenPoint = getBetweenCheckPoint(currentPoint, touchPoint);
                    // Example: with current point 1, touch point 7 and point 4 unselected,
                    // segments 1–4 and 4–7 are added and "47" is appended. If 4 was already
                    // selected, only 1–7 and "7" are added, so no digit is recorded twice.
                    if (betweenPoint != null && (1 != betweenPoint.getPointState())) {
                        Pair<GesturePoint, GesturePoint> linePoint1 = new Pair<GesturePoint, GesturePoint>(currentPoint, betweenPoint);
                        lineList.add(linePoint1);
                        passWordSb.append(betweenPoint.getNum());
                        // 将第4点与第7点也进行连线处理
                        Pair<GesturePoint, GesturePoint> linePoint2 = new Pair<GesturePoint, GesturePoint>(betweenPoint, touchPoint);
                        lineList.add(linePoint2);
                        passWordSb.append(touchPoint.getNum());
                        betweenPoint.setPointState(1);
                    } else {
                        Pair<GesturePoint, GesturePoint> linePoint = new Pair<GesturePoint, GesturePoint>(currentPoint, touchPoint);
                        lineList.add(linePoint);
                        passWordSb.append(touchPoint.getNum());
                    }
                    // The next segment starts from the point just reached.
                    currentPoint = touchPoint;
                } else {
                    //画到手指当前位置的直线
                    canvas.drawLine(currentPoint.getCenterX(), currentPoint.getCenterY(),
                            event.getX(), event.getY(), paint);
                }
                break;
            case MotionEvent.ACTION_UP:
                // An empty string means no point was hit, so no callback fires and count stays
                // unchanged.
                if (!TextUtils.isEmpty(passWordSb.toString())) {
                        //画完后画最后一根线条
                        clearScreenAndDrawList(lineList);

                        count = count + 1;
                        callBack.onTouchUp(count);

                        if (isVerify) {
                            // passWord must be non-null in verify mode, since equals is called on
                            // it.
                            if (passWord.equals(passWordSb.toString())) {
                                callBack.checkedSuccess();
                            } else {
                                callBack.checkedFail();
                            }
                        } else {
                            callBack.onGestureCodeInput(passWordSb.toString());
                        }
                        invalidate();
                }
                return true;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * 清空手势数据并重绘
     */
    public final class clearStateRunnable implements Runnable {

        @Override
        public void run() {
            // 清空手势设置
            passWordSb = new StringBuilder();
            // 清空连线集合数据
            lineList.clear();
            // 清空画布
            clearScreenAndDrawList(lineList);
            // Point states return to 0 after the lines are erased, and invalidate shows the blank
            // grid. Re-enabling drawing last keeps touches blocked until the reset is complete.
            for (GesturePoint point : list) {
                point.setPointState(0);
            }
            invalidate();

            isDrawEnable = true;
        }
    }

    /**
     * Each press calls onTouchDown. On release with at least one point, onTouchUp gets the count,
     * followed by either checkedSuccess or checkedFail, or by onGestureCodeInput.
     */
    public interface GestureCallBack {
        public void onTouchDown();

        public void onTouchUp(int count);

        public void checkedSuccess();

        public void checkedFail();

        public void onGestureCodeInput(String passWord);
    }
}
