/*
 * Shows an issue's large cover with a download button over it, and opens a zoomed cover when
 * tapped. bind loads the cover with Glide and resets the state to 0. updateState stores a state
 * code and drives the button: 0 and 4 hide it, 1 shows progress, 2 the download icon and 3
 * processing. A tap opens zoom only in state 0 with an issue bound and a zoom view set, and first
 * publishes a zoom event if an event subject is attached.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.ViewUtils;
import com.evdarix.mlks.core.event.AppEvent;

public class CoverTitleView extends ConstraintLayout implements View.OnClickListener {
	// listener
	private io.reactivex.subjects.Subject<AppEvent> ksEvents;
	// attributes
	private KCIssue issue;
	private String coverUrl;
	private DownloadButtonView downloadButton;
	private ImageView coverImage;
	private ZoomedImageView zoomView;
	// states
	int state;

	public CoverTitleView(Context context) {
		super(context);
		setup(context);
	}

	public CoverTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public CoverTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup(context);
	}

	private void setup(Context context) {
		LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_cover_title, this, true);
		setClickable(true);
		setOnClickListener(this);

		coverImage = findViewById(AppResources.IdRes.imageCover);
		downloadButton = findViewById(AppResources.IdRes.viewButtonDownload);
		// Tints the progress slice of the button's circular drawable with the theme's primary
		// colour.
		downloadButton.setProgressColor(ContextCompat.getColor(context, AppResources.ColorRes.theme_primary));
	}

	public void setPlayPauseListener(View.OnClickListener listener) {
		downloadButton.setOnClickListener(listener);
	}

	public void setZoom(ZoomedImageView zoom) {
		zoomView = zoom;
	}

	/**
	 * Drops the listeners, zoom reference, issue and pending image load; a later bind restores the
	 * issue but not the click listeners.
	 */
	public void clear() {
		downloadButton.setOnClickListener(null);
		Glide.clear(coverImage);
		setOnClickListener(null);
		zoomView = null;
		issue = null;
	}

	public void bind(Context context, KCIssue issue, int position) {
		// The cover is hidden before the new load and faded back in afterwards.
		ViewUtils.setVisibility(coverImage, View.INVISIBLE);
		this.issue = issue;
		coverUrl = KCIssue.coverLarge(issue);
		// Only the field is reset; the download button keeps its visibility until setState or
		// updateState runs.
		state = 0;
		Glide.clear(coverImage);
		Glide.with(context)
			.load(coverUrl)
			.asBitmap().dontTransform().dontAnimate()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(coverImage);
		ViewUtils.setVisibilityAnimated(coverImage, View.VISIBLE, true);
	}

	public void setState(int state) {
		updateState(state, 0);
	}

	public void updateState(int state, int progress) {
		this.state = state;
		switch (state) {
			// Falls through into case 0, so state 4 also just hides the button.
			case 4:
				ViewUtils.setVisibility(downloadButton, View.GONE);
			case 0:
				ViewUtils.setVisibility(downloadButton, View.GONE);
			break;
			case 1:
				ViewUtils.setVisibility(downloadButton, View.VISIBLE);
				downloadButton.setProgress(progress);
			break;
			case 2:
				ViewUtils.setVisibility(downloadButton, View.VISIBLE);
				downloadButton.showDownloadIcon();
			break;
			case 3:
				ViewUtils.setVisibility(downloadButton, View.VISIBLE);
				downloadButton.showProcessing();
			break;
			default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (state == 0 && zoomView != null && issue != null) {
			if (ksEvents != null) {
				ksEvents.onNext(new AppEvent(AppEvent.AppEventType.TITLE_V2_ON_CLICK_ZOOM, null));
			}
			zoomView.load(getContext(), issue);
			zoomView.show();
		}
	}

	public void setKSEvents(io.reactivex.subjects.Subject<AppEvent> ksEvents) {
		this.ksEvents = ksEvents;
	}
}
