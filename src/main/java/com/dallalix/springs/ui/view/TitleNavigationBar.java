/*
 * A reusable title bar built from an inflated layout, with a left icon, a centered title and a
 * right area that shows either an icon or a text. Both constructors inflate the layout into the
 * bar itself and then attach click listeners. This order means the view references exist before
 * any setter runs. Taps on the left and right icons are forwarded to a NavigaionBarListener
 * supplied by the caller.
 */
package com.dallalix.springs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallalix.springs.R;

public class TitleNavigationBar extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "TitleNavigationBar";

	private RelativeLayout rlNavigationBar;
	private ImageView imgLeft;
	private TextView tvTitle;
	private ImageView imgRight;
	private TextView tvRight;
	/**
	 * Optional; while it is null, clicks are only logged and dropped.
	 */
	private NavigaionBarListener listener;
	private LinearLayout llRightlayout;
	private Context context;

	public interface NavigaionBarListener {
		public void onLeftImageClick();
		public void onRightImageClick();
	}

	public TitleNavigationBar(Context context) {
		super(context);
		this.context = context;
		initView();
		configView();
	}

	public TitleNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		configView();
	}

	private void configView() {
		imgRight.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		// The title also routes to onClick, where it falls through to the default branch. tvRight
		// gets no click listener.
		tvTitle.setOnClickListener(this);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout's children directly to the bar, so
		// the findViewById calls below search them.
		inflater.inflate(R.layout.view_title_navigation_bar, this);

		rlNavigationBar = findViewById(R.id.navigation_bar_main_layout);
		imgLeft = findViewById(R.id.navigation_bar_left_img);
		tvTitle = findViewById(R.id.navigation_bar_center_title);
		llRightlayout = findViewById(R.id.ll_navigation_bar_right);
		imgRight = findViewById(R.id.navigation_bar_right_img);
		tvRight = findViewById(R.id.navigation_bar_right_tv);

	}

	@Override
	public void onClick(View view) {
		if (listener == null) {
			Log.d(TAG, "error listener is null");
			return;
		}

		// Only the two icon ids produce callbacks.
		switch (view.getId()) {
		case R.id.navigation_bar_left_img:
			listener.onLeftImageClick();
			break;
		case R.id.navigation_bar_right_img:
			listener.onRightImageClick();
			break;
		default:
			break;
		}
	}

	public void setCenterTitleVisibile(int visibile) {
		tvTitle.setVisibility(visibile);
	}

	/**
	 * Always shows the left icon and sets it as a background, not an image source. An id of 0
	 * keeps whatever background the icon already had.
	 */
	public void setLeftIcon(int iconResId) {
		setLeftIconVisibile(View.VISIBLE);
		if (iconResId != 0) {
			imgLeft.setBackgroundResource(iconResId);
		}
	}

	public void setLeftIconVisibile(int visibile) {
		imgLeft.setVisibility(visibile);
	}

	public void setListener(NavigaionBarListener listener) {
		this.listener = listener;
	}

	public void setNavigationBarBackground(int resId) {
		// Negative ids are ignored. An id of 0 is still passed to setBackgroundResource, which
		// removes the background.
		if (resId < 0) {
			return;
		}
		rlNavigationBar.setBackgroundResource(resId);
	}

	/**
	 * Puts the right area in icon mode by hiding the text. The image is shown only for a non-zero
	 * id; with 0 it keeps its previous visibility.
	 */
	public void setRightIcon(int iconResId) {
		setRightLayoutVisibile(View.VISIBLE);
		tvRight.setVisibility(View.GONE);
		if (iconResId != 0) {
			imgRight.setVisibility(View.VISIBLE);
			imgRight.setBackgroundResource(iconResId);
		}
	}

	public void setRightLayoutVisibile(int visibile) {
		llRightlayout.setVisibility(visibile);
	}

	/**
	 * Text mode, the inverse of setRightIcon: it hides the image and shows the text resolved from
	 * the string resource.
	 */
	public void setRightText(int stringResId) {
		setRightLayoutVisibile(View.VISIBLE);
		imgRight.setVisibility(View.GONE);
		String rightStr = context.getString(stringResId);
		tvRight.setText(rightStr);
		tvRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes a color resource id, not a color value, and resolves it through
	 * getResources().getColor. setTitleColor follows the same rule.
	 */
	public void setRightTextColor(int color) {
		if(tvRight!=null){
			tvRight.setTextColor(getResources().getColor(color));
		}
	}
	/**
	 * Resolves the string resource, then delegates to the String overload.
	 */
	public void setTitle(int titleResId) {
		String titleText = context.getString(titleResId);
		setTitle(titleText);
	}

	public void setTitle(String titleText) {
		tvTitle.setText(titleText);
	}

	public void setTitleColor(int color) {
		if(tvTitle!=null){
			tvTitle.setTextColor(getResources().getColor(color));
		}
	}
}
