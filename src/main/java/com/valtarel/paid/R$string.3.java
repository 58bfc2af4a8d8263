package com.valtarel.paid;

// String resource id constants for the weather routing messages, parameters,
// roadbook and show screens, plus the welcome strings.
public final class R$string {
    /**
     * Each value is an Android resource id laid out as 0xPPTTEEEE: package byte 0x7f, type byte
     * 0x0f for this class, then a 16-bit entry index. For 0x7f0f08c8 the entry index is 0x08c8,
     * which is 2248. The index rises by exactly one per field in the order shown, and that order
     * is ASCII order of the names. Adding or removing a string that sorts earlier therefore shifts
     * every later value, so callers must use the field name and never the literal number.
     */
    public static final int weatherrouting_messages_max_days_reached=0x7f0f08c8;
    public static final int weatherrouting_messages_minutes=0x7f0f08c9;
    public static final int weatherrouting_messages_no_grib_current=0x7f0f08ca;
    public static final int weatherrouting_messages_no_polar=0x7f0f08cb;
    public static final int weatherrouting_messages_no_route=0x7f0f08cc;
    public static final int weatherrouting_messages_no_wind_in_grib=0x7f0f08cd;
    public static final int weatherrouting_messages_null_wind=0x7f0f08ce;
    public static final int weatherrouting_messages_open_download_grib_button_negative=0x7f0f08cf;
    public static final int weatherrouting_messages_open_download_grib_button_positive=0x7f0f08d0;
    public static final int weatherrouting_messages_open_download_grib_msg=0x7f0f08d1;
    public static final int weatherrouting_messages_open_download_grib_title=0x7f0f08d2;
    public static final int weatherrouting_messages_over_end_grib_continue=0x7f0f08d3;
    public static final int weatherrouting_messages_over_end_grib_stop=0x7f0f08d4;
    public static final int weatherrouting_messages_percent=0x7f0f08d5;
    public static final int weatherrouting_messages_polar_not_found=0x7f0f08d6;
    public static final int weatherrouting_messages_polar_not_valid=0x7f0f08d7;
    public static final int weatherrouting_messages_preparing_wr=0x7f0f08d8;
    public static final int weatherrouting_messages_route_no_waypoint=0x7f0f08d9;
    public static final int weatherrouting_messages_saved_kml_msg1=0x7f0f08da;
    public static final int weatherrouting_messages_saved_kml_msg2=0x7f0f08db;
    public static final int weatherrouting_messages_set_pivot_button_negative=0x7f0f08dc;
    public static final int weatherrouting_messages_set_pivot_button_positive=0x7f0f08dd;
    public static final int weatherrouting_messages_set_pivot_text=0x7f0f08de;
    public static final int weatherrouting_messages_set_pivot_title=0x7f0f08df;
    public static final int weatherrouting_messages_shoreline_empty=0x7f0f08e0;
    public static final int weatherrouting_messages_start_after_grib=0x7f0f08e1;
    public static final int weatherrouting_messages_start_before_grib=0x7f0f08e2;
    public static final int weatherrouting_messages_start_destnation_not_set=0x7f0f08e3;
    public static final int weatherrouting_messages_start_format_incorrect=0x7f0f08e4;
    public static final int weatherrouting_messages_start_in_land=0x7f0f08e5;
    public static final int weatherrouting_messages_start_outside_grib=0x7f0f08e6;
    public static final int weatherrouting_messages_starting_wr=0x7f0f08e7;
    public static final int weatherrouting_messages_unable_to_open_current_grib=0x7f0f08e8;
    public static final int weatherrouting_messages_updated_route=0x7f0f08e9;
    public static final int weatherrouting_messages_utc=0x7f0f08ea;
    public static final int weatherrouting_messages_waypoint_in_land1=0x7f0f08eb;
    public static final int weatherrouting_messages_waypoint_in_land2=0x7f0f08ec;
    public static final int weatherrouting_messages_writing_excel_file_1=0x7f0f08ed;
    public static final int weatherrouting_messages_writing_excel_file_2=0x7f0f08ee;
    public static final int weatherrouting_messages_writing_excel_file_3=0x7f0f08ef;
    public static final int weatherrouting_messages_writing_gpx_file_1=0x7f0f08f0;
    public static final int weatherrouting_messages_writing_gpx_file_2=0x7f0f08f1;
    public static final int weatherrouting_messages_writing_gpx_file_3=0x7f0f08f2;
    /**
     * The parameters group has no range of its own. It starts at 0x7f0f08f3, directly after
     * messages_writing_gpx_file_3 at 0x7f0f08f2, with no gap between name prefixes.
     */
    public static final int weatherrouting_parameters_default_my_route_excel_directory=0x7f0f08f3;
    public static final int weatherrouting_parameters_default_my_route_gpx_directory=0x7f0f08f4;
    public static final int weatherrouting_parameters_default_my_routing_kml_directory=0x7f0f08f5;
    public static final int weatherrouting_parameters_dialog_grib_wind_minutes_offset=0x7f0f08f6;
    public static final int weatherrouting_parameters_dialog_minimum_wind_kts=0x7f0f08f7;
    public static final int weatherrouting_parameters_dialog_routing_days_max=0x7f0f08f8;
    public static final int weatherrouting_parameters_dialog_sail_change_penalty_mn=0x7f0f08f9;
    public static final int weatherrouting_parameters_dialog_sail_change_penalty_pct=0x7f0f08fa;
    public static final int weatherrouting_parameters_dialog_tack_penalty_mn=0x7f0f08fb;
    public static final int weatherrouting_parameters_dialog_tack_penalty_pct=0x7f0f08fc;
    public static final int weatherrouting_parameters_hint_my_route_excel_directory=0x7f0f08fd;
    public static final int weatherrouting_parameters_hint_my_route_gpx_directory=0x7f0f08fe;
    public static final int weatherrouting_parameters_msg_title_bad_lat_input=0x7f0f08ff;
    public static final int weatherrouting_parameters_msg_title_bad_lng_input=0x7f0f0900;
    public static final int weatherrouting_parameters_msg_txt_bad_lat_input=0x7f0f0901;
    public static final int weatherrouting_parameters_msg_txt_bad_lng_input=0x7f0f0902;
    public static final int weatherrouting_parameters_shoreline_africa=0x7f0f0903;
    public static final int weatherrouting_parameters_shoreline_asia=0x7f0f0904;
    public static final int weatherrouting_parameters_shoreline_auto=0x7f0f0905;
    public static final int weatherrouting_parameters_shoreline_baltic_hr=0x7f0f0906;
    public static final int weatherrouting_parameters_shoreline_caribbean=0x7f0f0907;
    public static final int weatherrouting_parameters_shoreline_east_pacific=0x7f0f0908;
    public static final int weatherrouting_parameters_shoreline_europe=0x7f0f0909;
    public static final int weatherrouting_parameters_shoreline_europe_atl_hr=0x7f0f090a;
    public static final int weatherrouting_parameters_shoreline_france_atl_hr=0x7f0f090b;
    public static final int weatherrouting_parameters_shoreline_france_med_hr=0x7f0f090c;
    public static final int weatherrouting_parameters_shoreline_med_sea_hr=0x7f0f090d;
    public static final int weatherrouting_parameters_shoreline_north_america=0x7f0f090e;
    public static final int weatherrouting_parameters_shoreline_oceania=0x7f0f090f;
    public static final int weatherrouting_parameters_shoreline_south_america=0x7f0f0910;
    public static final int weatherrouting_parameters_shoreline_us_east_coast_hr=0x7f0f0911;
    public static final int weatherrouting_parameters_shoreline_us_great_lakes=0x7f0f0912;
    public static final int weatherrouting_parameters_shoreline_us_west_coast_hr=0x7f0f0913;
    public static final int weatherrouting_parameters_shoreline_west_pacific=0x7f0f0914;
    public static final int weatherrouting_parameters_shoreline_world=0x7f0f0915;
    /**
     * There are 45 summary_ fields here and 45 title_ fields, with the same name suffixes in the
     * same order. In between sit the 4 text_ fields, since "te" sorts between "su" and "ti". So
     * each title_ id is currently its summary_ id plus 49 (0x31). For example,
     * summary_atlas_current is 0x7f0f0916 and title_atlas_current is 0x7f0f0947. That offset is
     * only a by-product of sorting. A summary without a matching title, or one more text_ entry,
     * changes it.
     */
    public static final int weatherrouting_parameters_summary_atlas_current=0x7f0f0916;
    public static final int weatherrouting_parameters_summary_auto_parameters=0x7f0f0917;
    public static final int weatherrouting_parameters_summary_auto_speed_mode=0x7f0f0918;
    public static final int weatherrouting_parameters_summary_best_route_sail_color=0x7f0f0919;
    public static final int weatherrouting_parameters_summary_constant_current=0x7f0f091a;
    public static final int weatherrouting_parameters_summary_constant_wind=0x7f0f091b;
    public static final int weatherrouting_parameters_summary_continue_after_grib_end=0x7f0f091c;
    public static final int weatherrouting_parameters_summary_create_route_excel_file=0x7f0f091d;
    public static final int weatherrouting_parameters_summary_create_route_gpx_file=0x7f0f091e;
    public static final int weatherrouting_parameters_summary_draw_best_route_cogs=0x7f0f091f;
    public static final int weatherrouting_parameters_summary_draw_best_route_current_arrows=0x7f0f0920;
    public static final int weatherrouting_parameters_summary_draw_best_route_windbarbs=0x7f0f0921;
    public static final int weatherrouting_parameters_summary_draw_isochrone=0x7f0f0922;
    public static final int weatherrouting_parameters_summary_draw_isochrone_pivot_points=0x7f0f0923;
    public static final int weatherrouting_parameters_summary_draw_isochrone_segment=0x7f0f0924;
    public static final int weatherrouting_parameters_summary_draw_shoreline=0x7f0f0925;
    public static final int weatherrouting_parameters_summary_ellipse_filter=0x7f0f0926;
    public static final int weatherrouting_parameters_summary_gpx_version_11=0x7f0f0927;
    public static final int weatherrouting_parameters_summary_great_circle_routing=0x7f0f0928;
    public static final int weatherrouting_parameters_summary_grib_current=0x7f0f0929;
    public static final int weatherrouting_parameters_summary_grib_wind_minutes_offset=0x7f0f092a;
    public static final int weatherrouting_parameters_summary_grib_wind_time_offset=0x7f0f092b;
    public static final int weatherrouting_parameters_summary_land_avoidance=0x7f0f092c;
    public static final int weatherrouting_parameters_summary_minimum_wind_kts=0x7f0f092d;
    public static final int weatherrouting_parameters_summary_mixed_routing=0x7f0f092e;
    public static final int weatherrouting_parameters_summary_my_route_excel_directory=0x7f0f092f;
    public static final int weatherrouting_parameters_summary_my_route_gpx_directory=0x7f0f0930;
    public static final int weatherrouting_parameters_summary_nogozone=0x7f0f0931;
    public static final int weatherrouting_parameters_summary_routing_days_max=0x7f0f0932;
    public static final int weatherrouting_parameters_summary_run_wr=0x7f0f0933;
    public static final int weatherrouting_parameters_summary_sail_change_penalty=0x7f0f0934;
    public static final int weatherrouting_parameters_summary_sail_change_penalty_mn=0x7f0f0935;
    public static final int weatherrouting_parameters_summary_sail_change_penalty_pct=0x7f0f0936;
    public static final int weatherrouting_parameters_summary_slowzone=0x7f0f0937;
    public static final int weatherrouting_parameters_summary_tack_inside_isochrone=0x7f0f0938;
    public static final int weatherrouting_parameters_summary_tack_penalty=0x7f0f0939;
    public static final int weatherrouting_parameters_summary_tack_penalty_mn=0x7f0f093a;
    public static final int weatherrouting_parameters_summary_tack_penalty_pct=0x7f0f093b;
    public static final int weatherrouting_parameters_summary_track_boat=0x7f0f093c;
    public static final int weatherrouting_parameters_summary_update_start_position_if_at_sea=0x7f0f093d;
    public static final int weatherrouting_parameters_summary_update_start_position_if_at_sea_vr=0x7f0f093e;
    public static final int weatherrouting_parameters_summary_use_current=0x7f0f093f;
    public static final int weatherrouting_parameters_summary_vr_draw_pivot_only=0x7f0f0940;
    public static final int weatherrouting_parameters_summary_waypoint_add_at_screen_center=0x7f0f0941;
    public static final int weatherrouting_parameters_summary_wind_limits=0x7f0f0942;
    /**
     * These four text_ ids fall between the summary_ and title_ runs only because of name sorting.
     * They are not grouped with routing_days_max by any other rule.
     */
    public static final int weatherrouting_parameters_text_auto_speed_mode_fast=0x7f0f0943;
    public static final int weatherrouting_parameters_text_auto_speed_mode_precise=0x7f0f0944;
    public static final int weatherrouting_parameters_text_auto_speed_mode_regular=0x7f0f0945;
    public static final int weatherrouting_parameters_text_routing_days_max=0x7f0f0946;
    public static final int weatherrouting_parameters_title_atlas_current=0x7f0f0947;
    public static final int weatherrouting_parameters_title_auto_parameters=0x7f0f0948;
    public static final int weatherrouting_parameters_title_auto_speed_mode=0x7f0f0949;
    public static final int weatherrouting_parameters_title_best_route_sail_color=0x7f0f094a;
    public static final int weatherrouting_parameters_title_constant_current=0x7f0f094b;
    public static final int weatherrouting_parameters_title_constant_wind=0x7f0f094c;
    public static final int weatherrouting_parameters_title_continue_after_grib_end=0x7f0f094d;
    public static final int weatherrouting_parameters_title_create_route_excel_file=0x7f0f094e;
    public static final int weatherrouting_parameters_title_create_route_gpx_file=0x7f0f094f;
    public static final int weatherrouting_parameters_title_draw_best_route_cogs=0x7f0f0950;
    public static final int weatherrouting_parameters_title_draw_best_route_current_arrows=0x7f0f0951;
    public static final int weatherrouting_parameters_title_draw_best_route_windbarbs=0x7f0f0952;
    public static final int weatherrouting_parameters_title_draw_isochrone=0x7f0f0953;
    public static final int weatherrouting_parameters_title_draw_isochrone_pivot_points=0x7f0f0954;
    public static final int weatherrouting_parameters_title_draw_isochrone_segment=0x7f0f0955;
    public static final int weatherrouting_parameters_title_draw_shoreline=0x7f0f0956;
    public static final int weatherrouting_parameters_title_ellipse_filter=0x7f0f0957;
    public static final int weatherrouting_parameters_title_gpx_version_11=0x7f0f0958;
    public static final int weatherrouting_parameters_title_great_circle_routing=0x7f0f0959;
    public static final int weatherrouting_parameters_title_grib_current=0x7f0f095a;
    public static final int weatherrouting_parameters_title_grib_wind_minutes_offset=0x7f0f095b;
    public static final int weatherrouting_parameters_title_grib_wind_time_offset=0x7f0f095c;
    public static final int weatherrouting_parameters_title_land_avoidance=0x7f0f095d;
    public static final int weatherrouting_parameters_title_minimum_wind_kts=0x7f0f095e;
    public static final int weatherrouting_parameters_title_mixed_routing=0x7f0f095f;
    public static final int weatherrouting_parameters_title_my_route_excel_directory=0x7f0f0960;
    public static final int weatherrouting_parameters_title_my_route_gpx_directory=0x7f0f0961;
    public static final int weatherrouting_parameters_title_nogozone=0x7f0f0962;
    public static final int weatherrouting_parameters_title_routing_days_max=0x7f0f0963;
    public static final int weatherrouting_parameters_title_run_wr=0x7f0f0964;
    public static final int weatherrouting_parameters_title_sail_change_penalty=0x7f0f0965;
    public static final int weatherrouting_parameters_title_sail_change_penalty_mn=0x7f0f0966;
    public static final int weatherrouting_parameters_title_sail_change_penalty_pct=0x7f0f0967;
    public static final int weatherrouting_parameters_title_slowzone=0x7f0f0968;
    public static final int weatherrouting_parameters_title_tack_inside_isochrone=0x7f0f0969;
    public static final int weatherrouting_parameters_title_tack_penalty=0x7f0f096a;
    public static final int weatherrouting_parameters_title_tack_penalty_mn=0x7f0f096b;
    public static final int weatherrouting_parameters_title_tack_penalty_pct=0x7f0f096c;
    public static final int weatherrouting_parameters_title_track_boat=0x7f0f096d;
    public static final int weatherrouting_parameters_title_update_start_position_if_at_sea=0x7f0f096e;
    public static final int weatherrouting_parameters_title_update_start_position_if_at_sea_vr=0x7f0f096f;
    public static final int weatherrouting_parameters_title_use_current=0x7f0f0970;
    public static final int weatherrouting_parameters_title_vr_draw_pivot_only=0x7f0f0971;
    public static final int weatherrouting_parameters_title_waypoint_add_at_screen_center=0x7f0f0972;
    public static final int weatherrouting_parameters_title_wind_limits=0x7f0f0973;
    /**
     * The roadbook group follows title_wind_limits at 0x7f0f0973 without a gap. A new
     * weatherrouting_parameters_ string would push all of these up by one.
     */
    public static final int weatherrouting_roadbook_action_settings=0x7f0f0974;
    public static final int weatherrouting_roadbook_cd=0x7f0f0975;
    public static final int weatherrouting_roadbook_cog=0x7f0f0976;
    public static final int weatherrouting_roadbook_cs=0x7f0f0977;
    public static final int weatherrouting_roadbook_ctw=0x7f0f0978;
    public static final int weatherrouting_roadbook_dialog_title1=0x7f0f0979;
    public static final int weatherrouting_roadbook_dialog_title2=0x7f0f097a;
    public static final int weatherrouting_roadbook_dialog_title3=0x7f0f097b;
    public static final int weatherrouting_roadbook_dtf=0x7f0f097c;
    public static final int weatherrouting_roadbook_mixed_routing=0x7f0f097d;
    public static final int weatherrouting_roadbook_motor=0x7f0f097e;
    public static final int weatherrouting_roadbook_sail=0x7f0f097f;
    public static final int weatherrouting_roadbook_sail2=0x7f0f0980;
    public static final int weatherrouting_roadbook_settings_message_lines_between_subtitle=0x7f0f0981;
    public static final int weatherrouting_roadbook_settings_message_roadbook_raw_font_size=0x7f0f0982;
    public static final int weatherrouting_roadbook_settings_summary_roadbook_lines_between_subtitle=0x7f0f0983;
    public static final int weatherrouting_roadbook_settings_summary_roadbook_raw_font_size=0x7f0f0984;
    public static final int weatherrouting_roadbook_settings_title_roadbook_lines_between_subtitle=0x7f0f0985;
    public static final int weatherrouting_roadbook_settings_title_roadbook_raw_font_size=0x7f0f0986;
    public static final int weatherrouting_roadbook_sog=0x7f0f0987;
    public static final int weatherrouting_roadbook_stw=0x7f0f0988;
    public static final int weatherrouting_roadbook_twa=0x7f0f0989;
    public static final int weatherrouting_roadbook_twd=0x7f0f098a;
    public static final int weatherrouting_roadbook_tws=0x7f0f098b;
    public static final int weatherrouting_roadbook_wind=0x7f0f098c;
    /**
     * The show group begins at 0x7f0f098d. Its ids depend on how many messages_, parameters_ and
     * roadbook_ strings sort before it.
     */
    public static final int weatherrouting_show_cancel=0x7f0f098d;
    public static final int weatherrouting_show_choose_routing=0x7f0f098e;
    public static final int weatherrouting_show_cs_cd=0x7f0f098f;
    public static final int weatherrouting_show_distance=0x7f0f0990;
    public static final int weatherrouting_show_position=0x7f0f0991;
    /**
     * show_route_NM gets the first id among the show_route_ names, 0x7f0f0992. It sorts before
     * show_route_avg because ASCII uppercase letters come before lowercase ones. A lowercase
     * rename would move it to sit after show_route_minutes and shift the ids in between.
     */
    public static final int weatherrouting_show_route_NM=0x7f0f0992;
    public static final int weatherrouting_show_route_avg=0x7f0f0993;
    public static final int weatherrouting_show_route_avg_swa=0x7f0f0994;
    public static final int weatherrouting_show_route_best_route=0x7f0f0995;
    public static final int weatherrouting_show_route_day=0x7f0f0996;
    public static final int weatherrouting_show_route_days=0x7f0f0997;
    public static final int weatherrouting_show_route_dog=0x7f0f0998;
    public static final int weatherrouting_show_route_downwind=0x7f0f0999;
    public static final int weatherrouting_show_route_duration=0x7f0f099a;
    public static final int weatherrouting_show_route_end_time=0x7f0f099b;
    public static final int weatherrouting_show_route_from=0x7f0f099c;
    public static final int weatherrouting_show_route_great_circle_line=0x7f0f099d;
    public static final int weatherrouting_show_route_grib=0x7f0f099e;
    public static final int weatherrouting_show_route_grib_current=0x7f0f099f;
    public static final int weatherrouting_show_route_grib_speed_multiplier=0x7f0f09a0;
    public static final int weatherrouting_show_route_hour=0x7f0f09a1;
    public static final int weatherrouting_show_route_hours=0x7f0f09a2;
    public static final int weatherrouting_show_route_isochrone_dist_to_finish=0x7f0f09a3;
    public static final int weatherrouting_show_route_isochrone_dist_to_waypoint=0x7f0f09a4;
    public static final int weatherrouting_show_route_isochrone_time=0x7f0f09a5;
    public static final int weatherrouting_show_route_knots=0x7f0f09a6;
    public static final int weatherrouting_show_route_knots_from=0x7f0f09a7;
    public static final int weatherrouting_show_route_knots_towards=0x7f0f09a8;
    public static final int weatherrouting_show_route_land_avoidance=0x7f0f09a9;
    public static final int weatherrouting_show_route_land_avoidance_false=0x7f0f09aa;
    public static final int weatherrouting_show_route_land_avoidance_true=0x7f0f09ab;
    public static final int weatherrouting_show_route_max=0x7f0f09ac;
    public static final int weatherrouting_show_route_max_wind_angle_limit_down=0x7f0f09ad;
    public static final int weatherrouting_show_route_min=0x7f0f09ae;
    public static final int weatherrouting_show_route_min_wind_angle_limit_up=0x7f0f09af;
    public static final int weatherrouting_show_route_minute=0x7f0f09b0;
    public static final int weatherrouting_show_route_minutes=0x7f0f09b1;
    public static final int weatherrouting_show_route_mixed_routing=0x7f0f09b2;
    public static final int weatherrouting_show_route_never_started_engine=0x7f0f09b3;
    public static final int weatherrouting_show_route_nm_in=0x7f0f09b4;
    public static final int weatherrouting_show_route_no_route_calculated=0x7f0f09b5;
    public static final int weatherrouting_show_route_on=0x7f0f09b6;
    public static final int weatherrouting_show_route_over=0x7f0f09b7;
    public static final int weatherrouting_show_route_polar=0x7f0f09b8;
    public static final int weatherrouting_show_route_polar_efficiency_high=0x7f0f09b9;
    public static final int weatherrouting_show_route_polar_efficiency_low=0x7f0f09ba;
    public static final int weatherrouting_show_route_polar_night_efficiency_loss=0x7f0f09bb;
    public static final int weatherrouting_show_route_port=0x7f0f09bc;
    public static final int weatherrouting_show_route_rhumb_line_bearing=0x7f0f09bd;
    public static final int weatherrouting_show_route_sailing_speed_under=0x7f0f09be;
    public static final int weatherrouting_show_route_seconde=0x7f0f09bf;
    public static final int weatherrouting_show_route_secondes=0x7f0f09c0;
    /**
     * The mixed-case name sorts by raw character codes. "sh" precedes "so", so it lands between
     * show_route_secondes and show_route_sog.
     */
    public static final int weatherrouting_show_route_shorelineFileDesc=0x7f0f09c1;
    public static final int weatherrouting_show_route_sog=0x7f0f09c2;
    public static final int weatherrouting_show_route_starboard=0x7f0f09c3;
    public static final int weatherrouting_show_route_start_time=0x7f0f09c4;
    public static final int weatherrouting_show_route_to=0x7f0f09c5;
    public static final int weatherrouting_show_route_under_power=0x7f0f09c6;
    public static final int weatherrouting_show_route_under_power_at=0x7f0f09c7;
    public static final int weatherrouting_show_route_under_power_during=0x7f0f09c8;
    public static final int weatherrouting_show_route_upwind=0x7f0f09c9;
    public static final int weatherrouting_show_route_wind=0x7f0f09ca;
    public static final int weatherrouting_show_route_wind_limits=0x7f0f09cb;
    public static final int weatherrouting_show_show_summary=0x7f0f09cc;
    public static final int weatherrouting_show_show_waypoints=0x7f0f09cd;
    public static final int weatherrouting_show_sog_cog=0x7f0f09ce;
    public static final int weatherrouting_show_swa=0x7f0f09cf;
    public static final int weatherrouting_show_time=0x7f0f09d0;
    public static final int weatherrouting_show_tws_twd=0x7f0f09d1;
    /**
     * These two are the highest ids in the class. From 0x7f0f08c8 to 0x7f0f09d3 there are 0x09d3 −
     * 0x08c8 + 1 = 268 consecutive values, one per field. A new string whose name sorts after
     * welcome_no_thanks would take 0x7f0f09d4 and leave every id shown unchanged. A name sorting
     * anywhere earlier would not.
     */
    public static final int welcome=0x7f0f09d2;
    public static final int welcome_no_thanks=0x7f0f09d3;
}
