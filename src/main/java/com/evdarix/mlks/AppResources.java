/*
 * Gathers the module's resource ids into nested classes by resource type (strings, drawables,
 * colours, dimensions, view ids, layouts, styleables), each field holding the value of the
 * generated R field of the same name. Code elsewhere reads ids through these classes instead of R,
 * so a resource renamed or removed in R stops this class from compiling at the matching field.
 * There is no logic: every value is fixed when the class is initialised, and the class can't be
 * instantiated.
 */
package com.evdarix.mlks;

/**
 * The resources of the kiosk module, by type; each constant is the id of the app's resource of
 * the same name.
 */
public final class AppResources {

  /**
   * Private so the class only serves as a namespace for its nested holders.
   */
  private AppResources() {
  }

  /** Strings. */
  public static final class StringRes {
    /**
     * Each field mirrors the R.string id of the same name, to be passed to getString or to calls
     * that take a string resource id, such as showPopup.
     */
    public static final int fragment_catalog_favorite_title = R.string.fragment_catalog_favorite_title;
    /**
     * The ks_about group holds the texts of the about screen.
     */
    public static final int ks_about_collecting_data = R.string.ks_about_collecting_data;
    public static final int ks_about_contact_button_text = R.string.ks_about_contact_button_text;
    public static final int ks_about_contact_version = R.string.ks_about_contact_version;
    public static final int ks_about_evdarix_text = R.string.ks_about_evdarix_text;
    public static final int ks_about_evdarix_website = R.string.ks_about_evdarix_website;
    public static final int ks_about_title = R.string.ks_about_title;
    /**
     * The ks_account group holds the login, restore and member texts of the account screen.
     */
    public static final int ks_account_login_forgot_password_text = R.string.ks_account_login_forgot_password_text;
    public static final int ks_account_login_form_placeholder_login = R.string.ks_account_login_form_placeholder_login;
    public static final int ks_account_login_form_placeholder_password = R.string.ks_account_login_form_placeholder_password;
    public static final int ks_account_login_form_text = R.string.ks_account_login_form_text;
    public static final int ks_account_login_form_title = R.string.ks_account_login_form_title;
    public static final int ks_account_login_restore_button_text = R.string.ks_account_login_restore_button_text;
    public static final int ks_account_login_restore_text = R.string.ks_account_login_restore_text;
    public static final int ks_account_login_restore_title = R.string.ks_account_login_restore_title;
    public static final int ks_account_login_signin_button_text = R.string.ks_account_login_signin_button_text;
    public static final int ks_account_member_credits = R.string.ks_account_member_credits;
    public static final int ks_account_member_form_account_info = R.string.ks_account_member_form_account_info;
    public static final int ks_account_member_form_label_login = R.string.ks_account_member_form_label_login;
    public static final int ks_account_member_form_logout_button_text = R.string.ks_account_member_form_logout_button_text;
    public static final int ks_account_member_form_title = R.string.ks_account_member_form_title;
    public static final int ks_account_title = R.string.ks_account_title;
    public static final int ks_account_title_drawer = R.string.ks_account_title_drawer;
    /**
     * The ks_core group holds shared texts: authentication, consumables, the issue status labels
     * and the error popups.
     */
    public static final int ks_core_authentication_title = R.string.ks_core_authentication_title;
    public static final int ks_core_consumable_expires_date = R.string.ks_core_consumable_expires_date;
    public static final int ks_core_consumable_use = R.string.ks_core_consumable_use;
    /**
     * One label for each issue or release status the kiosk shows, from downloadable through read.
     */
    public static final int ks_core_issue_status_downloadable = R.string.ks_core_issue_status_downloadable;
    public static final int ks_core_issue_status_downloading = R.string.ks_core_issue_status_downloading;
    public static final int ks_core_issue_status_installing = R.string.ks_core_issue_status_installing;
    public static final int ks_core_issue_status_paused = R.string.ks_core_issue_status_paused;
    public static final int ks_core_issue_status_purchasable = R.string.ks_core_issue_status_purchasable;
    public static final int ks_core_issue_status_read = R.string.ks_core_issue_status_read;
    public static final int ks_core_issue_status_waiting = R.string.ks_core_issue_status_waiting;
    public static final int ks_core_module_base_webview_noclient = R.string.ks_core_module_base_webview_noclient;
    public static final int ks_core_popup_error_title = R.string.ks_core_popup_error_title;
    public static final int ks_core_popup_fail_authentication_text = R.string.ks_core_popup_fail_authentication_text;
    public static final int ks_core_popup_no_network_connection_text = R.string.ks_core_popup_no_network_connection_text;
    public static final int ks_core_popup_success_authentication_text = R.string.ks_core_popup_success_authentication_text;
    public static final int ks_google_account_selector = R.string.ks_google_account_selector;
    /**
     * The ks_kiosk group holds the texts of the kiosk screen, its issue detail view and its
     * version picker.
     */
    public static final int ks_kiosk_front_issue_view_detail_action_addins = R.string.ks_kiosk_front_issue_view_detail_action_addins;
    public static final int ks_kiosk_front_issue_view_detail_action_summary = R.string.ks_kiosk_front_issue_view_detail_action_summary;
    public static final int ks_kiosk_front_issue_view_detail_added_favorite = R.string.ks_kiosk_front_issue_view_detail_added_favorite;
    public static final int ks_kiosk_front_issue_view_detail_article_mode = R.string.ks_kiosk_front_issue_view_detail_article_mode;
    public static final int ks_kiosk_front_issue_view_preview_button_title = R.string.ks_kiosk_front_issue_view_preview_button_title;
    public static final int ks_kiosk_front_issue_view_signin_button_text = R.string.ks_kiosk_front_issue_view_signin_button_text;
    public static final int ks_kiosk_front_issue_view_summary_button_title = R.string.ks_kiosk_front_issue_view_summary_button_title;
    public static final int ks_kiosk_title = R.string.ks_kiosk_title;
    public static final int ks_kiosk_title_drawer = R.string.ks_kiosk_title_drawer;
    public static final int ks_kiosk_version_no_issues_message = R.string.ks_kiosk_version_no_issues_message;
    public static final int ks_kiosk_version_picker_cancel = R.string.ks_kiosk_version_picker_cancel;
    public static final int ks_kiosk_version_picker_title = R.string.ks_kiosk_version_picker_title;
    /**
     * The ks_library group holds the texts of the library screen, including its delete and filter
     * controls.
     */
    public static final int ks_library_delete_button_delete_with_count = R.string.ks_library_delete_button_delete_with_count;
    public static final int ks_library_delete_button_deselect_all = R.string.ks_library_delete_button_deselect_all;
    public static final int ks_library_delete_button_select_all = R.string.ks_library_delete_button_select_all;
    public static final int ks_library_empty_text = R.string.ks_library_empty_text;
    public static final int ks_library_navigation_filter_local = R.string.ks_library_navigation_filter_local;
    public static final int ks_library_navigation_filter_purchases = R.string.ks_library_navigation_filter_purchases;
    public static final int ks_library_title = R.string.ks_library_title;
    public static final int ks_library_title_drawer = R.string.ks_library_title_drawer;
    public static final int ks_news_title = R.string.ks_news_title;
    /**
     * The ks_popup group holds the outcome messages of a purchase restore.
     */
    public static final int ks_popup_restore_purchases_failure = R.string.ks_popup_restore_purchases_failure;
    public static final int ks_popup_restore_purchases_no_purchases = R.string.ks_popup_restore_purchases_no_purchases;
    public static final int ks_popup_restore_purchases_restore_already_running = R.string.ks_popup_restore_purchases_restore_already_running;
    public static final int ks_popup_restore_purchases_success = R.string.ks_popup_restore_purchases_success;
    public static final int ks_privacy_policy_title = R.string.ks_privacy_policy_title;
    public static final int ks_purchases_restore = R.string.ks_purchases_restore;
    public static final int ks_sharing_mail_interesting = R.string.ks_sharing_mail_interesting;
    public static final int ks_terms_of_use_title = R.string.ks_terms_of_use_title;
    /**
     * The settings group holds the titles of the settings screen's cells and sections.
     */
    public static final int settings_cell_download_automatically_addins_title = R.string.settings_cell_download_automatically_addins_title;
    public static final int settings_cell_download_automatically_title = R.string.settings_cell_download_automatically_title;
    public static final int settings_cell_download_wifionly_title = R.string.settings_cell_download_wifionly_title;
    public static final int settings_cell_offline_mode_title = R.string.settings_cell_offline_mode_title;
    public static final int settings_label_download = R.string.settings_label_download;
    public static final int settings_offline_mode_title = R.string.settings_offline_mode_title;
    public static final int settings_storage_option_use_external_storage = R.string.settings_storage_option_use_external_storage;
    public static final int settings_storage_title = R.string.settings_storage_title;
    public static final int settings_title = R.string.settings_title;
    /**
     * The ssl pair is a title and a message for one dialog.
     */
    public static final int ssl_error_message = R.string.ssl_error_message;
    public static final int ssl_error_title = R.string.ssl_error_title;
    /**
     * The tutorial group holds each tutorial page's title, subtitle and numbered items.
     */
    public static final int title_v2_tuto_mode_article_title = R.string.title_v2_tuto_mode_article_title;
    public static final int tutorial_action_button_login = R.string.tutorial_action_button_login;
    public static final int tutorial_action_subtitle_login = R.string.tutorial_action_subtitle_login;
    public static final int tutorial_action_title = R.string.tutorial_action_title;
    public static final int tutorial_kiosk_item1 = R.string.tutorial_kiosk_item1;
    public static final int tutorial_kiosk_item2 = R.string.tutorial_kiosk_item2;
    public static final int tutorial_kiosk_item3 = R.string.tutorial_kiosk_item3;
    public static final int tutorial_kiosk_item4 = R.string.tutorial_kiosk_item4;
    public static final int tutorial_kiosk_subtitle = R.string.tutorial_kiosk_subtitle;
    public static final int tutorial_kiosk_subtitle_no_purchases = R.string.tutorial_kiosk_subtitle_no_purchases;
    public static final int tutorial_kiosk_title = R.string.tutorial_kiosk_title;
    public static final int tutorial_library_item1 = R.string.tutorial_library_item1;
    public static final int tutorial_library_item2 = R.string.tutorial_library_item2;
    public static final int tutorial_library_item3 = R.string.tutorial_library_item3;
    public static final int tutorial_library_subtitle = R.string.tutorial_library_subtitle;
    public static final int tutorial_library_subtitle_no_purchases = R.string.tutorial_library_subtitle_no_purchases;
    public static final int tutorial_library_title = R.string.tutorial_library_title;
    public static final int tutorial_readerArticle_item1 = R.string.tutorial_readerArticle_item1;
    public static final int tutorial_readerArticle_item2 = R.string.tutorial_readerArticle_item2;
    public static final int tutorial_readerArticle_item3 = R.string.tutorial_readerArticle_item3;
    public static final int tutorial_readerArticle_item4 = R.string.tutorial_readerArticle_item4;
    public static final int tutorial_readerArticle_subtitle = R.string.tutorial_readerArticle_subtitle;
    public static final int tutorial_readerArticle_title = R.string.tutorial_readerArticle_title;
    public static final int tutorial_readerPDF_item1 = R.string.tutorial_readerPDF_item1;
    public static final int tutorial_readerPDF_item2 = R.string.tutorial_readerPDF_item2;
    public static final int tutorial_readerPDF_item3 = R.string.tutorial_readerPDF_item3;
    public static final int tutorial_readerPDF_subtitle = R.string.tutorial_readerPDF_subtitle;
    public static final int tutorial_readerPDF_title = R.string.tutorial_readerPDF_title;
    public static final int tutorial_title = R.string.tutorial_title;
    public static final int tutorial_welcome_subtitle = R.string.tutorial_welcome_subtitle;
    public static final int tutorial_welcome_title = R.string.tutorial_welcome_title;
  }

