/*
 * Defines fixed int identifiers, all inside the nested StringIds holder, for code that needs a
 * numeric key picked by name. Nothing here runs. Every member is a static final int set from a
 * literal, so each is a compile-time constant that javac copies into any class reading it, and
 * there is no shared mutable state or call order to respect. Taken together, the values form one
 * unbroken run from 2131689472 to 2131689789, and no number is used twice. Source order and
 * numeric order differ in a few places, noted where they occur. A changed value reaches a reader
 * only after that reader is recompiled.
 */
package com.evdarix.resources;

/**
 * Final, so no subclass can add groups beside or shadow the nested holder. The class has no fields
 * of its own and serves only as the outer name in ResourceIds.StringIds.
 */
public final class ResourceIds {
	
	/**
	 * Static nested, so the constants are read as ResourceIds.StringIds.name without any outer
	 * instance. Each field name must be unique here or compilation fails. A repeated value,
	 * however, would compile silently, so keeping the numbers distinct depends only on care when
	 * editing.
	 */
	public final static class StringIds {
		/**
		 * Lowest value in the whole run. The lines from here through
		 * abc_toolbar_collapse_description each add one, ending at 2131689500. Callers write the
		 * name and get the number inlined, so moving lines around changes nothing, while editing a
		 * literal changes what every recompiled reader uses.
		 */
		public static final int abc_action_bar_home_description = 2131689472;
	    public static final int abc_action_bar_up_description = 2131689473;
	    public static final int abc_action_menu_overflow_description = 2131689474;
	    public static final int abc_action_mode_done = 2131689475;
	    public static final int abc_activity_chooser_view_see_all = 2131689476;
	    public static final int abc_activitychooserview_choose_application = 2131689477;
	    public static final int abc_capital_off = 2131689478;
	    public static final int abc_capital_on = 2131689479;
	    /**
	     * The twelve font family entries keep the one-step spacing, 2131689480 through 2131689491,
	     * in the same order as their names.
	     */
	    public static final int abc_font_family_body_1_material = 2131689480;
	    public static final int abc_font_family_body_2_material = 2131689481;
	    public static final int abc_font_family_button_material = 2131689482;
	    public static final int abc_font_family_caption_material = 2131689483;
	    public static final int abc_font_family_display_1_material = 2131689484;
	    public static final int abc_font_family_display_2_material = 2131689485;
	    public static final int abc_font_family_display_3_material = 2131689486;
	    public static final int abc_font_family_display_4_material = 2131689487;
	    public static final int abc_font_family_headline_material = 2131689488;
	    public static final int abc_font_family_menu_material = 2131689489;
	    public static final int abc_font_family_subhead_material = 2131689490;
	    public static final int abc_font_family_title_material = 2131689491;
	    /**
	     * The search entries take 2131689492 to 2131689497. The two following share-with entries
	     * take 2131689498 and 2131689499, so the group before ads_announce_title ends one below
	     * its value.
	     */
	    public static final int abc_search_hint = 2131689492;
	    public static final int abc_searchview_description_clear = 2131689493;
	    public static final int abc_searchview_description_query = 2131689494;
	    public static final int abc_searchview_description_search = 2131689495;
	    public static final int abc_searchview_description_submit = 2131689496;
	    public static final int abc_searchview_description_voice = 2131689497;
	    public static final int abc_shareactionprovider_share_with = 2131689498;
	    public static final int abc_shareactionprovider_share_with_application = 2131689499;
	    public static final int abc_toolbar_collapse_description = 2131689500;
	    
		/**
		 * 2131689501 follows directly on 2131689500 above. The blank lines around it are layout
		 * only and mark no gap in the numbering.
		 */
		public static final int ads_announce_title = 2131689501;

