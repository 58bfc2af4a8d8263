/*
 * Maps each string resource name to the int id that Android resource lookups take, as public
 * static final int constants on a class with no methods and no instance state. Values rise by
 * exactly one from each field to the next inside three runs, so no two fields share a value. The
 * runs are 2131689818 to 2131690150, 2131691102 to 2131691428, and 2131691720 to 2131691987. Each
 * initializer is a constant, so Java copies the number into every class compiled against it. A
 * class compiled earlier keeps the old number until it is rebuilt. Because the ids are
 * compile-time constants, they can also serve as switch case labels.
 */
package com.valtarel.paid;

// String resource IDs: button labels, calibration, chart download and help,
// chart settings, current atlas, dialogs and display settings strings; route editor to track
// strings; weather routing messages, parameters, roadbook and show screens, welcome strings.
public final class R$string {
    /**
     * This is the lowest value in the class and opens the first run. That run ends at
     * display_parameters_title_display_current, 2131690150, which is 2131689818 + 332, so the run
     * holds 333 fields. Values are plain ints, so the compiler accepts any of them wherever a
     * string id is expected, including the wrong one. Only the field name tells them apart.
     */
    public final static int buy_button = 2131689818;
    /**
     * The calibration_ group spans 20 ids, from 2131689819 to 2131689838. The three button ids
     * done, start and stop take 2131689819, 2131689820 and 2131689821. That is simply their order
     * among the fields here and says nothing about the order in which any screen uses them.
     */
    public final static int calibration_button_done = 2131689819;
    public final static int calibration_button_start = 2131689820;
    public final static int calibration_button_stop = 2131689821;
    public final static int calibration_coeff_in_progress = 2131689822;
    public final static int calibration_dialog_make_u_turn_message = 2131689823;
    /**
     * The message id 2131689823 and the title id 2131689824 for the same u-turn dialog are
     * adjacent here, message first. In the dialog_ group further down, a message and its title are
     * 7 or 10 apart. So no fixed distance links a dialog's message id to its title id.
     */
    public final static int calibration_dialog_make_u_turn_title = 2131689824;
    public final static int calibration_new_coeff_label = 2131689825;
    public final static int calibration_prev_coeff_label = 2131689826;
    public final static int calibration_prev_datetime_label = 2131689827;
    public final static int calibration_toast_not_calculated_yet = 2131689828;
    public final static int calibration_toast_not_ready_yet = 2131689829;
    /**
     * Nine calibration_tv_ ids run from 2131689830 to 2131689838. calibration_tv_coeff and
     * calibration_tv_coeff_waiting_for_data are two separate resources one apart, so swapping one
     * name for the other compiles without complaint and shows the other text.
     */
    public final static int calibration_tv_coeff = 2131689830;
    public final static int calibration_tv_coeff_waiting_for_data = 2131689831;
    public final static int calibration_tv_cog = 2131689832;
    public final static int calibration_tv_previous_calibration = 2131689833;
    public final static int calibration_tv_previous_calibration_none = 2131689834;
    public final static int calibration_tv_runs = 2131689835;
    public final static int calibration_tv_sog = 2131689836;
    public final static int calibration_tv_stw = 2131689837;
    public final static int calibration_tv_todays_calibration = 2131689838;
    /**
     * cb_disclosure_message, at 2131689839, has no title or button ids beside it. The
     * chart_disclosure_ ids at 2131689847 to 2131689849 form a separate set of three: message,
     * neutral_button and title. Nothing in the values ties the two sets together.
     */
    public final static int cb_disclosure_message = 2131689839;
    /**
     * The four changelog_ ids run from 2131689840 to 2131689843. changelog_title and
     * changelog_full_title are different resources, 3 apart, so code that shows the full changelog
     * has to name the full_title field itself.
     */
    public final static int changelog_full_title = 2131689840;
    public final static int changelog_ok_button = 2131689841;
    public final static int changelog_show_full = 2131689842;
    public final static int changelog_title = 2131689843;
    public final static int character_counter_pattern = 2131689844;
    /**
     * The two chart_chooser_ ids for a missing directory sit one apart: the message is 2131689845
     * and the title is 2131689846.
     */
    public final static int chart_chooser_message_directory_not_exists = 2131689845;
    public final static int chart_chooser_title_directory_not_exists = 2131689846;
    public final static int chart_disclosure_message = 2131689847;
    public final static int chart_disclosure_neutral_button = 2131689848;
    public final static int chart_disclosure_title = 2131689849;
    /**
     * The chart_download_already_exists set has four ids, 2131689850 to 2131689853, in the order
     * dialog_message, negative_button, positive_button, title. The no_network and
     * not_enough_disk_space sets below follow a different field order, so a set of one dialog
     * cannot serve as a template for the offsets of another.
     */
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
    /**
     * chart_download_failed (2131689862) and chart_download_status_failed (2131689891) are 29
     * apart and are separate resources. The same holds for chart_download_paused (2131689874) and
     * chart_download_status_paused (2131689892). Choosing between them is a matter of the field
     * name alone.
     */
    public final static int chart_download_failed = 2131689862;
    public final static int chart_download_inprogress = 2131689863;
    public final static int chart_download_network_positive_button = 2131689864;
    public final static int chart_download_no_network_dialog_message = 2131689865;
    public final static int chart_download_no_network_dialog_title = 2131689866;
    /**
     * Two not_enough_disk_space messages exist, 2131689867 for the customchart case and 2131689868
     * for the other. They share one title, 2131689869, and one positive button, 2131689870.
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
     * Nine reason_error_ ids run contiguously from 2131689876 to 2131689884, followed by four
     * reason_paused_ ids from 2131689885 to 2131689888. The contiguity holds only for this
     * listing. For example, reason_error_cannot_resume + 8 equals reason_error_unknown here, but
     * arithmetic like that breaks as soon as any field is added or removed between them, so each
     * id should be referenced by name.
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
     * The five chart_download_status_ ids, 2131689891 to 2131689895, are failed, paused, pending,
     * running and successful. Their order here is by field and does not track any status code
     * numbering.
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
    /**
     * chart_downloading_progress (2131689900) and chart_downloading_progress_pct (2131689901) are
     * separate resources. chart_encrypting_progress_pct (2131689903) is a third, unrelated id.
     */
    public final static int chart_downloading_progress = 2131689900;
    public final static int chart_downloading_progress_pct = 2131689901;
    public final static int chart_downloading_title = 2131689902;
    public final static int chart_encrypting_progress_pct = 2131689903;
    public final static int chart_failed_downloading_help_file = 2131689904;
    public final static int chart_finished_downloading_help_file = 2131689905;
    /**
     * The chart help ids parallel the current_ help ids, but not at one fixed distance.
     * chart_help_download_button_text is 2131689906 and current_help_download_button_text is
     * 2131690015, 109 apart. chart_downloading_help_file is 2131689898 and
     * current_downloading_help_file is 2131690012, 114 apart. Converting one set to the other by
     * adding a constant would therefore give wrong ids.
     */
    public final static int chart_help_download_button_text = 2131689906;
    public final static int chart_help_file_name = 2131689907;
    public final static int chart_help_negative_button = 2131689908;
    public final static int chart_help_positive_button = 2131689909;
    public final static int chart_help_user_guide_button_text = 2131689910;
    public final static int chart_help_view_button_text = 2131689911;
    public final static int chart_not_downloaded = 2131689912;
    /**
     * Four purchase-state ids follow: chart_purchased_downloaded 2131689913,
     * chart_purchased_not_downloaded 2131689914, chart_to_purchase 2131689917 and
     * chart_to_purchase_no_price 2131689918. The plain chart_downloaded (2131689896) and
     * chart_not_downloaded (2131689912) are further separate resources.
     */
    public final static int chart_purchased_downloaded = 2131689913;
    public final static int chart_purchased_not_downloaded = 2131689914;
    public final static int chart_size = 2131689915;
    public final static int chart_source = 2131689916;
    public final static int chart_to_purchase = 2131689917;
    public final static int chart_to_purchase_no_price = 2131689918;
    public final static int chart_update_help_file = 2131689919;
    /**
     * The four chartlist_ ids run from 2131689920 to 2131689923. chartlist_btn_cancel_text is its
     * own id, not shared with close or any other cancel label in the class.
     */
    public final static int chartlist_btn_cancel_text = 2131689920;
    public final static int chartlist_et_search_hint = 2131689921;
    public final static int chartlist_tv_filter = 2131689922;
    public final static int chartlist_tv_source = 2131689923;
    /**
     * The charts_settings_ group has 23 ids, from 2131689924 to 2131689946. They are laid out as
     * one default, one dialog, two message, nine summary, one text and nine title ids. Only the
     * depth_areas setting has default, dialog and text ids, at 2131689924, 2131689925 and
     * 2131689937.
     */
    public final static int charts_settings_default_brinotor_depth_areas = 2131689924;
    public final static int charts_settings_dialog_brinotor_depth_areas = 2131689925;
    /**
     * The two login messages, 2131689926 and the offline variant at 2131689927, are separate
     * resources one apart.
     */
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
    /**
     * close, at 2131689947, stands alone. Other cancel, ok and close labels elsewhere in the
     * class, such as daidalos_cancel, dialog_msg_ok and time_picker_cancel, each have their own
     * id, so changing the text behind one id leaves the others as they are.
     */
    public final static int close = 2131689947;
    public final static int com_crashlytics_android_build_id = 2131689948;
    /**
     * The common_ group holds 18 ids, from 2131689949 to 2131689966. Three sub-sets are each
     * ordered button, text, title: enable at 2131689949–2131689951, install at
     * 2131689952–2131689954 and update at 2131689959–2131689961. The offset between sub-sets is 3
     * for enable to install but 7 for install to update.
     */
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
    public final static int common_open_on_phone = 2131689964;
    public final static int common_signin_button_text = 2131689965;
    public final static int common_signin_button_text_long = 2131689966;
    /**
     * compass is 2131689967 and compass_not_activated is 2131689968. deactivate_compass lies much
     * later at 2131690053, 86 above compass_not_activated, so the three compass ids do not form
     * one block.
     */
    public final static int compass = 2131689967;
    public final static int compass_not_activated = 2131689968;
    /**
     * confirm, connect, connected and connecting run from 2131689969 to 2131689972. Their
     * opposites sit elsewhere: disconnect at 2131690084 and disconnected at 2131690085, each 114
     * above connect and connected. There is no disconnecting id among these fields.
     */
    public final static int confirm = 2131689969;
    public final static int connect = 2131689970;
    public final static int connected = 2131689971;
    public final static int connecting = 2131689972;
    public final static int content_description_app_loading_image = 2131689973;
    /**
     * The ten copy_ ids run from 2131689974 to 2131689983. The file and polar sets each have
     * begin, failed and success ids. The route and routing sets have only begin and success. The
     * count works out as 3 + 3 + 2 + 2 = 10.
     */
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
    /**
     * The current_atlas_ group spans 27 ids, from 2131689984 to 2131690010. The chooser and info
     * button sets share names but not offsets: buttonAll is 2131689985 against 2131689992, 7
     * apart, while buttonNone is 2131689989 against 2131689993, 4 apart.
     */
    public final static int current_atlas_center_text = 2131689984;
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
    /**
     * The three prepare_atlas ids are consecutive: 2131689998, 2131689999 and 2131690000. Crossing
     * a round decimal number carries no meaning; the next field is simply one higher.
     */
    public final static int current_atlas_prepare_atlas = 2131689998;
    public final static int current_atlas_prepare_atlas_almost_done = 2131689999;
    public final static int current_atlas_prepare_atlas_done = 2131690000;
    /**
     * The show_extra_times settings use ten ids: two message, three summary, two text and three
     * title. Each summary is 5 below its title. For example, summary_show_extra_times_max_hours is
     * 2131690004 and title_show_extra_times_max_hours is 2131690009.
     */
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
    /**
     * The current_ help set runs from current_download_pdf_reader at 2131690011 to
     * current_update_help_file at 2131690023. current_help_file_name is 2131690016 and
     * chart_help_file_name is 2131689907. They are separate resources, so the two help features
     * can show different file names.
     */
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
    /**
     * current_pack_purchased at 2131690021 and current_pack_sources_all at 2131690022 are one
     * apart. chart_download_sources_all, at 2131689889, is a different id.
     */
    public final static int current_pack_purchased = 2131690021;
    public final static int current_pack_sources_all = 2131690022;
    public final static int current_update_help_file = 2131690023;
    /**
     * The five custom_chart_chooser_ ids, 2131690024 to 2131690028, mirror the
     * current_atlas_chooser_ names at varying distances. buttonAll is 2131689985 against
     * 2131690024, 39 apart, and buttonCancel is 2131689987 against 2131690025, 38 apart.
     * custom_chart_directory follows at 2131690029.
     */
    public final static int custom_chart_chooser_buttonAll = 2131690024;
    public final static int custom_chart_chooser_buttonCancel = 2131690025;
    public final static int custom_chart_chooser_buttonLoad = 2131690026;
    public final static int custom_chart_chooser_buttonNone = 2131690027;
    public final static int custom_chart_chooser_textViewTitle = 2131690028;
    public final static int custom_chart_directory = 2131690029;
    /**
     * The two custom_grib_region_menu_ ids are hide at 2131690030 and set at 2131690031.
     */
    public final static int custom_grib_region_menu_hide = 2131690030;
    public final static int custom_grib_region_menu_set = 2131690031;
    /**
     * cyclemap is 2131690032 while topo lies in the second run at 2131691320. Ids with related
     * names can sit in different runs, so their closeness in value says nothing about how they
     * relate.
     */
    public final static int cyclemap = 2131690032;
    /**
     * The 15 daidalos_ ids run from 2131690033 to 2131690047. The four confirm_ ids, for create
     * and select of file and folder, take 2131690035 to 2131690038. daidalos_yes, no and ok are
     * separate from the general confirm and dialog_msg_ok ids.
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
    /**
     * data_frequency_set at 2131690048 and data_frequency_set_failed at 2131690049 are a success
     * and failure pair one apart. data_service_stopped follows at 2131690050.
     */
    public final static int data_frequency_set = 2131690048;
    public final static int data_frequency_set_failed = 2131690049;
    public final static int data_service_stopped = 2131690050;
    /**
     * days_left_short at 2131690051 and days_left_text at 2131690052 are separate resources one
     * apart.
     */
    public final static int days_left_short = 2131690051;
    public final static int days_left_text = 2131690052;
    public final static int deactivate_compass = 2131690053;
    /**
     * The field holds only the id of a string resource, 2131690054, not the string itself. Reading
     * its text needs a resource lookup with this id.
     */
    public final static int default_web_client_id = 2131690054;
    public final static int del_store_map_button = 2131690055;
    /**
     * The delete_old_grib and delete_old_log sets each have four ids in the same field order:
     * message, title, negative, positive. The two sets are 4 apart here. For example,
     * delete_old_grib_files_message is 2131690056 and delete_old_log_files_message is 2131690060.
     */
    public final static int delete_old_grib_files_message = 2131690056;
    public final static int delete_old_grib_files_title = 2131690057;
    public final static int delete_old_grib_negative = 2131690058;
    public final static int delete_old_grib_positive = 2131690059;
    public final static int delete_old_log_files_message = 2131690060;
    public final static int delete_old_log_files_title = 2131690061;
    public final static int delete_old_log_negative = 2131690062;
    public final static int delete_old_log_positive = 2131690063;
    public final static int details = 2131690064;
    /**
     * The 17 dialog_ ids run from 2131690065 to 2131690081. Message and title ids of one dialog
     * are not a fixed distance apart. The lock_screen_orientation message is 2131690068 and its
     * title is 2131690078, 10 apart, while the waypoint_at_screen_center message is 2131690074 and
     * its title is 2131690081, 7 apart.
     */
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
    /**
     * The two demo boat ids are one apart: reset is 2131690082 and set is 2131690083.
     */
    public final static int digital_yacht_demo_boat_reset = 2131690082;
    public final static int digital_yacht_demo_boat_set = 2131690083;
    public final static int disconnect = 2131690084;
    public final static int disconnected = 2131690085;
    /**
     * The display_parameters_ fields make up the last 65 ids of the first run, from 2131690086 to
     * 2131690150. The five wind-speed unit labels are not contiguous. beaufort is 2131690086; kmh
     * and knots are 2131690092 and 2131690093; mph and ms are 2131690096 and 2131690097.
     * default_unit_wind_speed, at 2131690091, sits among them.
     */
    public final static int display_parameters_beaufort_unit_wind_speed = 2131690086;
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
    /**
     * The four screen_orientation_lock choices are landscape, no, portrait and reverse, at
     * 2131690098 to 2131690101. The same setting's default is 2131690087 and its summary is
     * 2131690130, so its ids are spread over 44 values.
     */
    public final static int display_parameters_screen_orientation_lock_landscape = 2131690098;
    public final static int display_parameters_screen_orientation_lock_no = 2131690099;
    public final static int display_parameters_screen_orientation_lock_portrait = 2131690100;
    public final static int display_parameters_screen_orientation_lock_reverse = 2131690101;
    /**
     * There are 41 summary ids, from 2131690102 to 2131690142, and one text id, so each title
     * listed below is 42 above its summary. For example, summary_display_cape is 2131690105 and
     * title_display_cape is 2131690147.
     */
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
    public final static int display_parameters_summary_windbarbs_width = 2131690141;
    public final static int display_parameters_summary_zoom_buttons = 2131690142;
    /**
     * The windbarbs_width setting has three ids: message at 2131690095, summary at 2131690141 and
     * text at 2131690143. This text id sits between the summary block and the title block, which
     * is why the summary to title distance here is 42 rather than 41.
     */
    public final static int display_parameters_text_windbarbs_width = 2131690143;
    public final static int display_parameters_title_bluetooth_gps_device = 2131690144;
    public final static int display_parameters_title_display_air_temperature = 2131690145;
    public final static int display_parameters_title_display_bottom_info = 2131690146;
    public final static int display_parameters_title_display_cape = 2131690147;
    public final static int display_parameters_title_display_central_values = 2131690148;
    public final static int display_parameters_title_display_cloud_cover = 2131690149;
    /**
     * This is the highest value of the first run. The next field,
     * route_editor_message_file_moved_1, jumps to 2131691102, 952 higher, so no field in this
     * class holds any of the 951 values in between.
     */
    public final static int display_parameters_title_display_current = 2131690150;
    /**
     * This field starts the second run, which holds 327 fields from 2131691102 to 2131691428.
     * route_editor_message_file_moved_1 and _2, at 2131691102 and 2131691103, are two separate
     * resources rather than one string with a part number.
     */
    public final static int route_editor_message_file_moved_1 = 2131691102;
    public final static int route_editor_message_file_moved_2 = 2131691103;
    public final static int route_editor_message_invalid_file = 2131691104;
    public final static int route_editor_message_no_gps = 2131691105;
    public final static int route_editor_message_unknown_gps_position = 2131691106;
    public final static int route_editor_message_waypoints_missing = 2131691107;
    public final static int route_editor_myPosition_waypoint_name = 2131691108;
    /**
     * The no_route_found dialog has its message at 2131691109 and its title at 2131691110, message
     * first.
     */
    public final static int route_editor_no_route_found_message = 2131691109;
    public final static int route_editor_no_route_found_title = 2131691110;
    /**
     * The three radioBuoy labels are consecutive: Port at 2131691111, Starboard at 2131691112 and
     * Through at 2131691113.
     */
    public final static int route_editor_radioBuoyPort_text = 2131691111;
    public final static int route_editor_radioBuoyStarboard_text = 2131691112;
    public final static int route_editor_radioBuoyThrough_text = 2131691113;
    public final static int route_editor_set_reverse_name_txt = 2131691114;
    public final static int route_editor_textViewLabelLength_text = 2131691115;
    public final static int route_editor_textViewLength_text = 2131691116;
    public final static int route_editor_textViewOpenRoute_text = 2131691117;
    public final static int route_editor_textViewRouteName_text = 2131691118;
    public final static int route_editor_textViewWaypointName_text = 2131691119;
    public final static int route_editor_textViewWaypointType_text = 2131691120;
    public final static int route_editor_warn_max_intermediary_points_msg = 2131691121;
    /**
     * The 11 routing_chooser_ ids run from 2131691122 to 2131691132. The same message names appear
     * under slowzone_chooser_ at other values. For example, message_file_moved is 2131691127 here
     * and 2131691239 there, 112 apart, so each feature needs its own field reference.
     */
    public final static int routing_chooser_alertDialogDeleteRouting_message = 2131691122;
    public final static int routing_chooser_alertDialogDeleteRouting_title = 2131691123;
    public final static int routing_chooser_buttonCancel = 2131691124;
    public final static int routing_chooser_buttonDelete = 2131691125;
    public final static int routing_chooser_buttonOk = 2131691126;
    public final static int routing_chooser_message_file_moved = 2131691127;
    public final static int routing_chooser_message_file_moved_failed = 2131691128;
    public final static int routing_chooser_message_no_file_found = 2131691129;
    public final static int routing_chooser_ok_no_file_found = 2131691130;
    public final static int routing_chooser_textViewTitle = 2131691131;
    public final static int routing_chooser_title_no_file_found = 2131691132;
    /**
     * The nine routing_radiogroup_ ids run from 2131691133 to 2131691141. The ordinal ids do not
     * follow their ordinal order: first is 2131691135, fourth 2131691136, second 2131691139 and
     * third 2131691140. Mapping a position to an id therefore needs each field named explicitly,
     * not an offset.
     */
    public final static int routing_radiogroup_remove_button_negative = 2131691133;
    public final static int routing_radiogroup_remove_button_positive = 2131691134;
    public final static int routing_radiogroup_remove_first = 2131691135;
    public final static int routing_radiogroup_remove_fourth = 2131691136;
    public final static int routing_radiogroup_remove_message = 2131691137;
    public final static int routing_radiogroup_remove_message1 = 2131691138;
    public final static int routing_radiogroup_remove_second = 2131691139;
    public final static int routing_radiogroup_remove_third = 2131691140;
    public final static int routing_radiogroup_remove_title = 2131691141;
    /**
     * samples, scan, scanning and search_menu_title are four unrelated ids from 2131691142 to
     * 2131691145. scan and scanning are separate resources.
     */
    public final static int samples = 2131691142;
    public final static int scan = 2131691143;
    public final static int scanning = 2131691144;
    public final static int search_menu_title = 2131691145;
    /**
     * The 32 sendmail_ ids run from 2131691146 to 2131691177. Four _message1 ids open the group at
     * 2131691146 to 2131691149. The single sendmail_message2, at 2131691154, is shared by no name
     * pattern with them.
     */
    public final static int sendmail_GMN_message1 = 2131691146;
    public final static int sendmail_Great_Circle_message1 = 2131691147;
    public final static int sendmail_SailDocs_message1 = 2131691148;
    public final static int sendmail_SailGrib_message1 = 2131691149;
    /**
     * Two parallel blocks of four mail ids share the suffixes add_email_address, not_spooled_msg,
     * pb_spooling_msg and spooled_msg. The first block takes 2131691150 to 2131691153 and the
     * second 2131691174 to 2131691177, so matching entries are 24 apart.
     */
    public final static int sendmail_axcess_point_mail_add_email_address = 2131691150;
    public final static int sendmail_axcess_point_mail_not_spooled_msg = 2131691151;
    public final static int sendmail_axcess_point_mail_pb_spooling_msg = 2131691152;
    public final static int sendmail_axcess_point_mail_spooled_msg = 2131691153;
    public final static int sendmail_message2 = 2131691154;
    /**
     * The 13 msgbox ids run from 2131691155 to 2131691167. days and days2, and timestep and
     * timestep2, are separate resources one apart.
     */
    public final static int sendmail_msgbox_days = 2131691155;
    public final static int sendmail_msgbox_days2 = 2131691156;
    public final static int sendmail_msgbox_gridresolution = 2131691157;
    public final static int sendmail_msgbox_latlonglimits = 2131691158;
    public final static int sendmail_msgbox_model = 2131691159;
    public final static int sendmail_msgbox_moving_forecasts = 2131691160;
    public final static int sendmail_msgbox_parameters = 2131691161;
    public final static int sendmail_msgbox_subscription = 2131691162;
    public final static int sendmail_msgbox_subscription_days = 2131691163;
    public final static int sendmail_msgbox_subscription_interval = 2131691164;
    public final static int sendmail_msgbox_subscription_time = 2131691165;
    public final static int sendmail_msgbox_timestep = 2131691166;
    public final static int sendmail_msgbox_timestep2 = 2131691167;
    /**
     * The dialog's negative button is 2131691168 and its positive button is 2131691171. They are
     * not adjacent, because two message ids fall between them.
     */
    public final static int sendmail_negativebutton = 2131691168;
    public final static int sendmail_no_mail_sent_msg = 2131691169;
    public final static int sendmail_parameters_modified_msg = 2131691170;
    public final static int sendmail_positivebutton = 2131691171;
    public final static int sendmail_subject = 2131691172;
    public final static int sendmail_title = 2131691173;
    public final static int sendmail_xgate_mail_add_email_address = 2131691174;
    public final static int sendmail_xgate_mail_not_spooled_msg = 2131691175;
    public final static int sendmail_xgate_mail_pb_spooling_msg = 2131691176;
    public final static int sendmail_xgate_mail_spooled_msg = 2131691177;
    /**
     * The four set_mode_ ids are hide_me 2131691178, offline 2131691179, online 2131691180 and
     * show_me 2131691181. Opposite states are not paired by value.
     */
    public final static int set_mode_hide_me = 2131691178;
    public final static int set_mode_offline = 2131691179;
    public final static int set_mode_online = 2131691180;
    public final static int set_mode_show_me = 2131691181;
    /**
     * The 17 settings_title_ ids run from 2131691182 to 2131691198. The ordinal names are not in
     * ordinal order by value: fifth is 2131691184, first 2131691185, fourth 2131691186, second
     * 2131691195 and third 2131691198. So the order in which categories appear cannot be taken
     * from these numbers.
     */
    public final static int settings_title_app_language_category = 2131691182;
    public final static int settings_title_eigth_category = 2131691183;
    public final static int settings_title_fifth_category = 2131691184;
    public final static int settings_title_first_category = 2131691185;
    public final static int settings_title_fourth_category = 2131691186;
    public final static int settings_title_graphs_category = 2131691187;
    public final static int settings_title_menu_action = 2131691188;
    public final static int settings_title_brinotor_charts_category = 2131691189;
    public final static int settings_title_ninth_category = 2131691190;
    public final static int settings_title_nogozone_category = 2131691191;
    public final static int settings_title_offline_charts_category = 2131691192;
    public final static int settings_title_online_charts_category = 2131691193;
    public final static int settings_title_screen_orientation_category = 2131691194;
    public final static int settings_title_second_category = 2131691195;
    public final static int settings_title_seventh_category = 2131691196;
    public final static int settings_title_sixth_category = 2131691197;
    public final static int settings_title_third_category = 2131691198;
    /**
     * The nine sg_getting_grib_ ids run from 2131691199 to 2131691207. over_size_limit, _1 and _2,
     * and preparing_file, _1 and _2, are three separate resources each. The eight sg_grib_request_
     * ids that follow run from 2131691208 to 2131691215.
     */
    public final static int sg_getting_grib_model = 2131691199;
    public final static int sg_getting_grib_model_full_version = 2131691200;
    public final static int sg_getting_grib_no_coverage = 2131691201;
    public final static int sg_getting_grib_over_size_limit = 2131691202;
    public final static int sg_getting_grib_over_size_limit_1 = 2131691203;
    public final static int sg_getting_grib_over_size_limit_2 = 2131691204;
    public final static int sg_getting_grib_preparing_file = 2131691205;
    public final static int sg_getting_grib_preparing_file_1 = 2131691206;
    public final static int sg_getting_grib_preparing_file_2 = 2131691207;
    public final static int sg_grib_request_no_network = 2131691208;
    public final static int sg_grib_request_open_wifi_setings_message = 2131691209;
    public final static int sg_grib_request_open_wifi_setings_title = 2131691210;
    public final static int sg_grib_request_server_not_reachable_message = 2131691211;
    public final static int sg_grib_request_server_not_reachable_negative = 2131691212;
    public final static int sg_grib_request_server_not_reachable_not_wifi = 2131691213;
    public final static int sg_grib_request_server_not_reachable_positive = 2131691214;
    public final static int sg_grib_request_server_not_reachable_title = 2131691215;
    /**
     * shareData and shareLocation each have an information id and a description id: 2131691216 and
     * 2131691217, then 2131691218 and 2131691219.
     */
    public final static int shareData_information = 2131691216;
    public final static int shareData_information_description = 2131691217;
    public final static int shareLocation_information = 2131691218;
    public final static int shareLocation_information_description = 2131691219;
    /**
     * The 17 sl_ ids run from 2131691220 to 2131691236. The three nickname errors empty, invalid
     * and taken are consecutive at 2131691234 to 2131691236. sl_email_invalid_error, at
     * 2131691226, is separate from them.
     */
    public final static int sl_bottom_subtitle = 2131691220;
    public final static int sl_btn_classic_login = 2131691221;
    public final static int sl_btn_confirm = 2131691222;
    public final static int sl_btn_create_user = 2131691223;
    public final static int sl_btn_forgotpassword = 2131691224;
    public final static int sl_btn_login = 2131691225;
    public final static int sl_email_invalid_error = 2131691226;
    public final static int sl_error = 2131691227;
    public final static int sl_forgotpassword_title = 2131691228;
    public final static int sl_forgotpassword_toolbar_title = 2131691229;
    public final static int sl_insertnickname_text = 2131691230;
    public final static int sl_insertnickname_title = 2131691231;
    public final static int sl_login_email_hint = 2131691232;
    public final static int sl_login_password_hint = 2131691233;
    public final static int sl_nickname_empty_error = 2131691234;
    public final static int sl_nickname_invalid_error = 2131691235;
    public final static int sl_nickname_taken_error = 2131691236;
    /**
     * The 36 slowzone_ ids run from 2131691237 to 2131691272. The chooser, editor, menu and
     * no_file_found sets are interleaved by name, not by feature. For example,
     * slowzone_message_no_file_found is 2131691268 and slowzone_title_no_file_found is 2131691272.
     */
    public final static int slowzone_chooser_alertDialogDelete_message = 2131691237;
    public final static int slowzone_chooser_alertDialogDelete_title = 2131691238;
    public final static int slowzone_chooser_message_file_moved = 2131691239;
    public final static int slowzone_chooser_message_file_moved_failed = 2131691240;
    public final static int slowzone_chooser_textViewTitle = 2131691241;
    public final static int slowzone_editor_TextViewPoint_text = 2131691242;
    public final static int slowzone_editor_alertDialogDeleteSlowZone_message_1 = 2131691243;
    public final static int slowzone_editor_alertDialogDeleteSlowZone_message_2 = 2131691244;
    public final static int slowzone_editor_alertDialogDeleteSlowZone_title = 2131691245;
    public final static int slowzone_editor_alert_efficiency = 2131691246;
    public final static int slowzone_editor_alert_name = 2131691247;
    public final static int slowzone_editor_alert_negative_button = 2131691248;
    public final static int slowzone_editor_alert_positive_button = 2131691249;
    public final static int slowzone_editor_alert_title = 2131691250;
    /**
     * The failed and successful move messages each have two parts. file_failed_moved_1 and _2 are
     * 2131691251 and 2131691252; file_moved_1 and _2 are 2131691253 and 2131691254.
     */
    public final static int slowzone_editor_message_file_failed_moved_1 = 2131691251;
    public final static int slowzone_editor_message_file_failed_moved_2 = 2131691252;
    public final static int slowzone_editor_message_file_moved_1 = 2131691253;
    public final static int slowzone_editor_message_file_moved_2 = 2131691254;
    public final static int slowzone_editor_row_layout_ptlat = 2131691255;
    public final static int slowzone_editor_row_layout_ptlon = 2131691256;
    public final static int slowzone_editor_row_layout_ptname = 2131691257;
    public final static int slowzone_editor_textViewOpenSlowZone_text = 2131691258;
    public final static int slowzone_editor_textViewSlowZoneEfficiency_text = 2131691259;
    public final static int slowzone_editor_textViewSlowZoneName_text = 2131691260;
    public final static int slowzone_editor_text_point = 2131691261;
    public final static int slowzone_menu_add_point_to_slowzone = 2131691262;
    public final static int slowzone_menu_cancel_slowzone = 2131691263;
    public final static int slowzone_menu_create_slowzone = 2131691264;
    public final static int slowzone_menu_edit_slowzone = 2131691265;
    public final static int slowzone_menu_load_slowzone = 2131691266;
    public final static int slowzone_menu_slowzone = 2131691267;
    public final static int slowzone_message_no_file_found = 2131691268;
    public final static int slowzone_ok_no_file_found = 2131691269;
    public final static int slowzone_parameters_default_slowzone_kml_directory = 2131691270;
    /**
     * Only the id of this message lives here, 2131691271. Since this class contains no code, any
     * check on the number of points has to be in code that uses the id.
     */
    public final static int slowzone_point_editor_message_need_3_points = 2131691271;
    public final static int slowzone_title_no_file_found = 2131691272;
    public final static int sonar_logs_notification = 2131691273;
    public final static int sonar_logs_notification_text = 2131691274;
    /**
     * The nine splash_ ids run from 2131691275 to 2131691283. splash_terms_of_use, at 2131691282,
     * is a different resource from terms_of_use at 2131691300, 18 apart, so editing one text
     * leaves the other as it is.
     */
    public final static int splash_app_name_free_no_version = 2131691275;
    public final static int splash_app_name_no_version = 2131691276;
    public final static int splash_logo1_app = 2131691277;
    public final static int splash_logo2_app = 2131691278;
    public final static int splash_logo3_app = 2131691279;
    public final static int splash_moto = 2131691280;
    public final static int splash_other_apps = 2131691281;
    public final static int splash_terms_of_use = 2131691282;
    public final static int splash_terms_of_use_text = 2131691283;
    public final static int status_bar_notification_info_overflow = 2131691284;
    /**
     * subscription at 2131691285, subscription_0 at 2131691286 and subscription_tag at 2131691287
     * are three separate resources.
     */
    public final static int subscription = 2131691285;
    public final static int subscription_0 = 2131691286;
    public final static int subscription_tag = 2131691287;
    public final static int sync_my_data = 2131691288;
    /**
     * The 11 tacktick_ ids run from 2131691289 to 2131691299: five summaries, one category title,
     * then five titles. So each title is 6 above its summary. For example,
     * summary_tacktick_dynamic_1 is 2131691289 and title_tacktick_dynamic_1 is 2131691295.
     */
    public final static int tacktick_settings_summary_tacktick_dynamic_1 = 2131691289;
    public final static int tacktick_settings_summary_tacktick_dynamic_2 = 2131691290;
    public final static int tacktick_settings_summary_tacktick_dynamic_3 = 2131691291;
    public final static int tacktick_settings_summary_tacktick_dynamic_4 = 2131691292;
    public final static int tacktick_settings_summary_tacktick_dynamic_data = 2131691293;
    public final static int tacktick_settings_title_category = 2131691294;
    public final static int tacktick_settings_title_tacktick_dynamic_1 = 2131691295;
    public final static int tacktick_settings_title_tacktick_dynamic_2 = 2131691296;
    public final static int tacktick_settings_title_tacktick_dynamic_3 = 2131691297;
    public final static int tacktick_settings_title_tacktick_dynamic_4 = 2131691298;
    public final static int tacktick_settings_title_tacktick_dynamic_data = 2131691299;
    public final static int terms_of_use = 2131691300;
    public final static int text_privacy_policy_email = 2131691301;
    public final static int text_privacy_policy_nickname = 2131691302;
    /**
     * The 13 tide_ ids run from 2131691303 to 2131691315. high and low are adjacent at 2131691308
     * and 2131691309, while ascending and descending are 2 apart at 2131691303 and 2131691305.
     * tide_new_date_free_msg and tide_new_date_msg are separate ids at 2131691310 and 2131691311.
     */
    public final static int tide_ascending_txt = 2131691303;
    public final static int tide_coeff_title = 2131691304;
    public final static int tide_descending_txt = 2131691305;
    public final static int tide_height_title = 2131691306;
    public final static int tide_height_txt = 2131691307;
    public final static int tide_high_txt = 2131691308;
    public final static int tide_low_txt = 2131691309;
    public final static int tide_new_date_free_msg = 2131691310;
    public final static int tide_new_date_msg = 2131691311;
    public final static int tide_now_txt = 2131691312;
    public final static int tide_tide_title = 2131691313;
    public final static int tide_time_title = 2131691314;
    public final static int tide_timezone_txt = 2131691315;
    /**
     * The two time_picker ids are cancel at 2131691316 and time_set at 2131691317.
     */
    public final static int time_picker_cancel = 2131691316;
    public final static int time_picker_time_set = 2131691317;
    public final static int title_activity_disclosure = 2131691318;
    public final static int title_devices = 2131691319;
    public final static int topo = 2131691320;
    /**
     * The 32 track_parameters_ ids run from 2131691321 to 2131691352. They are laid out as days,
     * five hints, meters and seconds, then 12 summaries and 12 titles with the same names. So each
     * title is exactly 12 above its summary, for example keep_track_days at 2131691329 and
     * 2131691341.
     */
    public final static int track_parameters_days = 2131691321;
    public final static int track_parameters_hint_keep_track_days = 2131691322;
    public final static int track_parameters_hint_reload_track_days = 2131691323;
    public final static int track_parameters_hint_track_min_accuracy = 2131691324;
    public final static int track_parameters_hint_track_min_dist = 2131691325;
    public final static int track_parameters_hint_track_min_time = 2131691326;
    public final static int track_parameters_meters = 2131691327;
    public final static int track_parameters_seconds = 2131691328;
    public final static int track_parameters_summary_keep_track_days = 2131691329;
    public final static int track_parameters_summary_log_track = 2131691330;
    public final static int track_parameters_summary_log_track_db = 2131691331;
    public final static int track_parameters_summary_log_track_gpx = 2131691332;
    public final static int track_parameters_summary_log_track_kml = 2131691333;
    public final static int track_parameters_summary_log_track_txt = 2131691334;
    public final static int track_parameters_summary_reload_track_days = 2131691335;
    public final static int track_parameters_summary_reset_track = 2131691336;
    public final static int track_parameters_summary_track_min_accuracy = 2131691337;
    public final static int track_parameters_summary_track_min_dist = 2131691338;
    public final static int track_parameters_summary_track_min_time = 2131691339;
    public final static int track_parameters_summary_track_short_tales = 2131691340;
    public final static int track_parameters_title_keep_track_days = 2131691341;
    public final static int track_parameters_title_log_track = 2131691342;
    public final static int track_parameters_title_log_track_db = 2131691343;
    public final static int track_parameters_title_log_track_gpx = 2131691344;
    public final static int track_parameters_title_log_track_kml = 2131691345;
    public final static int track_parameters_title_log_track_txt = 2131691346;
    public final static int track_parameters_title_reload_track_days = 2131691347;
    public final static int track_parameters_title_reset_track = 2131691348;
    public final static int track_parameters_title_track_min_accuracy = 2131691349;
    public final static int track_parameters_title_track_min_dist = 2131691350;
    public final static int track_parameters_title_track_min_time = 2131691351;
    public final static int track_parameters_title_track_short_tales = 2131691352;
    /**
     * The track_race_ group holds 76 ids, from 2131691353 to 2131691428, and closes the second
     * run. The active_race start date and start time settings each have hint, summary and title
     * ids, at 2131691360–2131691362 and 2131691363–2131691365.
     */
    public final static int track_race_active_race_name_title = 2131691353;
    public final static int track_race_active_race_racecourse_summary = 2131691354;
    public final static int track_race_active_race_racecourse_title = 2131691355;
    public final static int track_race_active_race_ranking_waypoint_summary = 2131691356;
    public final static int track_race_active_race_ranking_waypoint_title = 2131691357;
    public final static int track_race_active_race_reference_boat_summary = 2131691358;
    public final static int track_race_active_race_reference_boat_title = 2131691359;
    public final static int track_race_active_race_start_date_hint = 2131691360;
    public final static int track_race_active_race_start_date_summary = 2131691361;
    public final static int track_race_active_race_start_date_title = 2131691362;
    public final static int track_race_active_race_start_time_hint = 2131691363;
    public final static int track_race_active_race_start_time_summary = 2131691364;
    public final static int track_race_active_race_start_time_title = 2131691365;
    /**
     * The 11 track_race_button_ ids run from 2131691366 to 2131691376. edit_race_details and
     * edit_race_details1 are separate resources one apart.
     */
    public final static int track_race_button_activate = 2131691366;
    public final static int track_race_button_boat_arrival_date = 2131691367;
    public final static int track_race_button_boat_arrival_time_utc = 2131691368;
    public final static int track_race_button_cancel = 2131691369;
    public final static int track_race_button_delete = 2131691370;
    public final static int track_race_button_display_all = 2131691371;
    public final static int track_race_button_display_none = 2131691372;
    public final static int track_race_button_edit_race_details = 2131691373;
    public final static int track_race_button_edit_race_details1 = 2131691374;
    public final static int track_race_button_pick_color = 2131691375;
    public final static int track_race_button_save = 2131691376;
    public final static int track_race_category = 2131691377;
    public final static int track_race_date_format_textViewTitle = 2131691378;
    public final static int track_race_dialog_message_confirm_delete = 2131691379;
    public final static int track_race_dialog_title_confirm_delete = 2131691380;
    public final static int track_race_load_positions_textViewTitle = 2131691381;
    public final static int track_race_load_race_textViewTitle = 2131691382;
    /**
     * The 16 track_race_message_ ids run from 2131691383 to 2131691398. Success and failure texts
     * for the same step are separate ids. For example, rankings_calculated is 2131691397 and
     * rankings_calculation_failed is 2131691398.
     */
    public final static int track_race_message_calculating_rankings = 2131691383;
    public final static int track_race_message_cant_parse_date = 2131691384;
    public final static int track_race_message_file_not_found = 2131691385;
    public final static int track_race_message_file_read_error = 2131691386;
    public final static int track_race_message_invalid_position_file = 2131691387;
    public final static int track_race_message_invalid_race_file = 2131691388;
    public final static int track_race_message_no_active_race = 2131691389;
    public final static int track_race_message_no_polar = 2131691390;
    public final static int track_race_message_no_polar_for_boat = 2131691391;
    public final static int track_race_message_no_race_loaded = 2131691392;
    public final static int track_race_message_position_file_inserted = 2131691393;
    public final static int track_race_message_positions_file_copied = 2131691394;
    public final static int track_race_message_race_file_copied = 2131691395;
    public final static int track_race_message_race_file_inserted = 2131691396;
    public final static int track_race_message_rankings_calculated = 2131691397;
    public final static int track_race_message_rankings_calculation_failed = 2131691398;
    public final static int track_race_race_type_textViewTitle = 2131691399;
    /**
     * The 23 ranking title ids run from 2131691400 to 2131691422. Six of them carry distance_gain:
     * title2_distance_gain at 2131691400, title_distance_gain at 2131691404, and the numbered 1 to
     * 4 at 2131691405 to 2131691408. dtl and dtl2 are separate at 2131691410 and 2131691411.
     */
    public final static int track_race_ranking_title2_distance_gain = 2131691400;
    public final static int track_race_ranking_title_class_gross = 2131691401;
    public final static int track_race_ranking_title_class_net = 2131691402;
    public final static int track_race_ranking_title_cog = 2131691403;
    public final static int track_race_ranking_title_distance_gain = 2131691404;
    public final static int track_race_ranking_title_distance_gain1 = 2131691405;
    public final static int track_race_ranking_title_distance_gain2 = 2131691406;
    public final static int track_race_ranking_title_distance_gain3 = 2131691407;
    public final static int track_race_ranking_title_distance_gain4 = 2131691408;
    public final static int track_race_ranking_title_dtf = 2131691409;
    public final static int track_race_ranking_title_dtl = 2131691410;
    public final static int track_race_ranking_title_dtl2 = 2131691411;
    public final static int track_race_ranking_title_est = 2131691412;
    public final static int track_race_ranking_title_id = 2131691413;
    public final static int track_race_ranking_title_latitude = 2131691414;
    public final static int track_race_ranking_title_longitude = 2131691415;
    public final static int track_race_ranking_title_name = 2131691416;
    public final static int track_race_ranking_title_overall_gross = 2131691417;
    public final static int track_race_ranking_title_overall_net = 2131691418;
    public final static int track_race_ranking_title_rank = 2131691419;
    public final static int track_race_ranking_title_rating = 2131691420;
    public final static int track_race_ranking_title_sog = 2131691421;
    public final static int track_race_ranking_title_status = 2131691422;
    /**
     * The four track_race_status_ ids run from 2131691423 to 2131691426. no_position and
     * no_position2 are separate resources.
     */
    public final static int track_race_status_arrived = 2131691423;
    public final static int track_race_status_no_position = 2131691424;
    public final static int track_race_status_no_position2 = 2131691425;
    public final static int track_race_status_retired = 2131691426;
    public final static int track_race_summary_display_active_race_boat_speed = 2131691427;
    /**
     * This is the highest value of the second run. The third run starts at 2131691720, 292 higher,
     * so no field here holds any of the 291 values in between.
     */
    public final static int track_race_summary_display_active_race_boats = 2131691428;
    /**
     * This field opens the third run: 268 fields from 2131691720 to 2131691987, every one with a
     * weatherrouting or welcome prefix. The 43 weatherrouting_messages_ ids take 2131691720 to
     * 2131691762.
     */
    public final static int weatherrouting_messages_max_days_reached = 2131691720;
    public final static int weatherrouting_messages_minutes = 2131691721;
    public final static int weatherrouting_messages_no_grib_current = 2131691722;
    public final static int weatherrouting_messages_no_polar = 2131691723;
    public final static int weatherrouting_messages_no_route = 2131691724;
    public final static int weatherrouting_messages_no_wind_in_grib = 2131691725;
    public final static int weatherrouting_messages_null_wind = 2131691726;
    public final static int weatherrouting_messages_open_download_grib_button_negative = 2131691727;
    public final static int weatherrouting_messages_open_download_grib_button_positive = 2131691728;
    public final static int weatherrouting_messages_open_download_grib_msg = 2131691729;
    public final static int weatherrouting_messages_open_download_grib_title = 2131691730;
    /**
     * over_end_grib_continue at 2131691731 and over_end_grib_stop at 2131691732 are the two
     * choices for one situation, each with its own id.
     */
    public final static int weatherrouting_messages_over_end_grib_continue = 2131691731;
    public final static int weatherrouting_messages_over_end_grib_stop = 2131691732;
    public final static int weatherrouting_messages_percent = 2131691733;
    public final static int weatherrouting_messages_polar_not_found = 2131691734;
    public final static int weatherrouting_messages_polar_not_valid = 2131691735;
    public final static int weatherrouting_messages_preparing_wr = 2131691736;
    public final static int weatherrouting_messages_route_no_waypoint = 2131691737;
    public final static int weatherrouting_messages_saved_kml_msg1 = 2131691738;
    public final static int weatherrouting_messages_saved_kml_msg2 = 2131691739;
    public final static int weatherrouting_messages_set_pivot_button_negative = 2131691740;
    public final static int weatherrouting_messages_set_pivot_button_positive = 2131691741;
    public final static int weatherrouting_messages_set_pivot_text = 2131691742;
    public final static int weatherrouting_messages_set_pivot_title = 2131691743;
    public final static int weatherrouting_messages_shoreline_empty = 2131691744;
    /**
     * The six start_ messages, from 2131691745 to 2131691750, cover separate start problems such
     * as after or before the grib and a missing destination. starting_wr, at 2131691751, is a
     * different message.
     */
    public final static int weatherrouting_messages_start_after_grib = 2131691745;
    public final static int weatherrouting_messages_start_before_grib = 2131691746;
    public final static int weatherrouting_messages_start_destnation_not_set = 2131691747;
    public final static int weatherrouting_messages_start_format_incorrect = 2131691748;
    public final static int weatherrouting_messages_start_in_land = 2131691749;
    public final static int weatherrouting_messages_start_outside_grib = 2131691750;
    public final static int weatherrouting_messages_starting_wr = 2131691751;
    public final static int weatherrouting_messages_unable_to_open_current_grib = 2131691752;
    public final static int weatherrouting_messages_updated_route = 2131691753;
    public final static int weatherrouting_messages_utc = 2131691754;
    public final static int weatherrouting_messages_waypoint_in_land1 = 2131691755;
    public final static int weatherrouting_messages_waypoint_in_land2 = 2131691756;
    /**
     * The excel and gpx writing messages are both split into parts _1 to _3. The excel parts take
     * 2131691757 to 2131691759 and the gpx parts 2131691760 to 2131691762, so matching parts are 3
     * apart.
     */
    public final static int weatherrouting_messages_writing_excel_file_1 = 2131691757;
    public final static int weatherrouting_messages_writing_excel_file_2 = 2131691758;
    public final static int weatherrouting_messages_writing_excel_file_3 = 2131691759;
    public final static int weatherrouting_messages_writing_gpx_file_1 = 2131691760;
    public final static int weatherrouting_messages_writing_gpx_file_2 = 2131691761;
    public final static int weatherrouting_messages_writing_gpx_file_3 = 2131691762;
    /**
     * The 129 weatherrouting_parameters_ ids run from 2131691763 to 2131691891. They are laid out
     * as 3 default, 7 dialog, 2 hint, 4 msg, 19 shoreline, 45 summary, 4 text and 45 title ids,
     * and 3 + 7 + 2 + 4 + 19 + 45 + 4 + 45 = 129.
     */
    public final static int weatherrouting_parameters_default_my_route_excel_directory = 2131691763;
    public final static int weatherrouting_parameters_default_my_route_gpx_directory = 2131691764;
    public final static int weatherrouting_parameters_default_my_routing_kml_directory = 2131691765;
    public final static int weatherrouting_parameters_dialog_grib_wind_minutes_offset = 2131691766;
    public final static int weatherrouting_parameters_dialog_minimum_wind_kts = 2131691767;
    public final static int weatherrouting_parameters_dialog_routing_days_max = 2131691768;
    public final static int weatherrouting_parameters_dialog_sail_change_penalty_mn = 2131691769;
    public final static int weatherrouting_parameters_dialog_sail_change_penalty_pct = 2131691770;
    public final static int weatherrouting_parameters_dialog_tack_penalty_mn = 2131691771;
    public final static int weatherrouting_parameters_dialog_tack_penalty_pct = 2131691772;
    public final static int weatherrouting_parameters_hint_my_route_excel_directory = 2131691773;
    public final static int weatherrouting_parameters_hint_my_route_gpx_directory = 2131691774;
    /**
     * The bad lat and lng input messages each have a title and a text id, 2 apart. For example,
     * msg_title_bad_lat_input is 2131691775 and msg_txt_bad_lat_input is 2131691777.
     */
    public final static int weatherrouting_parameters_msg_title_bad_lat_input = 2131691775;
    public final static int weatherrouting_parameters_msg_title_bad_lng_input = 2131691776;
    public final static int weatherrouting_parameters_msg_txt_bad_lat_input = 2131691777;
    public final static int weatherrouting_parameters_msg_txt_bad_lng_input = 2131691778;
    /**
     * The 19 shoreline ids run from 2131691779 to 2131691797. shoreline_auto, at 2131691781, sits
     * among the regional ones, and shoreline_world comes last. Any list built from them gets its
     * order from the code that builds it, not from these values.
     */
    public final static int weatherrouting_parameters_shoreline_africa = 2131691779;
    public final static int weatherrouting_parameters_shoreline_asia = 2131691780;
    public final static int weatherrouting_parameters_shoreline_auto = 2131691781;
    public final static int weatherrouting_parameters_shoreline_baltic_hr = 2131691782;
    public final static int weatherrouting_parameters_shoreline_caribbean = 2131691783;
    public final static int weatherrouting_parameters_shoreline_east_pacific = 2131691784;
    public final static int weatherrouting_parameters_shoreline_europe = 2131691785;
    public final static int weatherrouting_parameters_shoreline_europe_atl_hr = 2131691786;
    public final static int weatherrouting_parameters_shoreline_france_atl_hr = 2131691787;
    public final static int weatherrouting_parameters_shoreline_france_med_hr = 2131691788;
    public final static int weatherrouting_parameters_shoreline_med_sea_hr = 2131691789;
    public final static int weatherrouting_parameters_shoreline_north_america = 2131691790;
    public final static int weatherrouting_parameters_shoreline_oceania = 2131691791;
    public final static int weatherrouting_parameters_shoreline_south_america = 2131691792;
    public final static int weatherrouting_parameters_shoreline_us_east_coast_hr = 2131691793;
    public final static int weatherrouting_parameters_shoreline_us_great_lakes = 2131691794;
    public final static int weatherrouting_parameters_shoreline_us_west_coast_hr = 2131691795;
    public final static int weatherrouting_parameters_shoreline_west_pacific = 2131691796;
    public final static int weatherrouting_parameters_shoreline_world = 2131691797;
    /**
     * The 45 summary names match the 45 title names, with the 4 text ids between the two blocks,
     * so each title is 49 above its summary. For example, atlas_current goes from 2131691798 + 45
     * + 4 = 2131691847, and wind_limits from 2131691842 to 2131691891.
     */
    public final static int weatherrouting_parameters_summary_atlas_current = 2131691798;
    public final static int weatherrouting_parameters_summary_auto_parameters = 2131691799;
    public final static int weatherrouting_parameters_summary_auto_speed_mode = 2131691800;
    public final static int weatherrouting_parameters_summary_best_route_sail_color = 2131691801;
    public final static int weatherrouting_parameters_summary_constant_current = 2131691802;
    public final static int weatherrouting_parameters_summary_constant_wind = 2131691803;
    public final static int weatherrouting_parameters_summary_continue_after_grib_end = 2131691804;
    public final static int weatherrouting_parameters_summary_create_route_excel_file = 2131691805;
    public final static int weatherrouting_parameters_summary_create_route_gpx_file = 2131691806;
    public final static int weatherrouting_parameters_summary_draw_best_route_cogs = 2131691807;
    public final static int weatherrouting_parameters_summary_draw_best_route_current_arrows = 2131691808;
    public final static int weatherrouting_parameters_summary_draw_best_route_windbarbs = 2131691809;
    public final static int weatherrouting_parameters_summary_draw_isochrone = 2131691810;
    public final static int weatherrouting_parameters_summary_draw_isochrone_pivot_points = 2131691811;
    public final static int weatherrouting_parameters_summary_draw_isochrone_segment = 2131691812;
    public final static int weatherrouting_parameters_summary_draw_shoreline = 2131691813;
    public final static int weatherrouting_parameters_summary_ellipse_filter = 2131691814;
    public final static int weatherrouting_parameters_summary_gpx_version_11 = 2131691815;
    public final static int weatherrouting_parameters_summary_great_circle_routing = 2131691816;
    public final static int weatherrouting_parameters_summary_grib_current = 2131691817;
    public final static int weatherrouting_parameters_summary_grib_wind_minutes_offset = 2131691818;
    public final static int weatherrouting_parameters_summary_grib_wind_time_offset = 2131691819;
    public final static int weatherrouting_parameters_summary_land_avoidance = 2131691820;
    public final static int weatherrouting_parameters_summary_minimum_wind_kts = 2131691821;
    public final static int weatherrouting_parameters_summary_mixed_routing = 2131691822;
    public final static int weatherrouting_parameters_summary_my_route_excel_directory = 2131691823;
    public final static int weatherrouting_parameters_summary_my_route_gpx_directory = 2131691824;
    public final static int weatherrouting_parameters_summary_nogozone = 2131691825;
    public final static int weatherrouting_parameters_summary_routing_days_max = 2131691826;
    public final static int weatherrouting_parameters_summary_run_wr = 2131691827;
    /**
     * The sail change penalty has base, _mn and _pct summaries at 2131691828 to 2131691830. The
     * _mn and _pct variants also have dialog ids, 2131691769 and 2131691770. So the _mn setting
     * alone uses dialog 2131691769, summary 2131691829 and title 2131691878.
     */
    public final static int weatherrouting_parameters_summary_sail_change_penalty = 2131691828;
    public final static int weatherrouting_parameters_summary_sail_change_penalty_mn = 2131691829;
    public final static int weatherrouting_parameters_summary_sail_change_penalty_pct = 2131691830;
    public final static int weatherrouting_parameters_summary_slowzone = 2131691831;
    public final static int weatherrouting_parameters_summary_tack_inside_isochrone = 2131691832;
    public final static int weatherrouting_parameters_summary_tack_penalty = 2131691833;
    public final static int weatherrouting_parameters_summary_tack_penalty_mn = 2131691834;
    public final static int weatherrouting_parameters_summary_tack_penalty_pct = 2131691835;
    public final static int weatherrouting_parameters_summary_track_boat = 2131691836;
    public final static int weatherrouting_parameters_summary_update_start_position_if_at_sea = 2131691837;
    public final static int weatherrouting_parameters_summary_update_start_position_if_at_sea_vr = 2131691838;
    public final static int weatherrouting_parameters_summary_use_current = 2131691839;
    public final static int weatherrouting_parameters_summary_vr_draw_pivot_only = 2131691840;
    public final static int weatherrouting_parameters_summary_waypoint_add_at_screen_center = 2131691841;
    public final static int weatherrouting_parameters_summary_wind_limits = 2131691842;
    /**
     * The three auto_speed_mode choices fast, precise and regular take 2131691843 to 2131691845.
     * The same setting's summary is 2131691800 and its title is 2131691849.
     */
    public final static int weatherrouting_parameters_text_auto_speed_mode_fast = 2131691843;
    public final static int weatherrouting_parameters_text_auto_speed_mode_precise = 2131691844;
    public final static int weatherrouting_parameters_text_auto_speed_mode_regular = 2131691845;
    public final static int weatherrouting_parameters_text_routing_days_max = 2131691846;
    public final static int weatherrouting_parameters_title_atlas_current = 2131691847;
    public final static int weatherrouting_parameters_title_auto_parameters = 2131691848;
    public final static int weatherrouting_parameters_title_auto_speed_mode = 2131691849;
    public final static int weatherrouting_parameters_title_best_route_sail_color = 2131691850;
    public final static int weatherrouting_parameters_title_constant_current = 2131691851;
    public final static int weatherrouting_parameters_title_constant_wind = 2131691852;
    public final static int weatherrouting_parameters_title_continue_after_grib_end = 2131691853;
    public final static int weatherrouting_parameters_title_create_route_excel_file = 2131691854;
    public final static int weatherrouting_parameters_title_create_route_gpx_file = 2131691855;
    public final static int weatherrouting_parameters_title_draw_best_route_cogs = 2131691856;
    public final static int weatherrouting_parameters_title_draw_best_route_current_arrows = 2131691857;
    public final static int weatherrouting_parameters_title_draw_best_route_windbarbs = 2131691858;
    public final static int weatherrouting_parameters_title_draw_isochrone = 2131691859;
    public final static int weatherrouting_parameters_title_draw_isochrone_pivot_points = 2131691860;
    public final static int weatherrouting_parameters_title_draw_isochrone_segment = 2131691861;
    public final static int weatherrouting_parameters_title_draw_shoreline = 2131691862;
    public final static int weatherrouting_parameters_title_ellipse_filter = 2131691863;
    public final static int weatherrouting_parameters_title_gpx_version_11 = 2131691864;
    public final static int weatherrouting_parameters_title_great_circle_routing = 2131691865;
    public final static int weatherrouting_parameters_title_grib_current = 2131691866;
    public final static int weatherrouting_parameters_title_grib_wind_minutes_offset = 2131691867;
    public final static int weatherrouting_parameters_title_grib_wind_time_offset = 2131691868;
    public final static int weatherrouting_parameters_title_land_avoidance = 2131691869;
    public final static int weatherrouting_parameters_title_minimum_wind_kts = 2131691870;
    public final static int weatherrouting_parameters_title_mixed_routing = 2131691871;
    public final static int weatherrouting_parameters_title_my_route_excel_directory = 2131691872;
    public final static int weatherrouting_parameters_title_my_route_gpx_directory = 2131691873;
    public final static int weatherrouting_parameters_title_nogozone = 2131691874;
    public final static int weatherrouting_parameters_title_routing_days_max = 2131691875;
    public final static int weatherrouting_parameters_title_run_wr = 2131691876;
    public final static int weatherrouting_parameters_title_sail_change_penalty = 2131691877;
    public final static int weatherrouting_parameters_title_sail_change_penalty_mn = 2131691878;
    public final static int weatherrouting_parameters_title_sail_change_penalty_pct = 2131691879;
    public final static int weatherrouting_parameters_title_slowzone = 2131691880;
    public final static int weatherrouting_parameters_title_tack_inside_isochrone = 2131691881;
    public final static int weatherrouting_parameters_title_tack_penalty = 2131691882;
    public final static int weatherrouting_parameters_title_tack_penalty_mn = 2131691883;
    public final static int weatherrouting_parameters_title_tack_penalty_pct = 2131691884;
    public final static int weatherrouting_parameters_title_track_boat = 2131691885;
    public final static int weatherrouting_parameters_title_update_start_position_if_at_sea = 2131691886;
    public final static int weatherrouting_parameters_title_update_start_position_if_at_sea_vr = 2131691887;
    public final static int weatherrouting_parameters_title_use_current = 2131691888;
    public final static int weatherrouting_parameters_title_vr_draw_pivot_only = 2131691889;
    public final static int weatherrouting_parameters_title_waypoint_add_at_screen_center = 2131691890;
    public final static int weatherrouting_parameters_title_wind_limits = 2131691891;
    /**
     * The 25 weatherrouting_roadbook_ ids run from 2131691892 to 2131691916. Its six settings ids
     * cover two settings, each as message, summary and title 2 apart. For example, raw_font_size
     * is 2131691906, 2131691908 and 2131691910.
     */
    public final static int weatherrouting_roadbook_action_settings = 2131691892;
    public final static int weatherrouting_roadbook_cd = 2131691893;
    public final static int weatherrouting_roadbook_cog = 2131691894;
    public final static int weatherrouting_roadbook_cs = 2131691895;
    public final static int weatherrouting_roadbook_ctw = 2131691896;
    public final static int weatherrouting_roadbook_dialog_title1 = 2131691897;
    public final static int weatherrouting_roadbook_dialog_title2 = 2131691898;
    public final static int weatherrouting_roadbook_dialog_title3 = 2131691899;
    public final static int weatherrouting_roadbook_dtf = 2131691900;
    public final static int weatherrouting_roadbook_mixed_routing = 2131691901;
    public final static int weatherrouting_roadbook_motor = 2131691902;
    public final static int weatherrouting_roadbook_sail = 2131691903;
    public final static int weatherrouting_roadbook_sail2 = 2131691904;
    public final static int weatherrouting_roadbook_settings_message_lines_between_subtitle = 2131691905;
    public final static int weatherrouting_roadbook_settings_message_roadbook_raw_font_size = 2131691906;
    public final static int weatherrouting_roadbook_settings_summary_roadbook_lines_between_subtitle = 2131691907;
    public final static int weatherrouting_roadbook_settings_summary_roadbook_raw_font_size = 2131691908;
    public final static int weatherrouting_roadbook_settings_title_roadbook_lines_between_subtitle = 2131691909;
    public final static int weatherrouting_roadbook_settings_title_roadbook_raw_font_size = 2131691910;
    public final static int weatherrouting_roadbook_sog = 2131691911;
    public final static int weatherrouting_roadbook_stw = 2131691912;
    public final static int weatherrouting_roadbook_twa = 2131691913;
    public final static int weatherrouting_roadbook_twd = 2131691914;
    public final static int weatherrouting_roadbook_tws = 2131691915;
    public final static int weatherrouting_roadbook_wind = 2131691916;
    /**
     * The 69 weatherrouting_show_ ids run from 2131691917 to 2131691985. The route_ entries among
     * them, from 2131691922 to 2131691979, are short phrases and unit words kept as separate
     * resources.
     */
    public final static int weatherrouting_show_cancel = 2131691917;
    public final static int weatherrouting_show_choose_routing = 2131691918;
    public final static int weatherrouting_show_cs_cd = 2131691919;
    public final static int weatherrouting_show_distance = 2131691920;
    public final static int weatherrouting_show_position = 2131691921;
    public final static int weatherrouting_show_route_NM = 2131691922;
    public final static int weatherrouting_show_route_avg = 2131691923;
    public final static int weatherrouting_show_route_avg_swa = 2131691924;
    public final static int weatherrouting_show_route_best_route = 2131691925;
    /**
     * Each time unit has a singular and a plural id one apart: day and days at 2131691926 and
     * 2131691927, hour and hours at 2131691937 and 2131691938. Choosing between them by count is
     * left to the caller.
     */
    public final static int weatherrouting_show_route_day = 2131691926;
    public final static int weatherrouting_show_route_days = 2131691927;
    public final static int weatherrouting_show_route_dog = 2131691928;
    public final static int weatherrouting_show_route_downwind = 2131691929;
    public final static int weatherrouting_show_route_duration = 2131691930;
    public final static int weatherrouting_show_route_end_time = 2131691931;
    public final static int weatherrouting_show_route_from = 2131691932;
    public final static int weatherrouting_show_route_great_circle_line = 2131691933;
    public final static int weatherrouting_show_route_grib = 2131691934;
    public final static int weatherrouting_show_route_grib_current = 2131691935;
    public final static int weatherrouting_show_route_grib_speed_multiplier = 2131691936;
    public final static int weatherrouting_show_route_hour = 2131691937;
    public final static int weatherrouting_show_route_hours = 2131691938;
    public final static int weatherrouting_show_route_isochrone_dist_to_finish = 2131691939;
    public final static int weatherrouting_show_route_isochrone_dist_to_waypoint = 2131691940;
    public final static int weatherrouting_show_route_isochrone_time = 2131691941;
    public final static int weatherrouting_show_route_knots = 2131691942;
    public final static int weatherrouting_show_route_knots_from = 2131691943;
    public final static int weatherrouting_show_route_knots_towards = 2131691944;
    /**
     * The land avoidance label and its false and true values are three consecutive ids:
     * 2131691945, 2131691946 and 2131691947.
     */
    public final static int weatherrouting_show_route_land_avoidance = 2131691945;
    public final static int weatherrouting_show_route_land_avoidance_false = 2131691946;
    public final static int weatherrouting_show_route_land_avoidance_true = 2131691947;
    /**
     * max is 2131691948 and max_wind_angle_limit_down is 2131691949. min is 2131691950 and
     * min_wind_angle_limit_up is 2131691951. Each bound pairs with a direction word of its own.
     */
    public final static int weatherrouting_show_route_max = 2131691948;
    public final static int weatherrouting_show_route_max_wind_angle_limit_down = 2131691949;
    public final static int weatherrouting_show_route_min = 2131691950;
    public final static int weatherrouting_show_route_min_wind_angle_limit_up = 2131691951;
    public final static int weatherrouting_show_route_minute = 2131691952;
    public final static int weatherrouting_show_route_minutes = 2131691953;
    public final static int weatherrouting_show_route_mixed_routing = 2131691954;
    public final static int weatherrouting_show_route_never_started_engine = 2131691955;
    public final static int weatherrouting_show_route_nm_in = 2131691956;
    public final static int weatherrouting_show_route_no_route_calculated = 2131691957;
    public final static int weatherrouting_show_route_on = 2131691958;
    public final static int weatherrouting_show_route_over = 2131691959;
    public final static int weatherrouting_show_route_polar = 2131691960;
    public final static int weatherrouting_show_route_polar_efficiency_high = 2131691961;
    public final static int weatherrouting_show_route_polar_efficiency_low = 2131691962;
    public final static int weatherrouting_show_route_polar_night_efficiency_loss = 2131691963;
    /**
     * The port and starboard ids for this screen are 2131691964 and 2131691971. They differ from
     * route_editor_radioBuoyPort_text and radioBuoyStarboard_text at 2131691111 and 2131691112.
     */
    public final static int weatherrouting_show_route_port = 2131691964;
    public final static int weatherrouting_show_route_rhumb_line_bearing = 2131691965;
    public final static int weatherrouting_show_route_sailing_speed_under = 2131691966;
    public final static int weatherrouting_show_route_seconde = 2131691967;
    public final static int weatherrouting_show_route_secondes = 2131691968;
    public final static int weatherrouting_show_route_shorelineFileDesc = 2131691969;
    public final static int weatherrouting_show_route_sog = 2131691970;
    public final static int weatherrouting_show_route_starboard = 2131691971;
    public final static int weatherrouting_show_route_start_time = 2131691972;
    public final static int weatherrouting_show_route_to = 2131691973;
    public final static int weatherrouting_show_route_under_power = 2131691974;
    public final static int weatherrouting_show_route_under_power_at = 2131691975;
    public final static int weatherrouting_show_route_under_power_during = 2131691976;
    public final static int weatherrouting_show_route_upwind = 2131691977;
    public final static int weatherrouting_show_route_wind = 2131691978;
    public final static int weatherrouting_show_route_wind_limits = 2131691979;
    public final static int weatherrouting_show_show_summary = 2131691980;
    public final static int weatherrouting_show_show_waypoints = 2131691981;
    public final static int weatherrouting_show_sog_cog = 2131691982;
    public final static int weatherrouting_show_swa = 2131691983;
    public final static int weatherrouting_show_time = 2131691984;
    public final static int weatherrouting_show_tws_twd = 2131691985;
    /**
     * welcome and welcome_no_thanks end the third run. At 2131691987, the last is the highest
     * value in the class, 15791660 below Integer.MAX_VALUE, so every id here is a positive int.
     */
    public final static int welcome = 2131691986;
    public final static int welcome_no_thanks = 2131691987;
}