  /** Drawables. */
  public static final class DrawableRes {
    /**
     * Drawable ids for icons, button backgrounds and tutorial images.
     */
    public static final int bg_button_icon = R.drawable.bg_button_icon;
    public static final int bg_button_icon_primary = R.drawable.bg_button_icon_primary;
    public static final int ic_account_circle_black_24dp = R.drawable.ic_account_circle_black_24dp;
    public static final int ic_delete_black = R.drawable.ic_delete_black;
    public static final int ic_favorite_white_24dp = R.drawable.ic_favorite_white_24dp;
    public static final int ic_file_download = R.drawable.ic_file_download;
    public static final int ic_help_black_24dp = R.drawable.ic_help_black_24dp;
    public static final int ic_info = R.drawable.ic_info;
    public static final int ic_keyboard_arrow_down_black_24dp = R.drawable.ic_keyboard_arrow_down_black_24dp;
    public static final int ic_list_24dp = R.drawable.ic_list_24dp;
    public static final int ic_now_widgets = R.drawable.ic_now_widgets;
    public static final int ic_person = R.drawable.ic_person;
    public static final int ic_settings_black_24dp = R.drawable.ic_settings_black_24dp;
    public static final int ic_subject_24dp = R.drawable.ic_subject_24dp;
    public static final int ic_tap_and_play_black_24dp = R.drawable.ic_tap_and_play_black_24dp;
    public static final int ic_verified_user_black_24dp = R.drawable.ic_verified_user_black_24dp;
    public static final int ic_visibility_24dp = R.drawable.ic_visibility_24dp;
    public static final int ic_visibility_white_24dp = R.drawable.ic_visibility_white_24dp;
    public static final int logo_evdarix = R.drawable.logo_evdarix;
    public static final int swipe_horizontal = R.drawable.swipe_horizontal;
    public static final int swipe_vertical = R.drawable.swipe_vertical;
    public static final int tap_hold = R.drawable.tap_hold;
    public static final int tutorial_kiosk = R.drawable.tutorial_kiosk;
    public static final int tutorial_library = R.drawable.tutorial_library;
    public static final int tutorial_reader_article = R.drawable.tutorial_reader_article;
    public static final int tutorial_reader_pdf = R.drawable.tutorial_reader_pdf;
  }

