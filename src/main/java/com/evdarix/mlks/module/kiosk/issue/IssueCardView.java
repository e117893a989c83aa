/*
 * Builds the scrollable detail card for one issue: a cover banner across the top, the issue
 * thumbnail in its left half, date and title text in its right half, an action label and a
 * consumable button beneath, and a vertical content column. That column holds issue actions, an
 * optional sign-in chip, purchase info and add-ins. The constructor creates and adds the children
 * and registers the card with IssueContextManager, whose two context callbacks then refresh the
 * action label and the purchase-info visibility. onMeasure places each child by absolute X/Y
 * offsets and sizes it through its layout params, and clear() stops pending image loads when the
 * host tears the view down.
 */
package com.evdarix.mlks.module.kiosk.issue;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.consumable.ConsumableQueries;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.helpers.issue.IssueContextManager;
import com.evdarix.mlks.core.catalog.PurchasableTerms;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.ui.issue.IssueView;
import com.evdarix.mlks.core.ui.widget.ChipTextView;
import com.evdarix.mlks.core.ui.widget.TagTextView;
import com.evdarix.mlks.module.kiosk.issue.view.IssueActionsLayout;
import com.evdarix.mlks.module.kiosk.issue.view.RightsInfoView;

import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public final class IssueCardView extends FrameLayout implements KCIssue.ContextListener, KCIssueRelease.ContextListener {

    private static final String TAG = IssueCardView.class.getSimpleName();

    /**
     * Kept so that onMeasure and the listener callbacks can reach the config and kiosk session
     * after construction.
     */
    private final BaseKioskActivity activity;

    private final KCIssue issue;

    private final ImageView coverImage;
    private final IssueView issueView;
    private final TextView issueNameView;
    private final TextView titleView;
    private final TagTextView actionsView;
    private final TagTextView useConsumableButton;
    private final LinearLayout contentLayout;
    private final RightsInfoView rightsInfoView;

    /**
     * The activity supplies the config, the kiosk session and the event subject. Children of the
     * content column are added in display order, top to bottom, so adding a new row means
     * inserting it at the right point.
     */
    public IssueCardView(final BaseKioskActivity activity, final KCIssue issue) {
        super(activity);

        this.activity = activity;

        // Properties.
        AppConfig config = activity.getConfig();
        // Read only once here, so the sign-in chip decision below reflects the signed-in state at
        // construction time; nothing in this class repeats that check later.
        KCMember mainAuthenticatedMember = KCMember.getMainAuthenticatedMember();
        AppClient client = activity.getKioskSession();
        this.issue = issue;

        // Background cover.
        this.coverImage = new ImageView(activity);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The overlay colour is all the banner shows when the cover is not loaded, and it stays
        // visible until a load completes.
        coverImage.setBackgroundColor(config.getOverlayColor());
        // The cover is fetched, blurred and darkened with a translucent black filter only when
        // titles are visible; otherwise the banner stays a flat colour.
        if (config.isTitleVisible()) {
            Glide.with(activity).load(KCIssue.cover(this.issue)).dontAnimate().bitmapTransform(
                    new Transformation[]{
                            new jp.wasabeef.glide.transformations.BlurTransformation(activity, 25, 2),
                            new jp.wasabeef.glide.transformations.ColorFilterTransformation(activity, 0x44000000),
                    }).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(coverImage);
        }
        addView(coverImage);

        // Size and position are assigned later in onMeasure, so nothing set here fixes where the
        // thumbnail appears.
        this.issueView = new IssueView(activity, 0);
        issueView.setIssue(this.issue);
        issueView.setBorder(0);
        issueView.getImageView().setBackgroundColor(Color.WHITE);
        // View.setElevation exists only from API 21, which is why the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            issueView.setElevation(10);
        }
        issueView.setGravity(Gravity.TOP | Gravity.RIGHT);
        addView(issueView);

        this.issueNameView = new TextView(activity);
        // This view shows the issue date text from config. onMeasure pins its bottom edge above
        // the bottom of the cover and stacks the title directly over it.
        issueNameView.setText(config.getIssueDateText(this.issue));
        issueNameView.setTextColor(config.getCarouselShadowColor());
        issueNameView.setTextSize(config.getCarouselTextSize());
        issueNameView.setTypeface(config.getCarouselFont(activity));
        addView(issueNameView);

        // Title view.
        this.titleView = new TextView(activity);
        // Walks from the issue to its parent version and then to its parent title, leaving the
        // title text empty when either link is null.
        KCTitle title = this.issue.getParentVersion() != null
                && this.issue.getParentVersion().getParentTitle() != null
                ? this.issue.getParentVersion().getParentTitle() : null;
        if (title != null) {
            titleView.setText(config.getTitleName(title));
        }
        titleView.setTextColor(config.getTitleBackgroundColor());
        titleView.setTextSize(config.getTitleTextSize(activity));
        titleView.setTypeface(config.getBoldFont());
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        // Actions view.
        this.actionsView = new TagTextView(activity);
        // Both helpers write into actionsView. The two context callbacks re-run the same pair so
        // that the label follows status changes.
        DeviceUtils.updateActionsView(config, client, this.issue, actionsView);
        DeviceUtils.updateActionsViewForIssue(config, this.issue, actionsView);
        addView(actionsView);

        // Use consumable button
        final List consumables = ConsumableQueries.getUnusedConsumables();
        useConsumableButton = new TagTextView(activity);
        useConsumableButton.setText(AppResources.StringRes.ks_core_consumable_use);
        useConsumableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.useConsumable(activity, issue, (KCConsumable) consumables.get(0));
            }
        });
        addView(useConsumableButton);

        // Touch listener registration.
        for (final View view : new View[]{actionsView, issueView}) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountUtils.openIssue(activity, IssueCardView.this.issue,
                            IssueSource.getDefault());
                }
            });
        }

        // Content layout.
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A transparent divider 1px wide and one default spacing tall makes SHOW_DIVIDER_MIDDLE
        // insert an even vertical gap between the column's children.
        contentLayout.setDividerDrawable(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicWidth() {
                return 1;
            }

            @Override
            public int getIntrinsicHeight() {
                return config.getDefaultSpacing(activity);
            }
        });
        addView(contentLayout);

        // Fill contentLayout
        contentLayout.addView(new IssueActionsLayout(activity, issue));

        // Shown only when the config requires authentication and no main member was signed in when
        // the card was built.
        if (config.isAuthenticated() && mainAuthenticatedMember == null) {
            ChipTextView signInButton = new ChipTextView(activity);
            signInButton.setText(AppResources.StringRes.ks_kiosk_front_issue_view_signin_button_text);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.openAccount(activity, false);
                }
            });
            contentLayout.addView(signInButton);
        }

        // Purchase info is created only for an issue the user has no right to that has at least
        // one purchasable term. Otherwise the field stays null, which updateRightsVisibility
        // checks before toggling anything.
        if (!this.issue.getHasRight() &&
                PurchasableTerms.getPurchasableTerms(this.issue).size() > 0) {
            this.rightsInfoView = new RightsInfoView(activity, this.issue);
            this.rightsInfoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            contentLayout.addView(this.rightsInfoView);
        } else {
            this.rightsInfoView = null;
        }

        // Issue release context registration.
        IssueContextManager.getInstance(client).addListener(this.issue, this);

        // Add-ins.
        RealmResults<KCIssue> addIns = KCIssue.getAddIns(issue);
        // No add-ins view is added when there are no add-ins.
        if (addIns.size() > 0) {
            // Add-ins are shown through the IssueCardView of the view subpackage, a different
            // class from this one, appended as the last row of the column.
            contentLayout.addView(new com.evdarix.mlks.module.kiosk.issue.view.IssueCardView(activity, addIns));
        }

        // Event subject push.
        Map<String, Object> map = new HashMap<>(1);
        // The KIOSK_PRESENT_ISSUE event carries the issue under the "issue" key and is pushed as
        // the final constructor step, after every child exists.
        map.put("issue", this.issue);
        activity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.KIOSK_PRESENT_ISSUE, map));
    }

    /**
     * Mark: Layout.
     **/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Initialize layout constants.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children are positioned with setX/setY from the frame's origin and sized through their
        // layout params. The steps must stay in order because later values read earlier ones; for
        // example, the action width uses issueView.getX().
        AppConfig config = this.activity.getConfig();
        int spacing2x = config.getDoubleSpacing(activity);
        int spacing = config.getDefaultSpacing(activity);
        // The cover is 250dp tall on large screens and 170dp otherwise, converted to pixels by
        // density; at density 2 on a large screen this gives 500px.
        int coverHeight = DeviceUtils.isLargeScreen(activity) ? 250 : 170;
        coverHeight = Math.round(coverHeight * 1.0f * getResources().getDisplayMetrics().density);

        // Cover image.
        this.coverImage.setX(0);
        this.coverImage.setY(0);
        this.coverImage.getLayoutParams().width = width;
        this.coverImage.getLayoutParams().height = coverHeight;

        // Issue image.
        int issueWidth = Math.min(Math.round(width / 2.0f - spacing2x - spacing),
                Math.round(coverHeight * 1.8f / 1.3f));
        // The thumbnail width is the smaller of half the width minus double and single spacing,
        // and cover height times 1.8/1.3. It is right-aligned one spacing left of the centre. With
        // width 1080, spacing 16, double spacing 32 and a 500px cover: min(492, 692) = 492, X =
        // 540 - 492 - 16 = 32, and height = round(492 × 1.3) = 640.
        this.issueView.setX(Math.round(width / 2.0f - issueWidth) - spacing);
        this.issueView.setY(spacing2x);
        this.issueView.getLayoutParams().width = issueWidth;
        this.issueView.getLayoutParams().height = Math.round(issueWidth * 1.3f);

        // Issue Date text.
        int issueDateLeftX = width / 2 + spacing;
        // The date column starts one spacing right of the centre and its bottom sits double
        // spacing above the cover's bottom. It is measured first so that its height can be
        // subtracted: in the example it starts at X 556, is 1080 - 556 - 32 = 492 wide, and ends
        // at Y 468.
        int issueDateBottomY = coverHeight - spacing2x;
        this.issueNameView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        this.issueNameView.measure(MeasureSpec.makeMeasureSpec(
                width - issueDateLeftX - spacing2x, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
        this.issueNameView.setX(issueDateLeftX);
        this.issueNameView.setY(issueDateBottomY - this.issueNameView.getMeasuredHeight());
        this.issueNameView.getLayoutParams().width = width - issueDateLeftX - spacing2x;

        // Title name text.
        int titleNameLeftX = width / 2 + spacing;
        // The title's bottom edge is the date's top edge, so a two-line title grows upward into
        // the cover rather than pushing the date down.
        int titleNameBottomY = issueDateBottomY - this.issueNameView.getMeasuredHeight();
        this.titleView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        this.titleView.measure(MeasureSpec.makeMeasureSpec(width - titleNameLeftX - spacing2x,
                MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        this.titleView.setX(titleNameLeftX);
        this.titleView.setY(titleNameBottomY - this.titleView.getMeasuredHeight());
        this.titleView.getLayoutParams().width = width - titleNameLeftX - spacing2x;

        // The action width is the full width minus the text column's left edge minus the
        // thumbnail's X: 1080 - 556 - 32 = 492 in the example.
        int actionMaxWidth = Math.round(width - titleNameLeftX - this.issueView.getX());
        int actionWidthSpec = MeasureSpec.makeMeasureSpec(actionMaxWidth, MeasureSpec.EXACTLY);

        // Actions view.
        int contentYOffset = coverHeight + spacing;
        if (this.actionsView.getVisibility() == View.VISIBLE) {
            this.actionsView.measure(actionWidthSpec, MeasureSpec.UNSPECIFIED);
            this.actionsView.setX(titleNameLeftX);
            this.actionsView.setY(contentYOffset);
            this.actionsView.getLayoutParams().width = this.actionsView.getMeasuredWidth();
            this.actionsView.getLayoutParams().height = this.actionsView.getMeasuredHeight();

            // Actions advance the offset by their height plus one spacing, whereas the consumable
            // button below advances it by its height only.
            contentYOffset += spacing + this.actionsView.getLayoutParams().height;
        }

        // Use consumable button
        if (DeviceUtils.canUseConsumable(config, issue)) {
            useConsumableButton.setVisibility(View.VISIBLE);
        } else {
            useConsumableButton.setVisibility(View.GONE);
        }
        if (useConsumableButton.getVisibility() == View.VISIBLE) {
            this.useConsumableButton.measure(actionWidthSpec, MeasureSpec.UNSPECIFIED);
            this.useConsumableButton.setX(titleNameLeftX);
            this.useConsumableButton.setY(contentYOffset);
            this.useConsumableButton.getLayoutParams().width = this.useConsumableButton
                    .getMeasuredWidth();
            this.useConsumableButton.getLayoutParams().height = this.useConsumableButton
                    .getMeasuredHeight();

            contentYOffset += this.useConsumableButton.getLayoutParams().height;
        }

        // Content layout.
        contentYOffset = Math.max(Math.round(issueView.getY() + issueView.getLayoutParams().height),
                contentYOffset) + spacing2x;
        // The column starts double spacing below the lower of the thumbnail's bottom (32 + 640 =
        // 672 in the example) and the button stack. It uses the thumbnail's X as a margin on each
        // side: 1080 - 2 × 32 = 1016 wide at X 32.
        int infoWidth = Math.round(width - 2.0f * this.issueView.getX());
        this.contentLayout.setX((width - infoWidth) / 2);
        this.contentLayout.setY(contentYOffset);
        this.contentLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        this.contentLayout.measure(MeasureSpec.makeMeasureSpec(infoWidth, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED);
        // The card's own height is then forced to the column's bottom plus double spacing. This
        // exact height is what a host ScrollView scrolls through.
        this.contentLayout.getLayoutParams().width = infoWidth;

        // Apply layout.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                contentYOffset + this.contentLayout.getMeasuredHeight() + spacing2x,
                MeasureSpec.EXACTLY));
    }

    /**
     * Mark: Actions.
     **/

    public void clear() {
        // Clear images load.
        Glide.clear(this.coverImage);
        // Releases image loads for both the cover and the issue image; IssueFragment calls this
        // from onDestroyView().
        this.issueView.release();
    }

    /**
     * Mark: KCIssue.ContextListener.
     **/

    @Override
    public void contextDidChangeStatusOfIssue(KCIssue i, KCIssue.Status status) {
        // Update the actions view.
        DeviceUtils.updateActionsView(this.activity.getConfig(),
                this.activity.getKioskSession(), this.issue, this.actionsView);
        // An issue status change refreshes both the action label and the purchase-info visibility,
        // so gaining a right hides RightsInfoView.
        DeviceUtils.updateActionsViewForIssue(this.activity.getConfig(), this.issue, this.actionsView);
        updateRightsVisibility();
    }

    /**
     * Mark: KCIssueRelease.ContextListener.
     **/

    @Override
    public void contextDidChangeStatusOfIssueRelease(KCIssue i, KCIssueRelease r,
                                                     KCIssueRelease.Status status) {
        // Update the actions view.
        DeviceUtils.updateActionsView(this.activity.getConfig(),
                this.activity.getKioskSession(), this.issue, this.actionsView);
        // A release status change refreshes only the action label and leaves purchase-info
        // visibility as it was.
        DeviceUtils.updateActionsViewForIssue(this.activity.getConfig(), this.issue, this.actionsView);
    }

    /**
     * Re-applies the constructor's rule for showing purchase info. It does nothing when the view
     * was never created, so an issue that did not qualify at construction cannot gain it here.
     */
    public void updateRightsVisibility() {
        if (rightsInfoView != null) {
            if (!this.issue.getHasRight() &&
                    PurchasableTerms.getPurchasableTerms(this.issue).size() > 0) {
                rightsInfoView.setVisibility(VISIBLE);
            } else {
                rightsInfoView.setVisibility(GONE);
            }
        }
    }
}
