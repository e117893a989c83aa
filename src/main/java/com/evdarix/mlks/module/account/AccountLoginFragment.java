/*
 * Builds the whole sign-in screen again on every onCreateView call and keeps no view in a field.
 * Every style, text and optional section comes from the host's AppConfig, read at build time.
 * Sections are appended to one vertical LinearLayout, so the order of the addView calls is the
 * order on screen. The buttons pass their work on: sign-in to AccountUtils.login, restore to the
 * kiosk session's restoreLogin, purchase restore to PurchaseHelper.restorePurchases, and the
 * forgot-password and register links to an ACTION_VIEW intent. Tablets differ only in how the
 * sign-in and forgot-password pair is placed.
 */
package com.evdarix.mlks.module.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.auth.PurchaseHelper;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.ui.widget.ChipTextView;
import com.evdarix.mlks.core.ui.widget.TagTextView;
import com.evdarix.mlks.module.base.CoreFragment;

/**
 * Account sign-in screen built entirely in code. A ScrollView holds a title, a hint, login and
 * password fields and a sign-in button, followed by optional forgot-password, registration,
 * restore and purchase-restore sections.
 */
public final class AccountLoginFragment extends CoreFragment {

  /**
   * The framework re-creates fragments through a public no-argument constructor, so this one stays
   * public and empty.
   */
  public AccountLoginFragment() {
    super();
  }

