/*
 * Overlay that shows an issue's large cover and hides itself when tapped. load fetches the cover
 * with Glide unless the same issue, compared by its mid, is already loaded; show and hide switch
 * between visible and invisible.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.ViewUtils;

public class ZoomedImageView extends ConstraintLayout implements View.OnClickListener {

	// attributes
	private KCIssue issue;
	private String imageUrl;
	private ImageView image;

	public ZoomedImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(AppResources.LayoutRes.view_zoomed_image, this, true);
		setClickable(true);
		setOnClickListener(this);

		image = findViewById(AppResources.IdRes.image);
	}

	/**
	 * Cancels the image load and forgets the issue, so a following load no longer counts as a
	 * repeat.
	 */
	public void clear() {
		Glide.clear(image);
		setOnClickListener(null);
		image = null;
		issue = null;
	}

	public void load(Context context, KCIssue issue) {
		// Opening the same issue again keeps the loaded image; the incoming issue must not be
		// null, since its mid is read.
		if (this.issue != null && this.issue.getMid().equals(issue.getMid())) return;
		this.issue = issue;
		Glide.clear(image);
		imageUrl = KCIssue.coverLarge(issue);
		Glide.with(context)
			.load(imageUrl)
			.asBitmap().dontTransform().dontAnimate()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(image);
	}

	public void show() {
		ViewUtils.setVisibility(this, VISIBLE);
	}

	public void hide() {
		ViewUtils.setVisibility(this, INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		hide();
	}
}
