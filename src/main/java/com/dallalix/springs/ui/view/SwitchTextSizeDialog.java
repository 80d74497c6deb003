/*
 * A popup that lets the user pick one of three text sizes: "small", "standard" or "large". The
 * caller sets the current size with setTextSize before the content view is built, so the matching
 * row is highlighted. Tapping a row posts the chosen size to the multiDeviceSwitchSetting
 * endpoint. Only when the reply reports success does the popup notify the OnCheckCallbackListener
 * and dismiss itself.
 */
package com.dallalix.springs.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BasePopupWindow;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.model.MultiDeviceSwitchSettingModel;
import com.dallalix.springs.model.SwitchTextSizeParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;

public class SwitchTextSizeDialog extends BasePopupWindow implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout rlSmallSize;
	private TextView tvSmallSize;
	private ImageView ivSmallCheckMark;
	private RelativeLayout rlStandardSize;
	private TextView tvStandardSize;
	private ImageView ivStandardCheckMark;
	private RelativeLayout rlLargeSize;
	private TextView tvLargeSize;
	private ImageView ivLargeCheckMark;

	/**
	 * Current size key chosen by the caller. createContentView switches on it, so it must be set
	 * through setTextSize first, because a switch on a null String throws NullPointerException.
	 * Any value other than the three keys leaves every row in its layout default.
	 */
	private String textSizeType;

	private OnCheckCallbackListener callbackListener;

	public SwitchTextSizeDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Sends the selection to the server without changing the rows locally. The listener receives
	 * textSize only after a successful reply.
	 */
	private void multiDeviceSwitchSetting(final String textSize) {
		// 调multiDeviceSwitchSetting接口
		SwitchTextSizeParams params = new SwitchTextSizeParams();
		params.fontSize = textSize;

		// The TypeToken carries the model type so NetworkUtils can parse the reply into
		// MultiDeviceSwitchSettingModel, which onSuccess then casts back.
		Type type = new TypeToken<MultiDeviceSwitchSettingModel>() {}.getType();
		NetworkUtils.getInstance().postRequest(EnumRequestURL.multiDeviceSwitchSetting.getUrl(), params, type, new NetworkCallback() {
			@Override
			public void onSuccess(Object obj) {
				MultiDeviceSwitchSettingModel multiDeviceSwitchSettingModel = null;
				MultiDeviceSwitchSettingModel.MultiDeviceSwitchSettingData multiDeviceSwitchSettingData = null;
				if (obj != null) {
					multiDeviceSwitchSettingModel = (MultiDeviceSwitchSettingModel)obj;
					multiDeviceSwitchSettingData = multiDeviceSwitchSettingModel.getData();
					// Both a non-null data wrapper and its boolean data flag are required. Any
					// other reply leaves the dialog open and the listener uncalled.
					if (multiDeviceSwitchSettingData != null && multiDeviceSwitchSettingData.data) {
						if (callbackListener != null) {
							callbackListener.onCheckCallback(textSize);
						}
						dismiss();
					}
				}
			}

			@Override
			public void onFailure(int code, Exception e) {

			}
		});
	}

	/**
	 * Marks a row as selected with the accent text color and a visible check mark. onUnchecked
	 * reverses both and uses GONE, so the hidden mark takes no space.
	 */
	private void onChecked(TextView tv, ImageView iv) {
		tv.setTextColor(mContext.getResources().getColor(R.color.color_ff6b6182));
		iv.setVisibility(View.VISIBLE);
	}

	private void onUnchecked(TextView tv, ImageView iv) {
		tv.setTextColor(mContext.getResources().getColor(R.color.color_ff000000));
		iv.setVisibility(View.GONE);
	}

	@Override
	public View createContentView() {
		super.createContentView();
		// Inflates into the base class's parentLayout, which is added to rootLayout at the end.
		// rootLayout is the view returned to the popup.
		parentLayout = (LinearLayout) inflater.inflate(R.layout.dialog_switch_text_size, null);
		rlSmallSize = parentLayout.findViewById(R.id.rl_small_size);
		tvSmallSize = parentLayout.findViewById(R.id.tv_small_size);
		ivSmallCheckMark = parentLayout.findViewById(R.id.img_small_check_mark);
		rlStandardSize = parentLayout.findViewById(R.id.rl_standard_size);
		tvStandardSize = parentLayout.findViewById(R.id.tv_standard_size);
		ivStandardCheckMark = parentLayout.findViewById(R.id.img_standard_check_mark);
		rlLargeSize = parentLayout.findViewById(R.id.rl_large_size);
		tvLargeSize = parentLayout.findViewById(R.id.tv_large_size);
		ivLargeCheckMark = parentLayout.findViewById(R.id.img_large_check_mark);

		rlSmallSize.setOnClickListener(this);
		rlStandardSize.setOnClickListener(this);
		rlLargeSize.setOnClickListener(this);

		// Exactly one row ends up highlighted for each known key. Each case sets all three rows,
		// so no earlier state leaks through.
		switch (textSizeType) {
			case "standard":
				onUnchecked(tvSmallSize, ivSmallCheckMark);
				onChecked(tvStandardSize, ivStandardCheckMark);
				onUnchecked(tvLargeSize, ivLargeCheckMark);
				break;

			case "small":
				onChecked(tvSmallSize, ivSmallCheckMark);
				onUnchecked(tvStandardSize, ivStandardCheckMark);
				onUnchecked(tvLargeSize, ivLargeCheckMark);
				break;

			case "large":
				onUnchecked(tvSmallSize, ivSmallCheckMark);
				onUnchecked(tvStandardSize, ivStandardCheckMark);
				onChecked(tvLargeSize, ivLargeCheckMark);
				break;

			default:
				break;
		}

		rootLayout.addView(parentLayout);
		return rootLayout;
	}

	@Override
	public void onClick(View v) {
		// Maps the tapped row id to the size key sent to the server. The three rows are the only
		// views given this listener.
		String textSize = "";
		switch (v.getId()) {
			case R.id.rl_small_size:
				textSize = "small";
				break;

			case R.id.rl_standard_size:
				textSize = "standard";
				break;

			case R.id.rl_large_size:
				textSize = "large";
				break;

			default:
				break;
		}
		multiDeviceSwitchSetting(textSize);
	}

	public void setOnCheckCallbackListener(OnCheckCallbackListener listener) {
		callbackListener = listener;
	}
	/**
	 * Must be called before createContentView builds the rows.
	 */
	public void setTextSize(String textSize) {
		textSizeType = textSize;
	}
	
	/**
	 * Receives the chosen size key only after the server confirms it.
	 */
	public interface OnCheckCallbackListener {
		public void onCheckCallback(String textSize);
	}
}
