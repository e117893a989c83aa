/*
 * Icon button fixed to the favorite icon; its whole background switches to the primary style when
 * marked as favorite and back to the plain style otherwise.
 */
package com.evdarix.mlks.module.kiosk.title.views;

import android.content.Context;
import android.util.AttributeSet;

import com.evdarix.mlks.AppResources;

public class ButtonIconFavorite extends ButtonIcon {

	public ButtonIconFavorite(Context context) {
		super(context);
	}

	public ButtonIconFavorite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonIconFavorite(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ButtonIconFavorite(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super.init(context, attrs, defStyleAttr, defStyleRes);
		// Set after super.init, so the image view already exists when the icon is applied.
		setIcon(AppResources.DrawableRes.ic_favorite_white_24dp);
	}

	public void setFavorite(boolean favorite) {
		setBackgroundResource(favorite ? AppResources.DrawableRes.bg_button_icon_primary : AppResources.DrawableRes.bg_button_icon);
	}
}