		/**
		 * These three entries carry 2131689502, 2131689503 and 2131689504 and sit between two
		 * larger groups without a break in the count.
		 */
		public static final int app_name = 2131689502;
		public static final int appbar_scrolling_view_behavior = 2131689503;
		public static final int bottom_sheet_behavior = 2131689504;
		/**
		 * This group runs from 2131689505 to 2131689524 in name order. Each entry ending in _tv
		 * sits right after its plain twin, so the audio track pair holds 2131689510 and
		 * 2131689511, one apart.
		 */
		public static final int brightcove_arrow_down = 2131689505;
	    public static final int brightcove_arrow_up = 2131689506;
	    public static final int brightcove_audio_track_selection = 2131689507;
	    public static final int brightcove_caption_selection = 2131689508;
	    public static final int brightcove_captioning_title = 2131689509;
	    public static final int brightcove_controls_audio_tracks = 2131689510;
	    public static final int brightcove_controls_audio_tracks_tv = 2131689511;
	    public static final int brightcove_controls_captions = 2131689512;
	    public static final int brightcove_controls_captions_tv = 2131689513;
	    public static final int brightcove_controls_enter_full_screen = 2131689514;
	    public static final int brightcove_controls_exit_full_screen = 2131689515;
	    public static final int brightcove_controls_fast_backward = 2131689516;
	    public static final int brightcove_controls_fast_forward = 2131689517;
	    public static final int brightcove_controls_live = 2131689518;
	    public static final int brightcove_controls_pause = 2131689519;
	    public static final int brightcove_controls_play = 2131689520;
	    public static final int brightcove_controls_player_options = 2131689521;
	    public static final int brightcove_controls_rewind = 2131689522;
	    public static final int brightcove_controls_vr_mode = 2131689523;
	    public static final int brightcove_settings = 2131689524;
	    /**
	     * The captioning entries hold 2131689525 through 2131689539. Since they are constants,
	     * they may serve as case labels in a switch, where two labels with one value would fail to
	     * compile.
	     */
	    public static final int captioning_background_color = 2131689525;
	    public static final int captioning_background_opacity = 2131689526;
	    public static final int captioning_custom_options_title = 2131689527;
	    public static final int captioning_edge_color = 2131689528;
	    public static final int captioning_edge_type = 2131689529;
	    public static final int captioning_foreground_color = 2131689530;
	    public static final int captioning_foreground_opacity = 2131689531;
	    public static final int captioning_preset = 2131689532;
	    public static final int captioning_preview_characters = 2131689533;
	    public static final int captioning_preview_text = 2131689534;
	    public static final int captioning_standard_options_title = 2131689535;
	    public static final int captioning_text_size = 2131689536;
	    public static final int captioning_typeface = 2131689537;
	    public static final int captioning_window_color = 2131689538;
	    public static final int captioning_window_opacity = 2131689539;
		
		/**
		 * A single entry at 2131689540. Its neighbours on either side hold 2131689539 and
		 * 2131689541, so it fills the only slot between the two groups.
		 */
		public static final int character_counter_pattern = 2131689540;
		
	    /**
	     * The color entries take 2131689541 to 2131689550 in name order. That is why color_none
	     * (2131689547) falls between color_magenta and color_red rather than at either end.
	     */
	    public static final int color_black = 2131689541;
	    public static final int color_blue = 2131689542;
	    public static final int color_custom = 2131689543;
	    public static final int color_cyan = 2131689544;
	    public static final int color_green = 2131689545;
	    public static final int color_magenta = 2131689546;
	    public static final int color_none = 2131689547;
	    public static final int color_red = 2131689548;
	    public static final int color_white = 2131689549;
	    public static final int color_yellow = 2131689550;
	    