  /** Colours. */
  public static final class ColorRes {
    /**
     * Colour ids from the theme.
     */
    public static final int theme_main_tint_color = R.color.theme_main_tint_color;
    public static final int theme_primary = R.color.theme_primary;
    public static final int white = R.color.white;
  }

  /** Dimensions. */
  public static final class DimenRes {
    /**
     * Dimension ids; read them through getDimensionPixelSize or a similar call to get pixels for
     * the current display.
     */
    public static final int fragment_catalog_category_cell_width = R.dimen.fragment_catalog_category_cell_width;
    public static final int fragment_catalog_category_height = R.dimen.fragment_catalog_category_height;
    public static final int theme_default_spacing = R.dimen.theme_default_spacing;
  }

  /** View ids of the layouts. */
  public static final class IdRes {
    /**
     * View ids used with findViewById on the module's layouts.
     */
    public static final int backgroundSelectedIssue = R.id.backgroundSelectedIssue;
    public static final int buttonConnection = R.id.buttonConnection;
    public static final int buttonDownload = R.id.buttonDownload;
    public static final int buttonFavorite = R.id.buttonFavorite;
    public static final int buttonMainAction = R.id.buttonMainAction;
    public static final int buttonPreview = R.id.buttonPreview;
    public static final int buttonSummary = R.id.buttonSummary;
    public static final int buttonVersion = R.id.buttonVersion;
    public static final int buttonVersionText = R.id.buttonVersionText;
    public static final int containerNativeAd = R.id.containerNativeAd;
    public static final int editTextSearch = R.id.editTextSearch;
    public static final int image = R.id.image;
    public static final int imageButtonClear = R.id.imageButtonClear;
    public static final int imageCover = R.id.imageCover;
    public static final int imageDownload = R.id.imageDownload;
    public static final int imagePause = R.id.imagePause;
    public static final int imageView = R.id.imageView;
    public static final int item_issue_dot = R.id.item_issue_dot;
    public static final int progressBar = R.id.progressBar;
    public static final int progressLoading = R.id.progressLoading;
    public static final int recyclerAddins = R.id.recyclerAddins;
    public static final int recyclerOtherIssues = R.id.recyclerOtherIssues;
    public static final int recyclerView = R.id.recyclerView;
    public static final int searchEditText = R.id.searchEditText;
    public static final int text = R.id.text;
    public static final int textAddins = R.id.textAddins;
    public static final int textAllIsssues = R.id.textAllIsssues;
    public static final int textSelectedIssueArticleMode = R.id.textSelectedIssueArticleMode;
    public static final int textSelectedIssueDate = R.id.textSelectedIssueDate;
    public static final int textSelectedIssueTitle = R.id.textSelectedIssueTitle;
    public static final int textTitle = R.id.textTitle;
    public static final int viewBackground = R.id.viewBackground;
    public static final int viewButtonDownload = R.id.viewButtonDownload;
    public static final int viewCoverTitle = R.id.viewCoverTitle;
    public static final int zoomedImageView = R.id.zoomedImageView;
  }

  /** Layouts. */
  public static final class LayoutRes {
    /**
     * Layout ids for inflating the module's views and list items.
     */
    public static final int button_icon = R.layout.button_icon;
    public static final int fragment_title_v2 = R.layout.fragment_title_v2;
    public static final int item_issue = R.layout.item_issue;
    public static final int item_search_title = R.layout.item_search_title;
    public static final int view_button_main_action = R.layout.view_button_main_action;
    public static final int view_cover_title = R.layout.view_cover_title;
    public static final int view_download_button = R.layout.view_download_button;
    public static final int view_search = R.layout.view_search;
    public static final int view_search_edit_text = R.layout.view_search_edit_text;
    public static final int view_zoomed_image = R.layout.view_zoomed_image;
  }

  /** Attributes of the custom views. */
  public static final class StyleableRes {
    /**
     * ButtonIcon is the attribute array passed to obtainStyledAttributes, and ButtonIcon_icon is
     * the index of the icon attribute within that array, so the two must be used together.
     */
    public static final int[] ButtonIcon = R.styleable.ButtonIcon;
    public static final int ButtonIcon_icon = R.styleable.ButtonIcon_icon;
  }
}
