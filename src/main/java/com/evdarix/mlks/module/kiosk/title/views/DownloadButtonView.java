/*
 * Keeps its own state code so each show method changes child visibilities only when the mode
 * actually changes: 1 for the progress circle with pause icon, 2 for the download icon, 3 for the
 * full circle with spinner, and 0 after reset, when the whole view is invisible. Progress is
 * painted by setting a CircularProgressDrawable, at the stored progress level, as the background
 * view's background.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.ViewUtils;

/**
 * This view can show :
 * - a circular progress with a pause icon inside it, when the file is downloading
 * - a download icon when the download is paused
 * - a full circle with an indeterminate progress bar while processing
 */
public class DownloadButtonView extends RelativeLayout {
	private CircularProgressDrawable progressDrawable;
	private View background;
	private ProgressBar progressBar;
	private ImageView pauseIcon;
	private ImageView downloadIcon;

	private int state = 0;
	/**
	 * Starting value: applyLevel runs only when a new progress differs from the stored one, so a
	 * first setProgress(30) draws no level.
	 */
	private int progress = 30;

	public DownloadButtonView(Context context) {
		super(context);
		init(context);
	}

	public DownloadButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownloadButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DownloadButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Works only after init has created the drawable; it changes just the slice colour, seen on
	 * the next draw.
	 */
	public void setProgressColor(int color) {
		progressDrawable.setProgressColor(color);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_download_button, this, true);
		setClickable(true);
		progressDrawable = new CircularProgressDrawable();
		pauseIcon = findViewById(AppResources.IdRes.imagePause);
		downloadIcon = findViewById(AppResources.IdRes.imageDownload);
		progressBar = findViewById(AppResources.IdRes.progressBar);
		background = findViewById(AppResources.IdRes.viewBackground);
		ViewUtils.setProgressBarColor(progressBar, Color.WHITE);
		// Leaves the view invisible until one of the show methods is called.
		reset();
	}

	public void setProgress(int newProgress) {
		if (state != 1) {
			state = 1;
			ViewUtils.setVisibility(this, View.VISIBLE);
			ViewUtils.setVisibility(pauseIcon, View.VISIBLE);
			ViewUtils.setVisibility(downloadIcon, View.GONE);
			ViewUtils.setVisibility(progressBar, View.GONE);
		}
		// Repeated calls with the same value, for example 42 then 42, skip setting the level
		// again.
		if (progress != newProgress) {
			progress = newProgress;
			applyLevel(progress);
		}
	}

	private void applyLevel(int newProgress) {
		progressDrawable.setLevel(newProgress);
		progressDrawable.invalidateSelf();
		// Each call sets the drawable as the background view's background again.
		background.setBackground(progressDrawable);
	}

	public void showDownloadIcon() {
		if (state != 2) {
			state = 2;
			ViewUtils.setVisibility(this, View.VISIBLE);
			ViewUtils.setVisibility(downloadIcon, View.VISIBLE);
			ViewUtils.setVisibility(pauseIcon, View.GONE);
			ViewUtils.setVisibility(progressBar, View.GONE);
		}
	}

	public void showProcessing() {
		if (state != 3) {
			state = 3;
			// Fills the whole circle behind the spinner, and stores it as the progress drawn.
			progress = 100;
			applyLevel(progress);
			ViewUtils.setVisibility(this, View.VISIBLE);
			ViewUtils.setVisibility(downloadIcon, View.GONE);
			ViewUtils.setVisibility(pauseIcon, View.GONE);
			ViewUtils.setVisibility(progressBar, View.VISIBLE);
		}
	}

	public void reset() {
		state = 0;
		ViewUtils.setVisibility(this, View.INVISIBLE);
	}
}