		/**
		 * This block climbs from 2131689551 to 2131689568 with no skipped value. The entries
		 * grouped by the long common prefix occupy 2131689552 through 2131689565.
		 */
		public static final int com_crashlytics_android_build_id = 2131689551;
		public static final int common_google_play_services_enable_button = 2131689552;
		public static final int common_google_play_services_enable_text = 2131689553;
		public static final int common_google_play_services_enable_title = 2131689554;
		public static final int common_google_play_services_install_button = 2131689555;
		public static final int common_google_play_services_install_text = 2131689556;
		public static final int common_google_play_services_install_title = 2131689557;
		public static final int common_google_play_services_notification_ticker = 2131689558;
		public static final int common_google_play_services_unknown_issue = 2131689559;
		public static final int common_google_play_services_unsupported_text = 2131689560;
		public static final int common_google_play_services_update_button = 2131689561;
		public static final int common_google_play_services_update_text = 2131689562;
		public static final int common_google_play_services_update_title = 2131689563;
		public static final int common_google_play_services_updating_text = 2131689564;
		public static final int common_google_play_services_wear_update_text = 2131689565;
		public static final int common_open_on_phone = 2131689566;
		public static final int common_signin_button_text = 2131689567;
		public static final int common_signin_button_text_long = 2131689568;

		/**
		 * The desc entries take eleven values, 2131689569 to 2131689579. They are plain ints like
		 * the rest, and no type separates them from any other int a caller might pass.
		 */
		public static final int desc_audio_tracks = 2131689569;
	    public static final int desc_captions = 2131689570;
	    public static final int desc_enter_full_screen = 2131689571;
	    public static final int desc_exit_full_screen = 2131689572;
	    public static final int desc_fast_forward = 2131689573;
	    public static final int desc_live = 2131689574;
	    public static final int desc_pause = 2131689575;
	    public static final int desc_play = 2131689576;
	    public static final int desc_player_options = 2131689577;
	    public static final int desc_rewind = 2131689578;
	    public static final int desc_vr_mode = 2131689579;
		
