package com.valtarel.paid;

// String resource IDs: button labels, calibration, chart download and help,
// chart settings, current atlas, dialogs and display settings strings.
public final class R$string {
    /**
     * Every field is a compile-time constant, so Java copies the number into each class that reads
     * it. Changing a value here without rebuilding those classes leaves them using the old number.
     * The values go up by one in the order of the names, starting at 2131689818 here. For example,
     * calibration_button_done is 2131689819.
     */
    public final static int buy_button = 2131689818;
    public final static int calibration_button_done = 2131689819;
    public final static int calibration_button_start = 2131689820;
    public final static int calibration_button_stop = 2131689821;
    public final static int calibration_coeff_in_progress = 2131689822;
    /**
     * The message id is one below the title id, 2131689823 against 2131689824, because "message"
     * sorts before "title". Many other dialog pairs in this class follow the same pattern, such as
     * chart_download_exit_message and chart_download_exit_title.
     */
    public final static int calibration_dialog_make_u_turn_message = 2131689823;
    public final static int calibration_dialog_make_u_turn_title = 2131689824;
    public final static int calibration_new_coeff_label = 2131689825;
    public final static int calibration_prev_coeff_label = 2131689826;
    public final static int calibration_prev_datetime_label = 2131689827;
    public final static int calibration_toast_not_calculated_yet = 2131689828;
    public final static int calibration_toast_not_ready_yet = 2131689829;
    public final static int calibration_tv_coeff = 2131689830;
    /**
     * calibration_tv_coeff_waiting_for_data comes right after calibration_tv_coeff, 2131689831
     * against 2131689830, because a longer name sorts after its own prefix.
     */
    public final static int calibration_tv_coeff_waiting_for_data = 2131689831;
    public final static int calibration_tv_cog = 2131689832;
    public final static int calibration_tv_previous_calibration = 2131689833;
    /**
     * calibration_tv_previous_calibration_none is one above calibration_tv_previous_calibration,
     * for the same prefix reason.
     */
    public final static int calibration_tv_previous_calibration_none = 2131689834;
    public final static int calibration_tv_runs = 2131689835;
    public final static int calibration_tv_sog = 2131689836;
    public final static int calibration_tv_stw = 2131689837;
    public final static int calibration_tv_todays_calibration = 2131689838;
    public final static int cb_disclosure_message = 2131689839;
    public final static int changelog_full_title = 2131689840;
    public final static int changelog_ok_button = 2131689841;
    public final static int changelog_show_full = 2131689842;
    public final static int changelog_title = 2131689843;
    public final static int character_counter_pattern = 2131689844;
    public final static int chart_chooser_message_directory_not_exists = 2131689845;
    public final static int chart_chooser_title_directory_not_exists = 2131689846;
    public final static int chart_disclosure_message = 2131689847;
    public final static int chart_disclosure_neutral_button = 2131689848;
    public final static int chart_disclosure_title = 2131689849;
    public final static int chart_download_already_exists_dialog_message = 2131689850;
    public final static int chart_download_already_exists_negative_button = 2131689851;
    public final static int chart_download_already_exists_positive_button = 2131689852;
    public final static int chart_download_already_exists_title = 2131689853;
    public final static int chart_download_complete_copy_message = 2131689854;
    public final static int chart_download_complete_message = 2131689855;
    public final static int chart_download_complete_positive_button = 2131689856;
    public final static int chart_download_complete_title = 2131689857;
    public final static int chart_download_exit_message = 2131689858;
    public final static int chart_download_exit_negative = 2131689859;
    public final static int chart_download_exit_positive = 2131689860;
    public final static int chart_download_exit_title = 2131689861;
    public final static int chart_download_failed = 2131689862;
    public final static int chart_download_inprogress = 2131689863;
    public final static int chart_download_network_positive_button = 2131689864;
    public final static int chart_download_no_network_dialog_message = 2131689865;
    public final static int chart_download_no_network_dialog_title = 2131689866;
    /**
     * The custom-chart variant comes first because "customchart" sorts before "dialog". It is a
     * separate id, 2131689867, and not an alternate form of 2131689868.
     */
    public final static int chart_download_not_enough_disk_space_customchart_dialog_message = 2131689867;
    public final static int chart_download_not_enough_disk_space_dialog_message = 2131689868;
    public final static int chart_download_not_enough_disk_space_dialog_title = 2131689869;
    public final static int chart_download_not_enough_disk_space_positive_button = 2131689870;
    public final static int chart_download_past_update_dialog_message = 2131689871;
    public final static int chart_download_past_update_positive_button = 2131689872;
    public final static int chart_download_past_update_title = 2131689873;
    public final static int chart_download_paused = 2131689874;
    public final static int chart_download_pdf_reader = 2131689875;
    /**
     * The nine error reasons take 2131689876 to 2131689884 and the four paused reasons take
     * 2131689885 to 2131689888. They are kept apart only by their name prefixes, not by any
     * numeric range a caller could test.
     */
    public final static int chart_download_reason_error_cannot_resume = 2131689876;
    public final static int chart_download_reason_error_device_not_found = 2131689877;
    public final static int chart_download_reason_error_file_already_exists = 2131689878;
    public final static int chart_download_reason_error_file_error = 2131689879;
    public final static int chart_download_reason_error_http_data_error = 2131689880;
    public final static int chart_download_reason_error_insufficient_space = 2131689881;
    public final static int chart_download_reason_error_too_many_redirects = 2131689882;
    public final static int chart_download_reason_error_unhandled_http_code = 2131689883;
    public final static int chart_download_reason_error_unknown = 2131689884;
    public final static int chart_download_reason_paused_queued_for_wifi = 2131689885;
    public final static int chart_download_reason_paused_unknown = 2131689886;
    public final static int chart_download_reason_paused_waiting_for_network = 2131689887;
    public final static int chart_download_reason_paused_waiting_to_retry = 2131689888;
    public final static int chart_download_sources_all = 2131689889;
    public final static int chart_download_started = 2131689890;
    /**
     * The five download status strings run from 2131689891 (failed) to 2131689895 (successful),
     * ordered by name. That order does not follow the order in which a download passes through
     * these states.
     */
    public final static int chart_download_status_failed = 2131689891;
    public final static int chart_download_status_paused = 2131689892;
    public final static int chart_download_status_pending = 2131689893;
    public final static int chart_download_status_running = 2131689894;
    public final static int chart_download_status_successful = 2131689895;
    public final static int chart_downloaded = 2131689896;
    public final static int chart_downloading = 2131689897;
    public final static int chart_downloading_help_file = 2131689898;
    public final static int chart_downloading_moving_file = 2131689899;
    public final static int chart_downloading_progress = 2131689900;
    /**
     * chart_downloading_progress_pct directly follows chart_downloading_progress, at 2131689901
     * against 2131689900. They are separate strings, and neither id is derived from the other.
     */
    public final static int chart_downloading_progress_pct = 2131689901;
    public final static int chart_downloading_title = 2131689902;
    public final static int chart_encrypting_progress_pct = 2131689903;
    public final static int chart_failed_downloading_help_file = 2131689904;
    public final static int chart_finished_downloading_help_file = 2131689905;
    public final static int chart_help_download_button_text = 2131689906;
    public final static int chart_help_file_name = 2131689907;
    public final static int chart_help_negative_button = 2131689908;
    public final static int chart_help_positive_button = 2131689909;
    public final static int chart_help_user_guide_button_text = 2131689910;
    public final static int chart_help_view_button_text = 2131689911;
    public final static int chart_not_downloaded = 2131689912;
    public final static int chart_purchased_downloaded = 2131689913;
    public final static int chart_purchased_not_downloaded = 2131689914;
    public final static int chart_size = 2131689915;
    public final static int chart_source = 2131689916;
    public final static int chart_to_purchase = 2131689917;
    public final static int chart_to_purchase_no_price = 2131689918;
    public final static int chart_update_help_file = 2131689919;
    public final static int chartlist_btn_cancel_text = 2131689920;
    public final static int chartlist_et_search_hint = 2131689921;
    public final static int chartlist_tv_filter = 2131689922;
    public final static int chartlist_tv_source = 2131689923;
    /**
     * charts_settings_* comes after chartlist_* and chart_*, because the character after "chart"
     * decides the order: "_" sorts before "l", which sorts before "s". The first charts_settings
     * id is 2131689924.
     */
    public final static int charts_settings_default_brinotor_depth_areas = 2131689924;
    public final static int charts_settings_dialog_brinotor_depth_areas = 2131689925;
    public final static int charts_settings_message_login_to_brinotor = 2131689926;
    public final static int charts_settings_message_login_to_brinotor_offline = 2131689927;
    public final static int charts_settings_summary_backup_brinotor_charts = 2131689928;
    public final static int charts_settings_summary_backup_brinotor_charts_directory = 2131689929;
    public final static int charts_settings_summary_download_brinotor_charts = 2131689930;
    public final static int charts_settings_summary_login_to_brinotor = 2131689931;
    public final static int charts_settings_summary_brinotor_depth_areas = 2131689932;
    public final static int charts_settings_summary_brinotor_easy_view = 2131689933;
    public final static int charts_settings_summary_brinotor_map_layer_type = 2131689934;
    public final static int charts_settings_summary_brinotor_object_details = 2131689935;
    public final static int charts_settings_summary_restore_brinotor_charts = 2131689936;
    public final static int charts_settings_text_brinotor_depth_areas = 2131689937;
    /**
     * Title and summary ids for one Brinotor setting are 10 apart here. For example,
     * summary_backup_brinotor_charts is 2131689928 and title_backup_brinotor_charts is
     * 2131689938. As with the display settings, the gap follows from the sort order and is not a
     * rule.
     */
    public final static int charts_settings_title_backup_brinotor_charts = 2131689938;
    public final static int charts_settings_title_backup_brinotor_charts_directory = 2131689939;
    public final static int charts_settings_title_download_brinotor_charts = 2131689940;
    public final static int charts_settings_title_login_to_brinotor = 2131689941;
    public final static int charts_settings_title_brinotor_depth_areas = 2131689942;
    public final static int charts_settings_title_brinotor_easy_view = 2131689943;
    public final static int charts_settings_title_brinotor_map_layer_type = 2131689944;
    public final static int charts_settings_title_brinotor_object_details = 2131689945;
    public final static int charts_settings_title_restore_brinotor_charts = 2131689946;
    public final static int close = 2131689947;
    /**
     * These names from Crashlytics and Google Play services take numbers from the same run as the
     * app's own strings, 2131689948 to 2131689966. That shows one table holds every string visible
     * to this package.
     */
    public final static int com_crashlytics_android_build_id = 2131689948;
    public final static int common_google_play_services_enable_button = 2131689949;
    public final static int common_google_play_services_enable_text = 2131689950;
    public final static int common_google_play_services_enable_title = 2131689951;
    public final static int common_google_play_services_install_button = 2131689952;
    public final static int common_google_play_services_install_text = 2131689953;
    public final static int common_google_play_services_install_title = 2131689954;
    public final static int common_google_play_services_notification_channel_name = 2131689955;
    public final static int common_google_play_services_notification_ticker = 2131689956;
    public final static int common_google_play_services_unknown_issue = 2131689957;
    public final static int common_google_play_services_unsupported_text = 2131689958;
    public final static int common_google_play_services_update_button = 2131689959;
    public final static int common_google_play_services_update_text = 2131689960;
    public final static int common_google_play_services_update_title = 2131689961;
    public final static int common_google_play_services_updating_text = 2131689962;
    public final static int common_google_play_services_wear_update_text = 2131689963;
    /**
     * common_open_on_phone and the common_signin_* ids (2131689964 to 2131689966) fall at the end
     * of the common_ run, after every common_google_play_services_* entry.
     */
    public final static int common_open_on_phone = 2131689964;
    public final static int common_signin_button_text = 2131689965;
    public final static int common_signin_button_text_long = 2131689966;
    public final static int compass = 2131689967;
    public final static int compass_not_activated = 2131689968;
    public final static int confirm = 2131689969;
    public final static int connect = 2131689970;
    public final static int connected = 2131689971;
    public final static int connecting = 2131689972;
    public final static int content_description_app_loading_image = 2131689973;
    public final static int copy_file_message_begin = 2131689974;
    public final static int copy_file_message_failed = 2131689975;
    public final static int copy_file_message_success = 2131689976;
    public final static int copy_polar_message_begin = 2131689977;
    public final static int copy_polar_message_failed = 2131689978;
    public final static int copy_polar_message_success = 2131689979;
    public final static int copy_route_message_begin = 2131689980;
    public final static int copy_route_message_success = 2131689981;
    public final static int copy_routing_message_begin = 2131689982;
    public final static int copy_routing_message_success = 2131689983;
    public final static int current_atlas_center_text = 2131689984;
    /**
     * Names that differ only in letter case sort by character code. So buttonAll (2131689985)
     * comes before buttonAroundMe (2131689986), which comes before buttonCancel (2131689987).
     */
    public final static int current_atlas_chooser_buttonAll = 2131689985;
    public final static int current_atlas_chooser_buttonAroundMe = 2131689986;
    public final static int current_atlas_chooser_buttonCancel = 2131689987;
    public final static int current_atlas_chooser_buttonLoad = 2131689988;
    public final static int current_atlas_chooser_buttonNone = 2131689989;
    public final static int current_atlas_chooser_free_version_one_atlas_only = 2131689990;
    public final static int current_atlas_chooser_textViewTitle = 2131689991;
    public final static int current_atlas_info_buttonAll = 2131689992;
    public final static int current_atlas_info_buttonNone = 2131689993;
    public final static int current_atlas_info_buttonSubset = 2131689994;
    public final static int current_atlas_info_text = 2131689995;
    public final static int current_atlas_info_title = 2131689996;
    public final static int current_atlas_not_a_beta_tester = 2131689997;
    public final static int current_atlas_prepare_atlas = 2131689998;
    public final static int current_atlas_prepare_atlas_almost_done = 2131689999;
    /**
     * current_atlas_prepare_atlas_done is 2131690000. The round number comes only from counting up
     * from 2131689818 and has no other role.
     */
    public final static int current_atlas_prepare_atlas_done = 2131690000;
    public final static int current_atlas_settings_message_show_extra_times_increment_minutes = 2131690001;
    public final static int current_atlas_settings_message_show_extra_times_max_hours = 2131690002;
    public final static int current_atlas_settings_summary_show_extra_times_increment_minutes = 2131690003;
    public final static int current_atlas_settings_summary_show_extra_times_max_hours = 2131690004;
    public final static int current_atlas_settings_summary_show_show_extra_times = 2131690005;
    public final static int current_atlas_settings_text_show_extra_times_increment_minutes = 2131690006;
    public final static int current_atlas_settings_text_show_extra_times_max_hours = 2131690007;
    public final static int current_atlas_settings_title_show_extra_times_increment_minutes = 2131690008;
    public final static int current_atlas_settings_title_show_extra_times_max_hours = 2131690009;
    public final static int current_atlas_settings_title_show_show_extra_times = 2131690010;
    public final static int current_download_pdf_reader = 2131690011;
    public final static int current_downloading_help_file = 2131690012;
    public final static int current_failed_downloading_help_file = 2131690013;
    public final static int current_finished_downloading_help_file = 2131690014;
    public final static int current_help_download_button_text = 2131690015;
    public final static int current_help_file_name = 2131690016;
    public final static int current_help_negative_button = 2131690017;
    public final static int current_help_positive_button = 2131690018;
    public final static int current_help_user_guide_button_text = 2131690019;
    public final static int current_help_view_button_text = 2131690020;
    public final static int current_pack_purchased = 2131690021;
    public final static int current_pack_sources_all = 2131690022;
    public final static int current_update_help_file = 2131690023;
    public final static int custom_chart_chooser_buttonAll = 2131690024;
    public final static int custom_chart_chooser_buttonCancel = 2131690025;
    public final static int custom_chart_chooser_buttonLoad = 2131690026;
    public final static int custom_chart_chooser_buttonNone = 2131690027;
    public final static int custom_chart_chooser_textViewTitle = 2131690028;
    public final static int custom_chart_directory = 2131690029;
    public final static int custom_grib_region_menu_hide = 2131690030;
    public final static int custom_grib_region_menu_set = 2131690031;
    public final static int cyclemap = 2131690032;
    /**
     * The fifteen daidalos entries take 2131690033 to 2131690047 in name order. Yes, no and ok
     * sort last, so they do not sit next to accept and cancel.
     */
    public final static int daidalos_accept = 2131690033;
    public final static int daidalos_cancel = 2131690034;
    public final static int daidalos_confirm_create_file = 2131690035;
    public final static int daidalos_confirm_create_folder = 2131690036;
    public final static int daidalos_confirm_select_file = 2131690037;
    public final static int daidalos_confirm_select_folder = 2131690038;
    public final static int daidalos_create_file = 2131690039;
    public final static int daidalos_create_folder = 2131690040;
    public final static int daidalos_enter_file_name = 2131690041;
    public final static int daidalos_enter_folder_name = 2131690042;
    public final static int daidalos_hello = 2131690043;
    public final static int daidalos_new_file = 2131690044;
    public final static int daidalos_no = 2131690045;
    public final static int daidalos_ok = 2131690046;
    public final static int daidalos_yes = 2131690047;
    public final static int data_frequency_set = 2131690048;
    public final static int data_frequency_set_failed = 2131690049;
    public final static int data_service_stopped = 2131690050;
    public final static int days_left_short = 2131690051;
    public final static int days_left_text = 2131690052;
    public final static int deactivate_compass = 2131690053;
    public final static int default_web_client_id = 2131690054;
    /**
     * del_store_map_button (2131690055) sorts ahead of the delete_old_* ids, because "del_" comes
     * before "dele".
     */
    public final static int del_store_map_button = 2131690055;
    public final static int delete_old_grib_files_message = 2131690056;
    public final static int delete_old_grib_files_title = 2131690057;
    public final static int delete_old_grib_negative = 2131690058;
    public final static int delete_old_grib_positive = 2131690059;
    public final static int delete_old_log_files_message = 2131690060;
    public final static int delete_old_log_files_title = 2131690061;
    public final static int delete_old_log_negative = 2131690062;
    public final static int delete_old_log_positive = 2131690063;
    public final static int details = 2131690064;
    public final static int dialog_check_developer_options_button_positive = 2131690065;
    public final static int dialog_check_developer_options_text = 2131690066;
    public final static int dialog_check_developer_options_title = 2131690067;
    public final static int dialog_message_lock_screen_orientation = 2131690068;
    public final static int dialog_message_brinotor_already_logged_in = 2131690069;
    public final static int dialog_message_brinotor_login = 2131690070;
    public final static int dialog_message_brinotor_login_download = 2131690071;
    public final static int dialog_message_brinotor_premium = 2131690072;
    public final static int dialog_message_set_tiles_to_noaa = 2131690073;
    public final static int dialog_message_waypoint_at_screen_center = 2131690074;
    public final static int dialog_model_premium_message = 2131690075;
    public final static int dialog_model_premium_title = 2131690076;
    public final static int dialog_msg_ok = 2131690077;
    public final static int dialog_title_lock_screen_orientation = 2131690078;
    public final static int dialog_title_brinotor_already_logged_in = 2131690079;
    public final static int dialog_title_set_tiles_to_noaa = 2131690080;
    public final static int dialog_title_waypoint_at_screen_center = 2131690081;
    public final static int digital_yacht_demo_boat_reset = 2131690082;
    public final static int digital_yacht_demo_boat_set = 2131690083;
    public final static int disconnect = 2131690084;
    public final static int disconnected = 2131690085;
    public final static int display_parameters_beaufort_unit_wind_speed = 2131690086;
    /**
     * The display_parameters_default_* ids run from 2131690087 to 2131690091. The unit ids for
     * specific wind speeds are placed by name, not next to them: beaufort is at 2131690086, and
     * kmh, knots, mph and ms fall after.
     */
    public final static int display_parameters_default_screen_orientation_lock = 2131690087;
    public final static int display_parameters_default_unit_coordinates = 2131690088;
    public final static int display_parameters_default_unit_tmp = 2131690089;
    public final static int display_parameters_default_unit_wind_direction = 2131690090;
    public final static int display_parameters_default_unit_wind_speed = 2131690091;
    public final static int display_parameters_kmh_unit_wind_speed = 2131690092;
    public final static int display_parameters_knots_unit_wind_speed = 2131690093;
    public final static int display_parameters_message_track_reset = 2131690094;
    public final static int display_parameters_message_windbarbs_width = 2131690095;
    public final static int display_parameters_mph_unit_wind_speed = 2131690096;
    public final static int display_parameters_ms_unit_wind_speed = 2131690097;
    public final static int display_parameters_screen_orientation_lock_landscape = 2131690098;
    public final static int display_parameters_screen_orientation_lock_no = 2131690099;
    public final static int display_parameters_screen_orientation_lock_portrait = 2131690100;
    public final static int display_parameters_screen_orientation_lock_reverse = 2131690101;
    public final static int display_parameters_summary_bluetooth_gps_device = 2131690102;
    public final static int display_parameters_summary_display_air_temperature = 2131690103;
    public final static int display_parameters_summary_display_bottom_info = 2131690104;
    public final static int display_parameters_summary_display_cape = 2131690105;
    public final static int display_parameters_summary_display_central_values = 2131690106;
    public final static int display_parameters_summary_display_cloud_cover = 2131690107;
    public final static int display_parameters_summary_display_current = 2131690108;
    public final static int display_parameters_summary_display_hgt500 = 2131690109;
    public final static int display_parameters_summary_display_precipitation = 2131690110;
    public final static int display_parameters_summary_display_pressure = 2131690111;
    public final static int display_parameters_summary_display_seamarks = 2131690112;
    public final static int display_parameters_summary_display_wave_direction = 2131690113;
    public final static int display_parameters_summary_display_wave_height = 2131690114;
    public final static int display_parameters_summary_display_wind = 2131690115;
    public final static int display_parameters_summary_follow_my_boat = 2131690116;
    public final static int display_parameters_summary_font_size = 2131690117;
    public final static int display_parameters_summary_gps_source = 2131690118;
    public final static int display_parameters_summary_grid_coordinates = 2131690119;
    public final static int display_parameters_summary_large_boat_icon = 2131690120;
    public final static int display_parameters_summary_line_boat_to_center = 2131690121;
    public final static int display_parameters_summary_line_boat_to_center_meters_small_distances = 2131690122;
    public final static int display_parameters_summary_line_boat_to_center_seconds = 2131690123;
    public final static int display_parameters_summary_map_scale = 2131690124;
    public final static int display_parameters_summary_map_style = 2131690125;
    public final static int display_parameters_summary_monochrome_windbarbs = 2131690126;
    public final static int display_parameters_summary_my_track = 2131690127;
    public final static int display_parameters_summary_night_mode = 2131690128;
    public final static int display_parameters_summary_screen_hide_extra_menus = 2131690129;
    public final static int display_parameters_summary_screen_orientation_lock = 2131690130;
    public final static int display_parameters_summary_show_action_bar = 2131690131;
    public final static int display_parameters_summary_show_my_location = 2131690132;
    public final static int display_parameters_summary_show_zoom_level = 2131690133;
    public final static int display_parameters_summary_tiles_scaled_to_dpi = 2131690134;
    public final static int display_parameters_summary_tiles_white_loading_background = 2131690135;
    public final static int display_parameters_summary_unit_coordinates = 2131690136;
    public final static int display_parameters_summary_unit_tmp = 2131690137;
    public final static int display_parameters_summary_unit_wind_direction = 2131690138;
    public final static int display_parameters_summary_unit_wind_speed = 2131690139;
    public final static int display_parameters_summary_use_gmt = 2131690140;
    /**
     * Summary and title ids for the same setting sit 42 apart only because 42 names sort between
     * them. For example, summary_display_current is 2131690108 and title_display_current is
     * 2131690150. Adding or removing a name in that range changes the gap, so code should never
     * compute one id from the other.
     */
    public final static int display_parameters_summary_windbarbs_width = 2131690141;
    public final static int display_parameters_summary_zoom_buttons = 2131690142;
    public final static int display_parameters_text_windbarbs_width = 2131690143;
    public final static int display_parameters_title_bluetooth_gps_device = 2131690144;
    public final static int display_parameters_title_display_air_temperature = 2131690145;
    public final static int display_parameters_title_display_bottom_info = 2131690146;
    public final static int display_parameters_title_display_cape = 2131690147;
    public final static int display_parameters_title_display_central_values = 2131690148;
    public final static int display_parameters_title_display_cloud_cover = 2131690149;
    /**
     * This is the last entry, 2131690150. That is 332 past buy_button (2131689818), so the class
     * holds 333 ids with no gaps and no repeats.
     */
    public final static int display_parameters_title_display_current = 2131690150;
}
