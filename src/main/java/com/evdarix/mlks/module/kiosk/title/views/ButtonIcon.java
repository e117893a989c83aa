/*
 * A frame that inflates an icon-button layout and exposes its image view to subclasses. Every
 * constructor funnels into the overridable init, which inflates the layout, looks up the image
 * view and then applies the optional icon attribute from XML. Subclasses override init to add
 * their own icon or children after calling super.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdarix.mlks.AppResources;

public class ButtonIcon extends FrameLayout {
	protected ImageView iconView;

	public ButtonIcon(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public ButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ButtonIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Runs from the constructor, so subclass overrides execute before the subclass's own field
	 * initializers.
	 */
	protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		LayoutInflater.from(context).inflate(AppResources.LayoutRes.button_icon, this, true);
		iconView = findViewById(AppResources.IdRes.imageView);
		loadAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// Instances built in code have no attributes and keep the layout's default image.
		if (attrs == null) return;
		TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ButtonIcon, defStyleAttr, defStyleRes);
		Drawable icon = array.getDrawable(AppResources.StyleableRes.ButtonIcon_icon);
		setIcon(icon);
		array.recycle();
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
	}

	public void setIcon(Drawable drawable) {
		if (drawable != null) {
			// The drawable goes on the image view's background, while the int overload sets its
			// image, so both can show at once; null leaves the view untouched.
			iconView.setBackground(drawable);
		}
	}
}