	    /**
	     * From here the numbers climb by one per line to ks_terms_of_use_title at 2131689679. The
	     * single exception is the three login restore entries further down.
	     */
	    public static final int fileprovider_authority = 2131689580;
	    public static final int fragment_catalog_favorite_title = 2131689581;
	    public static final int gcm_defaultSenderId = 2131689582;
	    public static final int gcm_fallback_notification_channel_label = 2131689583;
	    public static final int google_api_key = 2131689584;
	    public static final int google_app_id = 2131689585;
	    public static final int google_crash_reporting_api_key = 2131689586;
	    public static final int kc_choose_google_account_description = 2131689587;
	    public static final int ks_about_collecting_data = 2131689588;
	    public static final int ks_about_contact_button_text = 2131689589;
	    public static final int ks_about_contact_subject = 2131689590;
	    public static final int ks_about_contact_version = 2131689591;
	    public static final int ks_about_evdarix_text = 2131689592;
	    public static final int ks_about_evdarix_website = 2131689593;
	    public static final int ks_about_title = 2131689594;
	    public static final int ks_account_login_forgot_password_text = 2131689595;
	    public static final int ks_account_login_form_label_login = 2131689596;
	    public static final int ks_account_login_form_label_password = 2131689597;
	    public static final int ks_account_login_form_placeholder_login = 2131689598;
	    public static final int ks_account_login_form_placeholder_password = 2131689599;
	    public static final int ks_account_login_form_text = 2131689600;
	    public static final int ks_account_login_form_title = 2131689601;
	    /**
	     * This line holds 2131689604, while the two lines after it hold 2131689602 and 2131689603,
	     * and the signin entry resumes the sequence at 2131689605. The three values stay distinct,
	     * so comparisons and switch labels see no clash. Anyone finding the next free number by
	     * adding one to the line above would get it wrong here.
	     */
	    public static final int ks_account_login_restore_button_text = 2131689604;
	    public static final int ks_account_login_restore_text = 2131689602;
	    public static final int ks_account_login_restore_title = 2131689603;
	    public static final int ks_account_login_signin_button_text = 2131689605;
	    /**
	     * Numbering is back in source order from 2131689606. The account member entries then take
	     * 2131689607 through 2131689610.
	     */
	    public static final int ks_account_member_credits = 2131689606;
	    public static final int ks_account_member_form_account_info = 2131689607;
	    public static final int ks_account_member_form_label_login = 2131689608;
	    public static final int ks_account_member_form_logout_button_text = 2131689609;
	    public static final int ks_account_member_form_title = 2131689610;
	    public static final int ks_account_title = 2131689611;
	    public static final int ks_account_title_drawer = 2131689612;
	    public static final int ks_catalog_category_banner_add_favorite = 2131689613;
	    public static final int ks_catalog_category_header_all = 2131689614;
	    public static final int ks_core_authentication_title = 2131689615;
	    public static final int ks_core_consumable_expires_date = 2131689616;
	    public static final int ks_core_consumable_use = 2131689617;
	    public static final int ks_core_consumable_use_finish_no_remaining_credits_toast = 2131689618;
	    public static final int ks_core_consumable_use_finish_toast = 2131689619;
	    public static final int ks_core_consumable_use_popup_message = 2131689620;
	    public static final int ks_core_consumable_use_popup_title = 2131689621;
	    /**
	     * The nine status entries hold 2131689622 to 2131689630 consecutively. A range test on
	     * these values would only keep matching the same nine entries if no entry were inserted
	     * between them with a new number.
	     */
	    public static final int ks_core_issue_status_downloadable = 2131689622;
	    public static final int ks_core_issue_status_downloaded = 2131689623;
	    public static final int ks_core_issue_status_downloading = 2131689624;
	    public static final int ks_core_issue_status_installing = 2131689625;
	    public static final int ks_core_issue_status_paused = 2131689626;
	    public static final int ks_core_issue_status_purchasable = 2131689627;
	    public static final int ks_core_issue_status_purchasing = 2131689628;
	    public static final int ks_core_issue_status_read = 2131689629;
	    public static final int ks_core_issue_status_waiting = 2131689630;
	    public static final int ks_core_module_base_webview_noclient = 2131689631;
	    public static final int ks_core_popup_confirm_subscription_text = 2131689632;
	    public static final int ks_core_popup_confirm_subscription_title = 2131689633;
	    public static final int ks_core_popup_error_title = 2131689634;
	    public static final int ks_core_popup_fail_authentication_text = 2131689635;
	    public static final int ks_core_popup_issue_cannot_be_downloaded = 2131689636;
	    public static final int ks_core_popup_max_download_for_issue_text = 2131689637;
	    public static final int ks_core_popup_no_network_connection_text = 2131689638;
	    public static final int ks_core_popup_purchase_already = 2131689639;
	    public static final int ks_core_popup_purchase_failure = 2131689640;
	    public static final int ks_core_popup_purchase_not_found = 2131689641;
	    public static final int ks_core_popup_purchase_success = 2131689642;
	    public static final int ks_core_popup_release_access_failure_message = 2131689643;
	    public static final int ks_core_popup_release_access_failure_title = 2131689644;
	    public static final int ks_core_popup_success_authentication_text = 2131689645;
	    public static final int ks_core_toast_no_free_space = 2131689646;
	    /**
	     * The kiosk front entries take 2131689647 through 2131689655. The title, drawer and
	     * version picker entries that follow continue to 2131689660.
	     */
	    public static final int ks_kiosk_front_issue_view_detail_action_addins = 2131689647;
	    public static final int ks_kiosk_front_issue_view_detail_action_all_issues = 2131689648;
	    public static final int ks_kiosk_front_issue_view_detail_action_summary = 2131689649;
	    public static final int ks_kiosk_front_issue_view_detail_added_favorite = 2131689650;
	    public static final int ks_kiosk_front_issue_view_detail_article_mode = 2131689651;
	    public static final int ks_kiosk_front_issue_view_detail_summary_empty_text = 2131689652;
	    public static final int ks_kiosk_front_issue_view_preview_button_title = 2131689653;
	    public static final int ks_kiosk_front_issue_view_signin_button_text = 2131689654;
	    public static final int ks_kiosk_front_issue_view_summary_button_title = 2131689655;
	    public static final int ks_kiosk_title = 2131689656;
	    public static final int ks_kiosk_title_drawer = 2131689657;
	    public static final int ks_kiosk_version_no_issues_message = 2131689658;
	    public static final int ks_kiosk_version_picker_cancel = 2131689659;
	    public static final int ks_kiosk_version_picker_title = 2131689660;
	    /**
	     * The library entries take 2131689661 to 2131689668 in name order. The delete_with_count
	     * entry is numbered like any other, and nothing here fixes how a count is joined to its
	     * text.
	     */
	    public static final int ks_library_delete_button_delete_with_count = 2131689661;
	    public static final int ks_library_delete_button_deselect_all = 2131689662;
	    public static final int ks_library_delete_button_select_all = 2131689663;
	    public static final int ks_library_empty_text = 2131689664;
	    public static final int ks_library_navigation_filter_local = 2131689665;
	    public static final int ks_library_navigation_filter_purchases = 2131689666;
	    public static final int ks_library_title = 2131689667;
	    public static final int ks_library_title_drawer = 2131689668;
	    public static final int ks_navigation_drawer_close = 2131689669;
	    public static final int ks_navigation_drawer_open = 2131689670;
	    public static final int ks_news_title = 2131689671;
	    public static final int ks_privacy_policy_title = 2131689672;
	    public static final int ks_purchases_device_google_account_not_synchronized = 2131689673;
	    public static final int ks_purchases_device_google_account_synchronized = 2131689674;
	    public static final int ks_purchases_restore = 2131689675;
	    public static final int ks_sharing_mail_interesting = 2131689676;
	    public static final int ks_support_email_content = 2131689677;
	    public static final int ks_support_email_title = 2131689678;
	    /**
	     * This entry closes the block at 2131689679. The next number, 2131689680, is not on the
	     * following lines but further down at ks_core_error_external_storage_not_mounted, because
	     * the settings group sits in between.
	     */
	    public static final int ks_terms_of_use_title = 2131689679;


