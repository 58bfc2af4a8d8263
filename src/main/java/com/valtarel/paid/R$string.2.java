package com.valtarel.paid;

/**
 * Each constant is an Android string resource identifier, passed to calls such as
 * Context.getString(int) to fetch the text for the current locale. The values are assigned by the
 * resource build, so a string is added or renamed in the string resources, not here. A value
 * edited by hand no longer matches the compiled resource table, and lookups then fail or return a
 * different string.
 */
public final class R$string {
    /**
     * The identifiers run without gaps, one per name, in name order. The first here is 0x7f0f065e
     * and the last is 0x7f0f07a4. That is a difference of 0x146 = 326, so this block holds 327
     * consecutive strings. Adding a string whose name sorts in the middle moves every later value
     * up by one. Stored or transmitted identifiers therefore do not survive a rebuild; persist the
     * name instead.
     */
    public static final int route_editor_message_file_moved_1 = 0x7f0f065e;
    public static final int route_editor_message_file_moved_2 = 0x7f0f065f;
    public static final int route_editor_message_invalid_file = 0x7f0f0660;
    public static final int route_editor_message_no_gps = 0x7f0f0661;
    public static final int route_editor_message_unknown_gps_position = 0x7f0f0662;
    public static final int route_editor_message_waypoints_missing = 0x7f0f0663;
    public static final int route_editor_myPosition_waypoint_name = 0x7f0f0664;
    public static final int route_editor_no_route_found_message = 0x7f0f0665;
    public static final int route_editor_no_route_found_title = 0x7f0f0666;
    public static final int route_editor_radioBuoyPort_text = 0x7f0f0667;
    public static final int route_editor_radioBuoyStarboard_text = 0x7f0f0668;
    public static final int route_editor_radioBuoyThrough_text = 0x7f0f0669;
    public static final int route_editor_set_reverse_name_txt = 0x7f0f066a;
    public static final int route_editor_textViewLabelLength_text = 0x7f0f066b;
    public static final int route_editor_textViewLength_text = 0x7f0f066c;
    public static final int route_editor_textViewOpenRoute_text = 0x7f0f066d;
    public static final int route_editor_textViewRouteName_text = 0x7f0f066e;
    public static final int route_editor_textViewWaypointName_text = 0x7f0f066f;
    public static final int route_editor_textViewWaypointType_text = 0x7f0f0670;
    public static final int route_editor_warn_max_intermediary_points_msg = 0x7f0f0671;
    public static final int routing_chooser_alertDialogDeleteRouting_message = 0x7f0f0672;
    public static final int routing_chooser_alertDialogDeleteRouting_title = 0x7f0f0673;
    public static final int routing_chooser_buttonCancel = 0x7f0f0674;
    public static final int routing_chooser_buttonDelete = 0x7f0f0675;
    public static final int routing_chooser_buttonOk = 0x7f0f0676;
    public static final int routing_chooser_message_file_moved = 0x7f0f0677;
    public static final int routing_chooser_message_file_moved_failed = 0x7f0f0678;
    public static final int routing_chooser_message_no_file_found = 0x7f0f0679;
    public static final int routing_chooser_ok_no_file_found = 0x7f0f067a;
    public static final int routing_chooser_textViewTitle = 0x7f0f067b;
    public static final int routing_chooser_title_no_file_found = 0x7f0f067c;
    public static final int routing_radiogroup_remove_button_negative = 0x7f0f067d;
    public static final int routing_radiogroup_remove_button_positive = 0x7f0f067e;
    public static final int routing_radiogroup_remove_first = 0x7f0f067f;
    public static final int routing_radiogroup_remove_fourth = 0x7f0f0680;
    public static final int routing_radiogroup_remove_message = 0x7f0f0681;
    public static final int routing_radiogroup_remove_message1 = 0x7f0f0682;
    public static final int routing_radiogroup_remove_second = 0x7f0f0683;
    public static final int routing_radiogroup_remove_third = 0x7f0f0684;
    public static final int routing_radiogroup_remove_title = 0x7f0f0685;
    /**
     * These are static final int constants initialised with literals, so Java copies their values
     * into every class that uses them at compile time. A changed value reaches a caller only when
     * that caller is recompiled against this class.
     */
    public static final int samples = 0x7f0f0686;
    public static final int scan = 0x7f0f0687;
    public static final int scanning = 0x7f0f0688;
    public static final int search_menu_title = 0x7f0f0689;
    /**
     * The order is by character code, not case-insensitive alphabetical. Upper-case letters sort
     * before lower-case ones. So sendmail_GMN_message1 comes before
     * sendmail_Great_Circle_message1, because 'M' (0x4D) is below 'r' (0x72). Likewise
     * sendmail_SailDocs_message1 comes before sendmail_axcess_point_mail_add_email_address,
     * because 'S' (0x53) is below 'a' (0x61). Renaming a string with only a case change can
     * therefore shift its identifier.
     */
    public static final int sendmail_GMN_message1 = 0x7f0f068a;
    public static final int sendmail_Great_Circle_message1 = 0x7f0f068b;
    public static final int sendmail_SailDocs_message1 = 0x7f0f068c;
    public static final int sendmail_SailGrib_message1 = 0x7f0f068d;
    public static final int sendmail_axcess_point_mail_add_email_address = 0x7f0f068e;
    public static final int sendmail_axcess_point_mail_not_spooled_msg = 0x7f0f068f;
    public static final int sendmail_axcess_point_mail_pb_spooling_msg = 0x7f0f0690;
    public static final int sendmail_axcess_point_mail_spooled_msg = 0x7f0f0691;
    public static final int sendmail_message2 = 0x7f0f0692;
    public static final int sendmail_msgbox_days = 0x7f0f0693;
    public static final int sendmail_msgbox_days2 = 0x7f0f0694;
    public static final int sendmail_msgbox_gridresolution = 0x7f0f0695;
    public static final int sendmail_msgbox_latlonglimits = 0x7f0f0696;
    public static final int sendmail_msgbox_model = 0x7f0f0697;
    public static final int sendmail_msgbox_moving_forecasts = 0x7f0f0698;
    public static final int sendmail_msgbox_parameters = 0x7f0f0699;
    public static final int sendmail_msgbox_subscription = 0x7f0f069a;
    public static final int sendmail_msgbox_subscription_days = 0x7f0f069b;
    public static final int sendmail_msgbox_subscription_interval = 0x7f0f069c;
    public static final int sendmail_msgbox_subscription_time = 0x7f0f069d;
    public static final int sendmail_msgbox_timestep = 0x7f0f069e;
    public static final int sendmail_msgbox_timestep2 = 0x7f0f069f;
    public static final int sendmail_negativebutton = 0x7f0f06a0;
    public static final int sendmail_no_mail_sent_msg = 0x7f0f06a1;
    public static final int sendmail_parameters_modified_msg = 0x7f0f06a2;
    public static final int sendmail_positivebutton = 0x7f0f06a3;
    public static final int sendmail_subject = 0x7f0f06a4;
    public static final int sendmail_title = 0x7f0f06a5;
    public static final int sendmail_xgate_mail_add_email_address = 0x7f0f06a6;
    public static final int sendmail_xgate_mail_not_spooled_msg = 0x7f0f06a7;
    public static final int sendmail_xgate_mail_pb_spooling_msg = 0x7f0f06a8;
    public static final int sendmail_xgate_mail_spooled_msg = 0x7f0f06a9;
    public static final int set_mode_hide_me = 0x7f0f06aa;
    public static final int set_mode_offline = 0x7f0f06ab;
    public static final int set_mode_online = 0x7f0f06ac;
    public static final int set_mode_show_me = 0x7f0f06ad;
    public static final int settings_title_app_language_category = 0x7f0f06ae;
    public static final int settings_title_eigth_category = 0x7f0f06af;
    public static final int settings_title_fifth_category = 0x7f0f06b0;
    public static final int settings_title_first_category = 0x7f0f06b1;
    public static final int settings_title_fourth_category = 0x7f0f06b2;
    public static final int settings_title_graphs_category = 0x7f0f06b3;
    public static final int settings_title_menu_action = 0x7f0f06b4;
    public static final int settings_title_brinotor_charts_category = 0x7f0f06b5;
    public static final int settings_title_ninth_category = 0x7f0f06b6;
    public static final int settings_title_nogozone_category = 0x7f0f06b7;
    public static final int settings_title_offline_charts_category = 0x7f0f06b8;
    public static final int settings_title_online_charts_category = 0x7f0f06b9;
    public static final int settings_title_screen_orientation_category = 0x7f0f06ba;
    public static final int settings_title_second_category = 0x7f0f06bb;
    public static final int settings_title_seventh_category = 0x7f0f06bc;
    public static final int settings_title_sixth_category = 0x7f0f06bd;
    public static final int settings_title_third_category = 0x7f0f06be;
    public static final int sg_getting_grib_model = 0x7f0f06bf;
    public static final int sg_getting_grib_model_full_version = 0x7f0f06c0;
    public static final int sg_getting_grib_no_coverage = 0x7f0f06c1;
    public static final int sg_getting_grib_over_size_limit = 0x7f0f06c2;
    public static final int sg_getting_grib_over_size_limit_1 = 0x7f0f06c3;
    public static final int sg_getting_grib_over_size_limit_2 = 0x7f0f06c4;
    public static final int sg_getting_grib_preparing_file = 0x7f0f06c5;
    public static final int sg_getting_grib_preparing_file_1 = 0x7f0f06c6;
    public static final int sg_getting_grib_preparing_file_2 = 0x7f0f06c7;
    public static final int sg_grib_request_no_network = 0x7f0f06c8;
    public static final int sg_grib_request_open_wifi_setings_message = 0x7f0f06c9;
    public static final int sg_grib_request_open_wifi_setings_title = 0x7f0f06ca;
    public static final int sg_grib_request_server_not_reachable_message = 0x7f0f06cb;
    public static final int sg_grib_request_server_not_reachable_negative = 0x7f0f06cc;
    public static final int sg_grib_request_server_not_reachable_not_wifi = 0x7f0f06cd;
    public static final int sg_grib_request_server_not_reachable_positive = 0x7f0f06ce;
    public static final int sg_grib_request_server_not_reachable_title = 0x7f0f06cf;
    public static final int shareData_information = 0x7f0f06d0;
    public static final int shareData_information_description = 0x7f0f06d1;
    public static final int shareLocation_information = 0x7f0f06d2;
    public static final int shareLocation_information_description = 0x7f0f06d3;
    /**
     * The underscore (0x5F) sorts below every lower-case letter. That is why all sl_ entries come
     * before the slowzone_ entries: '_' is below 'o' (0x6F).
     */
    public static final int sl_bottom_subtitle = 0x7f0f06d4;
    public static final int sl_btn_classic_login = 0x7f0f06d5;
    public static final int sl_btn_confirm = 0x7f0f06d6;
    public static final int sl_btn_create_user = 0x7f0f06d7;
    public static final int sl_btn_forgotpassword = 0x7f0f06d8;
    public static final int sl_btn_login = 0x7f0f06d9;
    public static final int sl_email_invalid_error = 0x7f0f06da;
    public static final int sl_error = 0x7f0f06db;
    public static final int sl_forgotpassword_title = 0x7f0f06dc;
    public static final int sl_forgotpassword_toolbar_title = 0x7f0f06dd;
    public static final int sl_insertnickname_text = 0x7f0f06de;
    public static final int sl_insertnickname_title = 0x7f0f06df;
    public static final int sl_login_email_hint = 0x7f0f06e0;
    public static final int sl_login_password_hint = 0x7f0f06e1;
    public static final int sl_nickname_empty_error = 0x7f0f06e2;
    public static final int sl_nickname_invalid_error = 0x7f0f06e3;
    public static final int sl_nickname_taken_error = 0x7f0f06e4;
    /**
     * Each name is one flat identifier. The shared slowzone_chooser_ and slowzone_editor_ prefixes
     * only group entries through sort order, and nothing in this class ties them together.
     */
    public static final int slowzone_chooser_alertDialogDelete_message = 0x7f0f06e5;
    public static final int slowzone_chooser_alertDialogDelete_title = 0x7f0f06e6;
    public static final int slowzone_chooser_message_file_moved = 0x7f0f06e7;
    public static final int slowzone_chooser_message_file_moved_failed = 0x7f0f06e8;
    public static final int slowzone_chooser_textViewTitle = 0x7f0f06e9;
    public static final int slowzone_editor_TextViewPoint_text = 0x7f0f06ea;
    public static final int slowzone_editor_alertDialogDeleteSlowZone_message_1 = 0x7f0f06eb;
    public static final int slowzone_editor_alertDialogDeleteSlowZone_message_2 = 0x7f0f06ec;
    public static final int slowzone_editor_alertDialogDeleteSlowZone_title = 0x7f0f06ed;
    public static final int slowzone_editor_alert_efficiency = 0x7f0f06ee;
    public static final int slowzone_editor_alert_name = 0x7f0f06ef;
    public static final int slowzone_editor_alert_negative_button = 0x7f0f06f0;
    public static final int slowzone_editor_alert_positive_button = 0x7f0f06f1;
    public static final int slowzone_editor_alert_title = 0x7f0f06f2;
    public static final int slowzone_editor_message_file_failed_moved_1 = 0x7f0f06f3;
    public static final int slowzone_editor_message_file_failed_moved_2 = 0x7f0f06f4;
    public static final int slowzone_editor_message_file_moved_1 = 0x7f0f06f5;
    public static final int slowzone_editor_message_file_moved_2 = 0x7f0f06f6;
    public static final int slowzone_editor_row_layout_ptlat = 0x7f0f06f7;
    public static final int slowzone_editor_row_layout_ptlon = 0x7f0f06f8;
    public static final int slowzone_editor_row_layout_ptname = 0x7f0f06f9;
    public static final int slowzone_editor_textViewOpenSlowZone_text = 0x7f0f06fa;
    public static final int slowzone_editor_textViewSlowZoneEfficiency_text = 0x7f0f06fb;
    public static final int slowzone_editor_textViewSlowZoneName_text = 0x7f0f06fc;
    public static final int slowzone_editor_text_point = 0x7f0f06fd;
    public static final int slowzone_menu_add_point_to_slowzone = 0x7f0f06fe;
    public static final int slowzone_menu_cancel_slowzone = 0x7f0f06ff;
    public static final int slowzone_menu_create_slowzone = 0x7f0f0700;
    public static final int slowzone_menu_edit_slowzone = 0x7f0f0701;
    public static final int slowzone_menu_load_slowzone = 0x7f0f0702;
    public static final int slowzone_menu_slowzone = 0x7f0f0703;
    public static final int slowzone_message_no_file_found = 0x7f0f0704;
    public static final int slowzone_ok_no_file_found = 0x7f0f0705;
    public static final int slowzone_parameters_default_slowzone_kml_directory = 0x7f0f0706;
    public static final int slowzone_point_editor_message_need_3_points = 0x7f0f0707;
    public static final int slowzone_title_no_file_found = 0x7f0f0708;
    public static final int sonar_logs_notification = 0x7f0f0709;
    public static final int sonar_logs_notification_text = 0x7f0f070a;
    public static final int splash_app_name_free_no_version = 0x7f0f070b;
    public static final int splash_app_name_no_version = 0x7f0f070c;
    public static final int splash_logo1_app = 0x7f0f070d;
    public static final int splash_logo2_app = 0x7f0f070e;
    public static final int splash_logo3_app = 0x7f0f070f;
    public static final int splash_moto = 0x7f0f0710;
    public static final int splash_other_apps = 0x7f0f0711;
    public static final int splash_terms_of_use = 0x7f0f0712;
    public static final int splash_terms_of_use_text = 0x7f0f0713;
    public static final int status_bar_notification_info_overflow = 0x7f0f0714;
    public static final int subscription = 0x7f0f0715;
    public static final int subscription_0 = 0x7f0f0716;
    public static final int subscription_tag = 0x7f0f0717;
    public static final int sync_my_data = 0x7f0f0718;
    public static final int tacktick_settings_summary_tacktick_dynamic_1 = 0x7f0f0719;
    public static final int tacktick_settings_summary_tacktick_dynamic_2 = 0x7f0f071a;
    public static final int tacktick_settings_summary_tacktick_dynamic_3 = 0x7f0f071b;
    public static final int tacktick_settings_summary_tacktick_dynamic_4 = 0x7f0f071c;
    public static final int tacktick_settings_summary_tacktick_dynamic_data = 0x7f0f071d;
    public static final int tacktick_settings_title_category = 0x7f0f071e;
    public static final int tacktick_settings_title_tacktick_dynamic_1 = 0x7f0f071f;
    public static final int tacktick_settings_title_tacktick_dynamic_2 = 0x7f0f0720;
    public static final int tacktick_settings_title_tacktick_dynamic_3 = 0x7f0f0721;
    public static final int tacktick_settings_title_tacktick_dynamic_4 = 0x7f0f0722;
    public static final int tacktick_settings_title_tacktick_dynamic_data = 0x7f0f0723;
    public static final int terms_of_use = 0x7f0f0724;
    public static final int text_privacy_policy_email = 0x7f0f0725;
    public static final int text_privacy_policy_nickname = 0x7f0f0726;
    public static final int tide_ascending_txt = 0x7f0f0727;
    public static final int tide_coeff_title = 0x7f0f0728;
    public static final int tide_descending_txt = 0x7f0f0729;
    public static final int tide_height_title = 0x7f0f072a;
    public static final int tide_height_txt = 0x7f0f072b;
    public static final int tide_high_txt = 0x7f0f072c;
    public static final int tide_low_txt = 0x7f0f072d;
    public static final int tide_new_date_free_msg = 0x7f0f072e;
    public static final int tide_new_date_msg = 0x7f0f072f;
    public static final int tide_now_txt = 0x7f0f0730;
    public static final int tide_tide_title = 0x7f0f0731;
    public static final int tide_time_title = 0x7f0f0732;
    public static final int tide_timezone_txt = 0x7f0f0733;
    public static final int time_picker_cancel = 0x7f0f0734;
    public static final int time_picker_time_set = 0x7f0f0735;
    public static final int title_activity_disclosure = 0x7f0f0736;
    public static final int title_devices = 0x7f0f0737;
    public static final int topo = 0x7f0f0738;
    public static final int track_parameters_days = 0x7f0f0739;
    public static final int track_parameters_hint_keep_track_days = 0x7f0f073a;
    public static final int track_parameters_hint_reload_track_days = 0x7f0f073b;
    public static final int track_parameters_hint_track_min_accuracy = 0x7f0f073c;
    public static final int track_parameters_hint_track_min_dist = 0x7f0f073d;
    public static final int track_parameters_hint_track_min_time = 0x7f0f073e;
    public static final int track_parameters_meters = 0x7f0f073f;
    public static final int track_parameters_seconds = 0x7f0f0740;
    public static final int track_parameters_summary_keep_track_days = 0x7f0f0741;
    public static final int track_parameters_summary_log_track = 0x7f0f0742;
    public static final int track_parameters_summary_log_track_db = 0x7f0f0743;
    public static final int track_parameters_summary_log_track_gpx = 0x7f0f0744;
    public static final int track_parameters_summary_log_track_kml = 0x7f0f0745;
    public static final int track_parameters_summary_log_track_txt = 0x7f0f0746;
    public static final int track_parameters_summary_reload_track_days = 0x7f0f0747;
    public static final int track_parameters_summary_reset_track = 0x7f0f0748;
    public static final int track_parameters_summary_track_min_accuracy = 0x7f0f0749;
    public static final int track_parameters_summary_track_min_dist = 0x7f0f074a;
    public static final int track_parameters_summary_track_min_time = 0x7f0f074b;
    public static final int track_parameters_summary_track_short_tales = 0x7f0f074c;
    public static final int track_parameters_title_keep_track_days = 0x7f0f074d;
    public static final int track_parameters_title_log_track = 0x7f0f074e;
    public static final int track_parameters_title_log_track_db = 0x7f0f074f;
    public static final int track_parameters_title_log_track_gpx = 0x7f0f0750;
    public static final int track_parameters_title_log_track_kml = 0x7f0f0751;
    public static final int track_parameters_title_log_track_txt = 0x7f0f0752;
    public static final int track_parameters_title_reload_track_days = 0x7f0f0753;
    public static final int track_parameters_title_reset_track = 0x7f0f0754;
    public static final int track_parameters_title_track_min_accuracy = 0x7f0f0755;
    public static final int track_parameters_title_track_min_dist = 0x7f0f0756;
    public static final int track_parameters_title_track_min_time = 0x7f0f0757;
    public static final int track_parameters_title_track_short_tales = 0x7f0f0758;
    public static final int track_race_active_race_name_title = 0x7f0f0759;
    public static final int track_race_active_race_racecourse_summary = 0x7f0f075a;
    public static final int track_race_active_race_racecourse_title = 0x7f0f075b;
    public static final int track_race_active_race_ranking_waypoint_summary = 0x7f0f075c;
    public static final int track_race_active_race_ranking_waypoint_title = 0x7f0f075d;
    public static final int track_race_active_race_reference_boat_summary = 0x7f0f075e;
    public static final int track_race_active_race_reference_boat_title = 0x7f0f075f;
    public static final int track_race_active_race_start_date_hint = 0x7f0f0760;
    public static final int track_race_active_race_start_date_summary = 0x7f0f0761;
    public static final int track_race_active_race_start_date_title = 0x7f0f0762;
    public static final int track_race_active_race_start_time_hint = 0x7f0f0763;
    public static final int track_race_active_race_start_time_summary = 0x7f0f0764;
    public static final int track_race_active_race_start_time_title = 0x7f0f0765;
    public static final int track_race_button_activate = 0x7f0f0766;
    public static final int track_race_button_boat_arrival_date = 0x7f0f0767;
    public static final int track_race_button_boat_arrival_time_utc = 0x7f0f0768;
    public static final int track_race_button_cancel = 0x7f0f0769;
    public static final int track_race_button_delete = 0x7f0f076a;
    public static final int track_race_button_display_all = 0x7f0f076b;
    public static final int track_race_button_display_none = 0x7f0f076c;
    /**
     * A name that is a prefix of another sorts first. So route_editor_..._details gets the lower
     * value and ..._details1 the next, 0x7f0f076d and 0x7f0f076e.
     */
    public static final int track_race_button_edit_race_details = 0x7f0f076d;
    public static final int track_race_button_edit_race_details1 = 0x7f0f076e;
    public static final int track_race_button_pick_color = 0x7f0f076f;
    public static final int track_race_button_save = 0x7f0f0770;
    public static final int track_race_category = 0x7f0f0771;
    public static final int track_race_date_format_textViewTitle = 0x7f0f0772;
    public static final int track_race_dialog_message_confirm_delete = 0x7f0f0773;
    public static final int track_race_dialog_title_confirm_delete = 0x7f0f0774;
    public static final int track_race_load_positions_textViewTitle = 0x7f0f0775;
    public static final int track_race_load_race_textViewTitle = 0x7f0f0776;
    public static final int track_race_message_calculating_rankings = 0x7f0f0777;
    public static final int track_race_message_cant_parse_date = 0x7f0f0778;
    public static final int track_race_message_file_not_found = 0x7f0f0779;
    public static final int track_race_message_file_read_error = 0x7f0f077a;
    public static final int track_race_message_invalid_position_file = 0x7f0f077b;
    public static final int track_race_message_invalid_race_file = 0x7f0f077c;
    public static final int track_race_message_no_active_race = 0x7f0f077d;
    public static final int track_race_message_no_polar = 0x7f0f077e;
    public static final int track_race_message_no_polar_for_boat = 0x7f0f077f;
    public static final int track_race_message_no_race_loaded = 0x7f0f0780;
    public static final int track_race_message_position_file_inserted = 0x7f0f0781;
    public static final int track_race_message_positions_file_copied = 0x7f0f0782;
    public static final int track_race_message_race_file_copied = 0x7f0f0783;
    public static final int track_race_message_race_file_inserted = 0x7f0f0784;
    public static final int track_race_message_rankings_calculated = 0x7f0f0785;
    public static final int track_race_message_rankings_calculation_failed = 0x7f0f0786;
    public static final int track_race_race_type_textViewTitle = 0x7f0f0787;
    /**
     * Digits (0x30 to 0x39) sort below the underscore. So track_race_ranking_title2_distance_gain
     * comes before every track_race_ranking_title_ entry, even though it reads like a later
     * variant. Its identifier, 0x7f0f0788, is one below track_race_ranking_title_class_gross.
     */
    public static final int track_race_ranking_title2_distance_gain = 0x7f0f0788;
    public static final int track_race_ranking_title_class_gross = 0x7f0f0789;
    public static final int track_race_ranking_title_class_net = 0x7f0f078a;
    public static final int track_race_ranking_title_cog = 0x7f0f078b;
    public static final int track_race_ranking_title_distance_gain = 0x7f0f078c;
    public static final int track_race_ranking_title_distance_gain1 = 0x7f0f078d;
    public static final int track_race_ranking_title_distance_gain2 = 0x7f0f078e;
    public static final int track_race_ranking_title_distance_gain3 = 0x7f0f078f;
    public static final int track_race_ranking_title_distance_gain4 = 0x7f0f0790;
    public static final int track_race_ranking_title_dtf = 0x7f0f0791;
    public static final int track_race_ranking_title_dtl = 0x7f0f0792;
    public static final int track_race_ranking_title_dtl2 = 0x7f0f0793;
    public static final int track_race_ranking_title_est = 0x7f0f0794;
    public static final int track_race_ranking_title_id = 0x7f0f0795;
    public static final int track_race_ranking_title_latitude = 0x7f0f0796;
    public static final int track_race_ranking_title_longitude = 0x7f0f0797;
    public static final int track_race_ranking_title_name = 0x7f0f0798;
    public static final int track_race_ranking_title_overall_gross = 0x7f0f0799;
    public static final int track_race_ranking_title_overall_net = 0x7f0f079a;
    public static final int track_race_ranking_title_rank = 0x7f0f079b;
    public static final int track_race_ranking_title_rating = 0x7f0f079c;
    public static final int track_race_ranking_title_sog = 0x7f0f079d;
    public static final int track_race_ranking_title_status = 0x7f0f079e;
    public static final int track_race_status_arrived = 0x7f0f079f;
    public static final int track_race_status_no_position = 0x7f0f07a0;
    public static final int track_race_status_no_position2 = 0x7f0f07a1;
    public static final int track_race_status_retired = 0x7f0f07a2;
    public static final int track_race_summary_display_active_race_boat_speed = 0x7f0f07a3;
    /**
     * Names are unique within the string type, since each field name must be unique in this class.
     * Two strings that differ only by a trailing digit, such as _no_position and _no_position2,
     * are separate resources with separate identifiers and separate translations.
     */
    public static final int track_race_summary_display_active_race_boats = 0x7f0f07a4;
}