  /**
   * Returns null when no BaseKioskActivity host was captured, because every config value and
   * listener below depends on it.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    if (this.activity == null) {
      return null;
    }

    // Read once per build. The click listeners and the frame's onMeasure capture it, which is why
    // it is final.
    final AppConfig appConfig = this.activity.getConfig();

    // Some config getters and the title view take the application context. The other views and
    // getters take the activity.
    final Context applicationContext = this.activity.getApplicationContext();

    // A ScrollView takes a single child, so every widget goes into containerLayout and never into
    // scrollView directly.
    final ScrollView scrollView = new ScrollView(this.activity);
    scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    final LinearLayout containerLayout = new LinearLayout(this.activity);
    containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    containerLayout.setOrientation(LinearLayout.VERTICAL);
    containerLayout.setPadding(appConfig.getDoubleSpacing(this.activity), appConfig.getDoubleSpacing(this.activity), appConfig.getDoubleSpacing(this.activity), appConfig.getDoubleSpacing(this.activity));

    scrollView.addView(containerLayout);

    // The title is styled with the login-button getters for colour, size and font, and has a
    // default-spacing gap below it.
    final TextView titleTextView = new TextView(applicationContext);
    titleTextView.setText(appConfig.getLoginFormTitle(applicationContext));
    titleTextView.setTextColor(appConfig.getLoginButtonTint(applicationContext));
    titleTextView.setTextSize(appConfig.getLoginButtonSize());
    titleTextView.setTypeface(appConfig.getLoginButtonFont(applicationContext));
    titleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    titleTextView.setPadding(0, 0, 0, appConfig.getDefaultSpacing(this.activity));

    containerLayout.addView(titleTextView);


    // The hint uses the login-button text getters. Unlike the title, it has no bottom padding.
    final TextView hintTextView = new TextView(this.activity);
    hintTextView.setText(appConfig.getLoginFormText(this.activity));
    hintTextView.setTextColor(appConfig.getLoginButtonTextColor());
    hintTextView.setTextSize(appConfig.getLoginButtonTextSize());
    hintTextView.setTypeface(appConfig.getLoginButtonTextFont(this.activity));
    hintTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    containerLayout.addView(hintTextView);

    final EditText loginEditText = new EditText(this.activity);
    loginEditText.setHint(appConfig.getLoginPlaceholder(this.activity));
    // The email variation asks for an email-style keyboard.
    loginEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    // SRC_IN recolours the field's background drawable with the main tint while keeping its shape,
    // so the underline takes the tint.
    loginEditText.getBackground().setColorFilter(appConfig.getMainTintColor(applicationContext), PorterDuff.Mode.SRC_IN);
    loginEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    containerLayout.addView(loginEditText);

    final EditText passwordTextView = new EditText(this.activity);
    passwordTextView.setHint(appConfig.getPasswordPlaceholder(this.activity));
    // The password variation only takes effect when combined with TYPE_CLASS_TEXT. Together they
    // mask the typed characters.
    passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    passwordTextView.getBackground().setColorFilter(appConfig.getMainTintColor(applicationContext), PorterDuff.Mode.SRC_IN);
    passwordTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    containerLayout.addView(passwordTextView);

    // Gap of default spacing between the password field and the sign-in button.
    final View spacer1View = new View(this.activity);
    final ViewGroup.LayoutParams spacer1ViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appConfig.getDefaultSpacing(this.activity));
    spacer1View.setLayoutParams(spacer1ViewLayoutParams);
    containerLayout.addView(spacer1View);

    // Final because the frame's onMeasure below measures and positions it.
    final TagTextView signInTagTextView = new TagTextView(this.activity);
    signInTagTextView.setText(AppResources.StringRes.ks_account_login_signin_button_text);
    signInTagTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {

        // The keyboard is hidden before login. imm can be null, and login still proceeds in that
        // case.
        final InputMethodManager imm = (InputMethodManager) AccountLoginFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
          // The window token comes from the root ScrollView, which is attached whenever its button
          // can be clicked.
          imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        }

        // Resolved at click time rather than read from the field. When it is not a
        // BaseKioskActivity, the click only hides the keyboard.
        final FragmentActivity activity = AccountLoginFragment.this.getActivity();

        if (activity instanceof BaseKioskActivity) {
          // Both values are passed exactly as typed. Empty fields are not checked here.
          AccountUtils.login((BaseKioskActivity) activity, loginEditText.getText().toString(), passwordTextView.getText().toString());
        }
      }
    });

    // promoText decides the layout. When it is non-null, sign-in shares a frame with the
    // forgot-password button; otherwise sign-in is added alone. A view can have only one parent,
    // so sign-in is added in exactly one branch.
    final String promoText = appConfig.getPromoText();
    if (promoText != null) {
      // display sign in and forgot password side by side on tablets, stacked otherwise
      final ChipTextView forgotTagTextView = new ChipTextView(this.activity);
      forgotTagTextView.setText(AppResources.StringRes.ks_account_login_forgot_password_text);
      forgotTagTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Opens promoText as a URI. The value is the one read when the view was built, not at
          // click time.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoText));
          AccountLoginFragment.this.startActivity(intent);
        }
      });

      // Frame that places both buttons itself: side by side on tablets, stacked otherwise.
      final FrameLayout frameLayout = new FrameLayout(this.activity) {
        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

          // Example on a tablet with 1000px available and 16px spacing: each button gets
          // round((1000 - 16) / 2) = 492px, and forgot-password starts at x = 492 + 16 = 508.
          final int size = MeasureSpec.getSize(widthMeasureSpec);

          // On phones the parent's width spec is passed through unchanged, so each button may take
          // the full width.
          int finalWidth = widthMeasureSpec;

          if (DeviceUtils.isTablet(AccountLoginFragment.this.activity)) {

            // The float division keeps the half pixel so Math.round can round it. For example,
            // 1001px with 16px spacing gives 985 / 2 = 492.5, which rounds to 493.
            final int width = Math.round(((float) (size - appConfig.getDefaultSpacing(AccountLoginFragment.this.activity))) / 2f);

            // EXACTLY makes each button take exactly that width rather than at most that width.
            finalWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
          }

          // A height spec of 0 is UNSPECIFIED, so each button picks its own height. Both must be
          // measured before their heights are compared.
          signInTagTextView.measure(finalWidth, 0);
          forgotTagTextView.measure(finalWidth, 0);

          // Both buttons get the taller of the two heights so they line up.
          final int finalHeight = Math.max(signInTagTextView.getMeasuredHeight(), forgotTagTextView.getMeasuredHeight());

          // getLayoutParams() is non-null here only because both buttons are added to this frame
          // before it is measured.
          signInTagTextView.getLayoutParams().width = signInTagTextView.getMeasuredWidth();
          // The measured sizes are copied into the layout params because super.onMeasure at the
          // end measures every child again from its params. Without this, the children would be
          // measured a second time from FrameLayout's default MATCH_PARENT params.
          signInTagTextView.getLayoutParams().height = finalHeight;

          // FrameLayout puts every child at its top-left, so placement relies on setX and setY.
          signInTagTextView.setX(0);
          signInTagTextView.setY(0);

          // Forgot-password keeps its own measured width, which on phones can differ from
          // sign-in's. Only the heights are matched.
          forgotTagTextView.getLayoutParams().width = forgotTagTextView.getMeasuredWidth();
          forgotTagTextView.getLayoutParams().height = finalHeight;

          // isTablet is asked again here. The width branch above and this placement branch agree
          // only if it gives the same answer within one pass.
          if (DeviceUtils.isTablet(AccountLoginFragment.this.activity)) {
            forgotTagTextView.setX(signInTagTextView.getLayoutParams().width + (appConfig.getDefaultSpacing(AccountLoginFragment.this.activity)));
            forgotTagTextView.setY(0);
          } else {
            forgotTagTextView.setX(0);
            // On phones, forgot-password sits one button height plus one spacing below sign-in.
            // For example, 48 + 16 puts it at y = 64.
            forgotTagTextView.setY(signInTagTextView.getLayoutParams().height + (appConfig.getDefaultSpacing(AccountLoginFragment.this.activity)));
          }

          // The frame's height is always both button heights plus one spacing, tablets included;
          // e.g. 48 + 16 + 48 = 112.
          super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(signInTagTextView.getLayoutParams().height + (appConfig.getDefaultSpacing(AccountLoginFragment.this.activity)) + (forgotTagTextView.getLayoutParams().height), MeasureSpec.EXACTLY));
        }
      };

      // addView gives both buttons FrameLayout's default params, which onMeasure then overwrites.
      // Sign-in is added first, so it would be drawn beneath forgot-password if the two ever
      // overlapped.
      frameLayout.addView(signInTagTextView);
      frameLayout.addView(forgotTagTextView);

      containerLayout.addView(frameLayout);
    } else {
      // only display sign in
      containerLayout.addView(signInTagTextView);
    }

    // The help texts and spacers appear only when a register URL is set. The register button
    // additionally needs isRegistrationEnabled().
    if (appConfig.getRegisterUrl() != null) {
      // Double-spacing gap between the sign-in area and the help texts. LinearLayout params act
      // here like the ViewGroup params used for the other spacers.
      final View spacer2View = new View(this.activity);
      final LinearLayout.LayoutParams spacer2ViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appConfig.getDoubleSpacing(this.activity));
      spacer2View.setLayoutParams(spacer2ViewLayoutParams);
      containerLayout.addView(spacer2View);

      // No layout params are set on the help and footer texts, so addView gives them
      // LinearLayout's defaults for a vertical layout.
      final TextView helpTextView = new TextView(this.activity);
      helpTextView.setText(appConfig.getLoginHelpText(this.activity));
      helpTextView.setTypeface(appConfig.getLoginTitleFont(this.activity));
      helpTextView.setTextSize(appConfig.getLoginTitleSize());
      helpTextView.setTextColor(appConfig.getLoginTintColor(applicationContext));

      containerLayout.addView(helpTextView);

      final TextView footerTextView = new TextView(this.activity);
      footerTextView.setText(appConfig.getLoginFooterText(this.activity));
      footerTextView.setTextColor(appConfig.getLoginTextColor());
      footerTextView.setTypeface(appConfig.getLoginCaptionFont(this.activity));
      footerTextView.setTextSize(appConfig.getLoginCaptionSize());

      containerLayout.addView(footerTextView);

      final View spacer3View = new View(this.activity);
      final ViewGroup.LayoutParams spacer3ViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appConfig.getDefaultSpacing(this.activity));
      spacer3View.setLayoutParams(spacer3ViewLayoutParams);
      containerLayout.addView(spacer3View);

      // This flag is checked only inside the register-URL branch, so setting it without a URL
      // still shows no register button.
      if (appConfig.isRegistrationEnabled()) {
        // The register button follows spacer3 directly. When registration is disabled, the section
        // ends with that spacer.
        final TagTextView registerTagTextView = new TagTextView(this.activity);
        registerTagTextView.setText(appConfig.getLoginLinkText(this.activity));
        registerTagTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            // The register URL is read again on each click, not captured at build time.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getRegisterUrl()));
            AccountLoginFragment.this.startActivity(intent);
          }
        });

        containerLayout.addView(registerTagTextView);
      }
    }

    // Always added, whichever sections come before or after it.
    final View spacer4View = new View(this.activity);
    final ViewGroup.LayoutParams spacer4ViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appConfig.getDoubleSpacing(this.activity));
    spacer4View.setLayoutParams(spacer4ViewLayoutParams);
    containerLayout.addView(spacer4View);

    // The restore-login section depends on isDefaultSearchVisible(), as the flag stands.
    if (appConfig.isDefaultSearchVisible()) {

      // The restore title, the description, a default spacer and the restore button are added
      // together or not at all.
      final TextView restoreTextView = new TextView(this.activity);
      restoreTextView.setText(AppResources.StringRes.ks_account_login_restore_title);
      restoreTextView.setTypeface(appConfig.getLoginLinkFont(applicationContext));
      restoreTextView.setTextSize(appConfig.getLoginLinkSize());
      restoreTextView.setTextColor(appConfig.getLoginLinkTint(applicationContext));

      containerLayout.addView(restoreTextView);

      final TextView restoreDescriptionTextView = new TextView(this.activity);
      restoreDescriptionTextView.setText(AppResources.StringRes.ks_account_login_restore_text);
      restoreDescriptionTextView.setTextColor(appConfig.getLoginHintColor());
      restoreDescriptionTextView.setTypeface(appConfig.getLoginHintFont(this.activity));
      restoreDescriptionTextView.setTextSize(appConfig.getLoginHintSize());

      containerLayout.addView(restoreDescriptionTextView);

      final View spacer5View = new View(this.activity);
      final ViewGroup.LayoutParams spacer5ViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appConfig.getDefaultSpacing(this.activity));
      spacer5View.setLayoutParams(spacer5ViewLayoutParams);
      containerLayout.addView(spacer5View);

      final TagTextView restoreTagTextView = new TagTextView(this.activity);
      restoreTagTextView.setText(AppResources.StringRes.ks_account_login_restore_button_text);
      restoreTagTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Uses the fragment's captured activity field, unlike sign-in, which resolves
          // getActivity() at click time.
          AccountLoginFragment.this.activity.getKioskSession().restoreLogin();
        }
      });

      containerLayout.addView(restoreTagTextView);
    }

    // Added even when the purchase-restore button below is not.
    final View spacer6View = new View(this.activity);
    final ViewGroup.LayoutParams spacer6ViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appConfig.getDoubleSpacing(this.activity));
    spacer6View.setLayoutParams(spacer6ViewLayoutParams);
    containerLayout.addView(spacer6View);

    if (appConfig.isRestorePurchasesAvailable()) {

      final TagTextView restoreCompleteTagTextView = new TagTextView(this.activity);
      restoreCompleteTagTextView.setText(AppResources.StringRes.ks_purchases_restore);
      restoreCompleteTagTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Passes the application context, not the activity, together with the session's purchase
          // store.
          PurchaseHelper.restorePurchases(AccountLoginFragment.this.activity.getApplicationContext(), AccountLoginFragment.this.activity.getKioskSession().getPurchaseManager());
        }
      });

      containerLayout.addView(restoreCompleteTagTextView);
    }

    // The ScrollView is the root handed to the framework. containerLayout is reached only through
    // it.
    return scrollView;
  }

  /**
   * Title for this module, replacing CoreFragment's null.
   */
  @Override
  public String getTitle(final Context context) {
    // Resolved through the caller's context, so this line does not need the fragment to be
    // attached.
    return context.getString(AppResources.StringRes.ks_account_title);
  }
}