	    /**
	     * The settings group holds 2131689702 to 2131689710, yet it appears above entries with
	     * smaller values. Source position has no effect on a constant, so this placement only
	     * changes where a reader has to look.
	     */
	    public static final int settings_cell_download_automatically_addins_title = 2131689702;
	    public static final int settings_cell_download_automatically_title = 2131689703;
	    public static final int settings_cell_download_wifionly_title = 2131689704;
	    public static final int settings_cell_offline_mode_title = 2131689705;
	    public static final int settings_label_download = 2131689706;
	    public static final int settings_offline_mode_title = 2131689708;
	    public static final int settings_storage_option_use_external_storage = 2131689709;
	    public static final int settings_storage_title = 2131689710;
	    /**
	     * Listed last in its group but numbered in the middle. Its 2131689707 sits between
	     * settings_label_download at 2131689706 and settings_offline_mode_title at 2131689708.
	     */
	    public static final int settings_title = 2131689707;
	    
	    /**
	     * The run resumes here at 2131689680, one past ks_terms_of_use_title, and continues
	     * without a gap to search_title at 2131689701. That is why the settings numbers above
	     * begin at 2131689702.
	     */
	    public static final int ks_core_error_external_storage_not_mounted = 2131689680;
	    public static final int ks_core_popup_warning_logout_will_cancel_download = 2131689681;
	    public static final int ks_google_account_selector = 2131689682;
	    public static final int ks_popup_restore_purchases_failure = 2131689683;
	    public static final int ks_popup_restore_purchases_no_purchases = 2131689684;
	    public static final int ks_popup_restore_purchases_restore_already_running = 2131689685;
	    public static final int ks_popup_restore_purchases_success = 2131689686;
	    public static final int ks_popup_warning_offline_mode = 2131689687;
	    
