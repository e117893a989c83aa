/*
 * Icon button with the visibility icon and an indeterminate white spinner laid over it; setLoading
 * swaps between the two and blocks clicks while loading.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.ViewUtils;

public class ButtonIconPreview extends ButtonIcon {

	/**
	 * Assigned from init during the base constructor, so an explicit initializer here would run
	 * afterwards and wipe it out.
	 */
	private ProgressBar progressBar;

	public ButtonIconPreview(Context context) {
		super(context);
	}

	public ButtonIconPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonIconPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ButtonIconPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super.init(context, attrs, defStyleAttr, defStyleRes);

		setIcon(AppResources.DrawableRes.ic_visibility_white_24dp);
		addProgressBar(context);
	}

	private void addProgressBar(Context context) {
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(INVISIBLE);
		ViewUtils.setProgressBarColor(progressBar, Color.WHITE);
		addView(progressBar);
	}

	public void setLoading(boolean loading) {
		setClickable(!loading);
		progressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
		// INVISIBLE rather than GONE keeps the icon's space, so the button keeps its size while
		// loading.
		iconView.setVisibility(loading ? INVISIBLE : VISIBLE);
	}
}
