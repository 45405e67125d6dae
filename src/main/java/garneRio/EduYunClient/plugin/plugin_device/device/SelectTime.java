/*
 * Shows a full-screen popup with two looping wheels for choosing an hour from 0 to 23 and a minute
 * from 0 to 59. One shared change listener copies each wheel's position into the hour and min
 * fields. show seeds both wheels and fields, hides the soft keyboard, and opens the popup centred.
 * The confirm button passes the current pair to the listener given to show. Any click on either
 * button then dismisses the popup.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.RoundFrameLayout;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class SelectTime extends PopupWindow implements View.OnClickListener {

	/**
	 * Callback for the confirm button; it receives the hour and minute the wheels showed at that
	 * moment.
	 */
	public interface OnComfirmListener {
		void comfirm(int hour, int min);
	}

	private OnComfirmListener listener;

	private WheelView hours = null;
	private WheelView mins = null;

	/**
	 * These fields mirror the wheel positions. Both adapters start at 0, so an item index equals
	 * its value: index 7 on the hour wheel is hour 7.
	 */
	private int hour;
	private int min;

	public SelectTime(Activity context) {
		super(context);
		View contentView = View.inflate(context, R.layout.view_time_pop, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A colour value of 0 is fully transparent, so the popup itself draws no backdrop behind
		// the layout.
		setBackgroundDrawable(new ColorDrawable(0));
		setContentView(contentView);
		setFocusable(true);

		RoundFrameLayout layoutRound = contentView.findViewById(R.id.layout_round);
		layoutRound.setRoundRadius(ResourcesUtil.getInstance(context).get_dimen_dp(5));

		Resources resources = context.getResources();
		int color = resources.getColor(R.color.common_text_black_color);
		int acColor = resources.getColor(R.color.app_common_color);
		int size = resources.getDimensionPixelOffset(R.dimen.title_textsize);
		int height = resources.getDimensionPixelSize(R.dimen.common_dp_40);

		hours = (WheelView) contentView.findViewById(R.id.timepop_datechose_hours);
		hours.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));
		mins = (WheelView) contentView.findViewById(R.id.timepop_datechose_mins);
		mins.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));

		// Values are padded to two digits and followed by a unit character, for example 5 is shown
		// as "05" plus that character.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d时");
		hourAdapter.setTextColor(color);
		hourAdapter.setTextSize(size);
		hourAdapter.setTextColorCenter(acColor);
		hourAdapter.setHeight(height);
		hours.setViewAdapter(hourAdapter);
		// Cyclic mode makes scrolling past 23 wrap back to 0; the minute wheel wraps from 59 to 0
		// the same way.
		hours.setCyclic(true);

		NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 0, 59, "%02d分");
		minAdapter.setTextColor(color);
		minAdapter.setTextSize(size);
		minAdapter.setTextColorCenter(acColor);
		minAdapter.setHeight(height);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);

		// One listener serves both wheels and tells them apart by object identity against the
		// hours and mins fields.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (hours == wheel) {
					hour = newValue;
				} else if (mins == wheel) {
					min = newValue;
				}
			}
		};

		hours.addChangingListener(listener);
		mins.addChangingListener(listener);


		contentView.findViewById(R.id.timepop_cancel_button).setOnClickListener(this);
		contentView.findViewById(R.id.timepop_comfirm_button).setOnClickListener(this);
	}

	/**
	 * The listener is replaced and the time is reset on every call, even when the popup is already
	 * showing; only the showing step is skipped then.
	 */
	public void show(BaseTitleActivity activity, OnComfirmListener listener, int hour, int min) {
		this.listener = listener;
		initTime(hour, min);
		if (!this.isShowing()) {
			// peekDecorView returns null while the window has no decor yet, and both that view and
			// its token are checked before asking the input service to hide the keyboard.
			View view = activity.getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// The title bar only supplies a window token here; Gravity.CENTER with zero offsets
			// and the MATCH_PARENT size make the popup cover the window.
			showAtLocation(activity.getTitleBar(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * The fields are set directly so that confirm reports these values without relying on a wheel
	 * change event. Callers should pass hour 0 to 23 and min 0 to 59 so the values match item
	 * indexes.
	 */
	private void initTime(int hour, int min) {
		this.hour = hour;
		this.min = min;
		hours.setCurrentItem(hour);
		mins.setCurrentItem(min);
	}


	/**
	 * Both the cancel and the confirm button end here; only confirm, and only with a listener set,
	 * reports the time before the popup is dismissed.
	 */
	@Override
	public void onClick(View view) {
		if (listener != null && view.getId() == R.id.timepop_comfirm_button) {
			listener.comfirm(hour, min);
		}
		dismiss();
	}
}