	    /**
	     * These three entries fill 2131689688 to 2131689690. The single entry after them takes
	     * 2131689691.
	     */
	    public static final int multiple_account_warning = 2131689688;
	    public static final int navigation_drawer_close_kcdebug = 2131689689;
	    public static final int navigation_drawer_open_kcdebug = 2131689690;
	    
	    public static final int password_toggle_content_description = 2131689691;
	    
	    /**
	     * The path and pdf entries take 2131689692 to 2131689696. The five lines that follow run
	     * on to 2131689701, where the run jumps to the settings group.
	     */
	    public static final int path_password_eye = 2131689692;
	    public static final int path_password_eye_mask_strike_through = 2131689693;
	    public static final int path_password_eye_mask_visible = 2131689694;
	    public static final int path_password_strike_through = 2131689695;
	    public static final int pdf_reader_app_name = 2131689696;
	    public static final int project_id = 2131689697;
	    public static final int push_sender_ids = 2131689698;
	    public static final int reader_legacy_page = 2131689699;
	    public static final int search_menu_title = 2131689700;
	    public static final int search_title = 2131689701;
	    
	    
	    /**
	     * The run picks up at 2131689711, one past the settings group's highest value of
	     * 2131689710. From here on, numeric order matches source order to the end of the class.
	     */
	    public static final int ssl_error_message = 2131689711;
	    public static final int ssl_error_title = 2131689712;
	    public static final int status_bar_notification_info_overflow = 2131689713;
	    /**
	     * The text annotation entries take 2131689714 to 2131689737. Names are ordered as text,
	     * not by the digits they contain.
	     */
	    public static final int text_annot_menu_item_color = 2131689714;
	    public static final int text_annot_menu_item_color_black = 2131689715;
	    public static final int text_annot_menu_item_color_blue = 2131689716;
	    public static final int text_annot_menu_item_color_green = 2131689717;
	    public static final int text_annot_menu_item_color_orange = 2131689718;
	    public static final int text_annot_menu_item_color_purple = 2131689719;
	    public static final int text_annot_menu_item_color_red = 2131689720;
	    public static final int text_annot_menu_item_color_white = 2131689721;
	    public static final int text_annot_menu_item_color_yellow = 2131689722;
	    public static final int text_annot_menu_item_delete = 2131689723;
	    public static final int text_annot_menu_item_edit = 2131689724;
	    public static final int text_annot_menu_item_opacity = 2131689725;
	    /**
	     * Because the suffixes sort as text, _100 receives 2131689727 ahead of _25 at 2131689728.
	     * Adding one to an opacity id therefore does not give the entry with the next larger
	     * number in its name.
	     */
	    public static final int text_annot_menu_item_opacity_10 = 2131689726;
	    public static final int text_annot_menu_item_opacity_100 = 2131689727;
	    public static final int text_annot_menu_item_opacity_25 = 2131689728;
	    public static final int text_annot_menu_item_opacity_50 = 2131689729;
	    public static final int text_annot_menu_item_opacity_75 = 2131689730;
	    public static final int text_annot_menu_item_width = 2131689731;
	    /**
	     * The same text ordering applies to widths: _1 is 2131689732, _11 is 2131689733 and _3 is
	     * 2131689734. The digits in a name cannot be turned into its id by arithmetic.
	     */
	    public static final int text_annot_menu_item_width_1 = 2131689732;
	    public static final int text_annot_menu_item_width_11 = 2131689733;
	    public static final int text_annot_menu_item_width_3 = 2131689734;
	    public static final int text_annot_menu_item_width_5 = 2131689735;
	    public static final int text_annot_menu_item_width_7 = 2131689736;
	    public static final int text_annot_menu_item_width_9 = 2131689737;
	    /**
	     * The general text entries take 2131689738 to 2131689744, and the two time entries follow
	     * at 2131689745 and 2131689746.
	     */
	    public static final int text_cancel = 2131689738;
	    public static final int text_ok = 2131689739;
	    public static final int text_password = 2131689740;
	    public static final int text_rotate_lock = 2131689741;
	    public static final int text_rotate_unlock = 2131689742;
	    public static final int text_search_found_fail = 2131689743;
	    public static final int text_search_progress = 2131689744;
	    public static final int time_placeholder = 2131689745;
	    public static final int time_separator = 2131689746;
	    /**
	     * These four entries take 2131689747 to 2131689750. The network toast follows at
	     * 2131689751 just before the tutorial group.
	     */
	    public static final int title_activity_kcdebug = 2131689747;
	    public static final int title_v2_issue_number = 2131689748;
	    public static final int title_v2_label_free = 2131689749;
	    public static final int title_v2_tuto_mode_article_title = 2131689750;
	    public static final int toast_no_network = 2131689751;
	    public static final int tutorial_action_button_login = 2131689752;
	    public static final int tutorial_action_subtitle_login = 2131689753;
	    public static final int tutorial_action_title = 2131689754;
	    public static final int tutorial_button_skip = 2131689755;
	    /**
	     * The tutorial entries run from 2131689752 to 2131689782. Names with capitals such as
	     * readerArticle are ordered after the lowercase library names, which matches plain
	     * character-code ordering.
	     */
	    public static final int tutorial_kiosk_item1 = 2131689756;
	    public static final int tutorial_kiosk_item2 = 2131689757;
	    public static final int tutorial_kiosk_item3 = 2131689758;
	    public static final int tutorial_kiosk_item4 = 2131689759;
	    public static final int tutorial_kiosk_subtitle = 2131689760;
	    public static final int tutorial_kiosk_subtitle_no_purchases = 2131689761;
	    public static final int tutorial_kiosk_title = 2131689762;
	    public static final int tutorial_library_item1 = 2131689763;
	    public static final int tutorial_library_item2 = 2131689764;
	    public static final int tutorial_library_item3 = 2131689765;
	    public static final int tutorial_library_subtitle = 2131689766;
	    public static final int tutorial_library_subtitle_no_purchases = 2131689767;
	    public static final int tutorial_library_title = 2131689768;
	    public static final int tutorial_readerArticle_item1 = 2131689769;
	    public static final int tutorial_readerArticle_item2 = 2131689770;
	    public static final int tutorial_readerArticle_item3 = 2131689771;
	    public static final int tutorial_readerArticle_item4 = 2131689772;
	    public static final int tutorial_readerArticle_subtitle = 2131689773;
	    public static final int tutorial_readerArticle_title = 2131689774;
	    /**
	     * The readerPDF entries hold 2131689775 to 2131689779. The closing tutorial title and
	     * welcome entries finish the group at 2131689782.
	     */
	    public static final int tutorial_readerPDF_item1 = 2131689775;
	    public static final int tutorial_readerPDF_item2 = 2131689776;
	    public static final int tutorial_readerPDF_item3 = 2131689777;
	    public static final int tutorial_readerPDF_subtitle = 2131689778;
	    public static final int tutorial_readerPDF_title = 2131689779;
	    public static final int tutorial_title = 2131689780;
	    public static final int tutorial_welcome_subtitle = 2131689781;
	    public static final int tutorial_welcome_title = 2131689782;
	    
	    
	    
	    /**
	     * The last group takes 2131689783 to 2131689789. The doubled space before one of its names
	     * is only whitespace and does not affect the field.
	     */
	    public static final int wonderpush_cancel = 2131689783;
	    public static final int wonderpush_close = 2131689784;
	    public static final int  wonderpush_could_not_open_location = 2131689785;
	    public static final int wonderpush_network_error = 2131689786;
	    public static final int wonderpush_open = 2131689787;
	    public static final int wonderpush_retry = 2131689788;
	    /**
	     * Closes the holder. 2131689789 is the highest value in use, so 2131689790 is the lowest
	     * number above the run that no field here takes.
	     */
	    public static final int wonderpush_view = 2131689789;
	}
}
