/*
 * A settings row that shows a label on the left and a switch on the right, styled from the kiosk
 * activity's configuration (font, color, text size, padding). The row places its two children
 * itself while measuring: the switch takes its natural width, the label gets an exact width
 * derived from what is left, and the switch is then moved to sit just after the label. Callers set
 * the label text, the starting switch state and a change listener through three small methods.
 */
package com.evdarix.mlks.module.settings;

import android.annotation.SuppressLint;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;

/**
 * Lint's constructor warning is suppressed because the only constructor takes the activity, so the
 * row cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public final class SettingsSwitchRow extends FrameLayout {
	private final TextView nameView;
	private final SwitchCompat switchView;

	public SettingsSwitchRow(BaseKioskActivity activity) {
		super(activity);

		AppConfig config = activity.getConfig();
		final int padding = config.getPadding(activity);

		nameView = new TextView(activity);
		nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		nameView.setTypeface(config.getCellTypeface(activity));
		nameView.setTextColor(config.getCellTextColor());
		nameView.setTextSize(config.getCellTextSize());
		// Long names end in an ellipsis instead of pushing the switch aside.
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setPadding(padding, padding, padding, padding);
		addView(nameView);

		switchView = new SwitchCompat(activity);
		switchView.setGravity(Gravity.CENTER_VERTICAL);
		switchView.setPadding(0, padding, padding, padding);
		addView(switchView);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The switch keeps its own width, the name takes the remaining space
		int width = MeasureSpec.makeMeasureSpec(
				widthMeasureSpec, MeasureSpec.EXACTLY);

		// An UNSPECIFIED width lets the switch take its natural width, and the label's exact width
		// is derived from it on the next line.
		this.switchView.measure(MeasureSpec.UNSPECIFIED, heightMeasureSpec);
		this.nameView.measure(MeasureSpec.makeMeasureSpec(
				width - this.switchView.getMeasuredWidth(),
				MeasureSpec.EXACTLY), heightMeasureSpec);

		// Both children get the taller height, e.g. a 48-pixel label and a 40-pixel switch both
		// become 48, so their vertically centered contents line up.
		int height = Math.max(this.switchView.getMeasuredHeight(),
				this.nameView.getMeasuredHeight());
		
		this.switchView.getLayoutParams().width = this.switchView
				.getMeasuredWidth();
		this.switchView.getLayoutParams().height = height;
		this.nameView.getLayoutParams().width = this.nameView.getMeasuredWidth();
		this.nameView.getLayoutParams().height = height;
		// FrameLayout places children at its left edge, so the switch is shifted to start where
		// the label ends.
		this.switchView.setX(this.nameView.getMeasuredWidth());
		
		// Must run after the layout params are set, since FrameLayout measures its children from
		// them and records the row's own size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setName(String name) {
		this.nameView.setText(name);
	}

	/**
	 * If a listener is already attached, it is called whenever this changes the state.
	 */
	public void setSwitchChecked(boolean checked) {
		this.switchView.setChecked(checked);
	}

	/**
	 * The switch holds a single listener, so a new one replaces any earlier one.
	 */
	public void setOnSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.switchView.setOnCheckedChangeListener(listener);
	}
}
