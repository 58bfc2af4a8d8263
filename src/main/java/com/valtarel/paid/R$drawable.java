/*
 * Maps drawable resource names to the int ids the Android resource system uses to find each image
 * or shape at run time. An id from here is meant for platform calls that take a drawable resource
 * id, such as Resources.getDrawable, which resolve it against the resource table packaged with the
 * app. The class holds only 452 compile-time constants and no mutable state, so no call order
 * applies and any thread may read them. Each value must stay in step with that packaged table: a
 * number changed here alone makes a lookup return another drawable or fail with
 * Resources.NotFoundException.
 */
package com.valtarel.paid;

/**
 * The class is final and declares only static fields, so nothing extends it and no instance is
 * needed; members are read as R$drawable.name. Each field is a static final int with a constant
 * initializer, so Java treats it as a constant variable. Referencing classes copy the number into
 * their own class files, and they keep the old number after a change here until they are
 * recompiled too. The same rule lets these fields serve as case labels in a switch.
 */
public final class R$drawable {
    /**
     * The values follow the platform's packed id layout. The top byte 0x7f marks the app's own
     * package, the next byte 0x08 is the type shared by every field in this class, and the low 16
     * bits are the entry index. This first field, 0x7f080007, is entry 7, and the last field,
     * 0x7f0801ca, is entry 0x1ca = 458. Since 458 − 7 + 1 = 452, which equals the number of
     * fields, the values run in steps of one with no gaps or repeats, so a reverse lookup from
     * value to name is unique.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080007;
    public static final int abc_action_bar_item_background_material = 0x7f080008;
    public static final int abc_btn_borderless_material = 0x7f080009;
    public static final int abc_btn_check_material = 0x7f08000a;
    /**
     * Suffixed pairs such as _000/_015 here and _00001/_00012 below sit on adjacent ids
     * (0x7f08000b and 0x7f08000c). Code that needs both should name both constants rather than add
     * 1 to the first, because only the table's current order keeps them adjacent.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000c;
    public static final int abc_btn_colored_material = 0x7f08000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000e;
    public static final int abc_btn_radio_material = 0x7f08000f;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080010;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080011;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080012;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080013;
    public static final int abc_cab_background_internal_bg = 0x7f080014;
    public static final int abc_cab_background_top_material = 0x7f080015;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080016;
    public static final int abc_control_background_material = 0x7f080017;
    public static final int abc_dialog_material_background = 0x7f080018;
    public static final int abc_edit_text_material = 0x7f080019;
    public static final int abc_ic_ab_back_material = 0x7f08001a;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001b;
    public static final int abc_ic_clear_material = 0x7f08001c;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001d;
    public static final int abc_ic_go_search_api_material = 0x7f08001e;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001f;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080020;
    public static final int abc_ic_menu_overflow_material = 0x7f080021;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080022;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080023;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080024;
    public static final int abc_ic_search_api_material = 0x7f080025;
    public static final int abc_ic_star_black_16dp = 0x7f080026;
    public static final int abc_ic_star_black_36dp = 0x7f080027;
    public static final int abc_ic_star_black_48dp = 0x7f080028;
    public static final int abc_ic_star_half_black_16dp = 0x7f080029;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002a;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002b;
    public static final int abc_ic_voice_search_api_material = 0x7f08002c;
    /**
     * Dark and light twins sit side by side with dark first, as in 0x7f08002d and 0x7f08002e here.
     * Entries such as abc_list_focused_holo and abc_list_longpressed_holo have no twin and break
     * that rhythm, so choose a theme variant through the two named constants rather than by
     * offset.
     */
    public static final int abc_item_background_holo_dark = 0x7f08002d;
    public static final int abc_item_background_holo_light = 0x7f08002e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08002f;
    public static final int abc_list_focused_holo = 0x7f080030;
    public static final int abc_list_longpressed_holo = 0x7f080031;
    public static final int abc_list_pressed_holo_dark = 0x7f080032;
    public static final int abc_list_pressed_holo_light = 0x7f080033;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080034;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080035;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080036;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080037;
    public static final int abc_list_selector_holo_dark = 0x7f080038;
    public static final int abc_list_selector_holo_light = 0x7f080039;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003b;
    public static final int abc_ratingbar_indicator_material = 0x7f08003c;
    public static final int abc_ratingbar_material = 0x7f08003d;
    public static final int abc_ratingbar_small_material = 0x7f08003e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080043;
    public static final int abc_seekbar_thumb_material = 0x7f080044;
    public static final int abc_seekbar_tick_mark_material = 0x7f080045;
    public static final int abc_seekbar_track_material = 0x7f080046;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080047;
    public static final int abc_spinner_textfield_background_material = 0x7f080048;
    public static final int abc_switch_thumb_material = 0x7f080049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
    public static final int abc_tab_indicator_material = 0x7f08004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
    public static final int abc_text_cursor_material = 0x7f08004d;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004e;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004f;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080050;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080051;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080052;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080053;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080054;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080055;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080056;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_search_material = 0x7f080058;
    public static final int abc_vector_test = 0x7f080059;
    /**
     * The ais_ entries form one contiguous block from 0x7f08005a to 0x7f080074: 0x74 − 0x5a + 1 =
     * 27 ids. A range test on those bounds matches exactly these fields only while the table keeps
     * them together; checking against named constants does not depend on placement.
     */
    public static final int ais_aton = 0x7f08005a;
    public static final int ais_aton_off = 0x7f08005b;
    public static final int ais_aton_virtual = 0x7f08005c;
    public static final int ais_aton_virtual_off = 0x7f08005d;
    public static final int ais_base_station = 0x7f08005e;
    public static final int ais_base_station_blue = 0x7f08005f;
    public static final int ais_base_station_light_blue = 0x7f080060;
    /**
     * Each colour variant of a symbol is its own id. ais_class_a has anchored, fishing and
     * restricted forms, each with a _blue twin, plus blue, green, purple and red. ais_class_b has
     * blue, green, light_blue, purple and red. A colour chosen for one class may therefore have no
     * field for the other, light_blue being the case here.
     */
    public static final int ais_class_a_anchored = 0x7f080061;
    public static final int ais_class_a_anchored_blue = 0x7f080062;
    public static final int ais_class_a_blue = 0x7f080063;
    public static final int ais_class_a_fishing = 0x7f080064;
    public static final int ais_class_a_fishing_blue = 0x7f080065;
    public static final int ais_class_a_green = 0x7f080066;
    public static final int ais_class_a_purple = 0x7f080067;
    public static final int ais_class_a_red = 0x7f080068;
    public static final int ais_class_a_restricted = 0x7f080069;
    public static final int ais_class_a_restricted_blue = 0x7f08006a;
    public static final int ais_class_b_blue = 0x7f08006b;
    public static final int ais_class_b_green = 0x7f08006c;
    public static final int ais_class_b_light_blue = 0x7f08006d;
    public static final int ais_class_b_purple = 0x7f08006e;
    public static final int ais_class_b_red = 0x7f08006f;
    /**
     * The three sart entries are consecutive (0x70, 0x71, 0x72 in the low byte) and are followed
     * directly by the two ais_transparent sizes that close the ais_ block.
     */
    public static final int ais_sart_aircraft = 0x7f080070;
    public static final int ais_sart_distress = 0x7f080071;
    public static final int ais_sart_testing = 0x7f080072;
    public static final int ais_transparent = 0x7f080073;
    public static final int ais_transparent_80x80 = 0x7f080074;
    public static final int anemolab_logo = 0x7f080075;
    public static final int arrow_back_blue = 0x7f080076;
    public static final int avd_hide_password = 0x7f080077;
    public static final int avd_show_password = 0x7f080078;
    public static final int back_button = 0x7f080079;
    public static final int background_title = 0x7f08007a;
    public static final int backgroundbutton = 0x7f08007b;
    public static final int backgroundradiobutton = 0x7f08007c;
    /**
     * The beacon_ entries run from 0x7f08007d to 0x7f0800a3, 39 ids. The four cardinal entries are
     * ordered east, north, south, west (0x7d, 0x7e, 0x7f, 0x80), not clockwise from north.
     * Indexing them by a bearing sector such as base + sector would return east for north.
     */
    public static final int beacon_cardinal_east = 0x7f08007d;
    public static final int beacon_cardinal_north = 0x7f08007e;
    public static final int beacon_cardinal_south = 0x7f08007f;
    public static final int beacon_cardinal_west = 0x7f080080;
    /**
     * The numbered lighthouse entries happen to be consecutive (0x81, 0x82, 0x83). Still reference
     * each constant by name, because adding another beacon drawable can move all later entries.
     */
    public static final int beacon_lighthouse_1 = 0x7f080081;
    public static final int beacon_lighthouse_2 = 0x7f080082;
    public static final int beacon_lighthouse_3 = 0x7f080083;
    public static final int beacon_mark_channel_port = 0x7f080084;
    public static final int beacon_mark_channel_starboard = 0x7f080085;
    public static final int beacon_mark_isolated_danger = 0x7f080086;
    public static final int beacon_mark_lateral_port = 0x7f080087;
    public static final int beacon_mark_lateral_starboard = 0x7f080088;
    public static final int beacon_mark_safe_water = 0x7f080089;
    public static final int beacon_mark_special = 0x7f08008a;
    public static final int beacon_other_anchor = 0x7f08008b;
    public static final int beacon_other_antenna = 0x7f08008c;
    public static final int beacon_other_boat_blue = 0x7f08008d;
    public static final int beacon_other_boat_green = 0x7f08008e;
    public static final int beacon_other_boat_red = 0x7f08008f;
    public static final int beacon_other_boat_yellow = 0x7f080090;
    public static final int beacon_other_form_circle = 0x7f080091;
    public static final int beacon_other_form_square = 0x7f080092;
    public static final int beacon_other_form_star = 0x7f080093;
    public static final int beacon_other_form_triangle = 0x7f080094;
    public static final int beacon_other_fort = 0x7f080095;
    public static final int beacon_other_house = 0x7f080096;
    public static final int beacon_other_mob = 0x7f080097;
    public static final int beacon_other_rock = 0x7f080098;
    public static final int beacon_other_wreck = 0x7f080099;
    /**
     * Cylinder and tetra regatta marks each come in orange, red and yellow, in that order, three
     * ids apart: cylinder_orange 0x9a pairs with tetra_orange 0x9d. The numbered yellow marks
     * follow at 0xa0 to 0xa2 and have no cylinder or tetra counterpart.
     */
    public static final int beacon_regatta_cylinder_orange = 0x7f08009a;
    public static final int beacon_regatta_cylinder_red = 0x7f08009b;
    public static final int beacon_regatta_cylinder_yellow = 0x7f08009c;
    public static final int beacon_regatta_tetra_orange = 0x7f08009d;
    public static final int beacon_regatta_tetra_red = 0x7f08009e;
    public static final int beacon_regatta_tetra_yellow = 0x7f08009f;
    public static final int beacon_regatta_yellow_1 = 0x7f0800a0;
    public static final int beacon_regatta_yellow_2 = 0x7f0800a1;
    public static final int beacon_regatta_yellow_3 = 0x7f0800a2;
    public static final int beacon_target = 0x7f0800a3;
    /**
     * Boat colours are individual ids, and only green, grey and orange have a _large form (0xa8,
     * 0xaa, 0xac). Building a large variant for blue, red or any other colour finds no field here.
     */
    public static final int boat_blue = 0x7f0800a4;
    public static final int boat_brown = 0x7f0800a5;
    public static final int boat_clear = 0x7f0800a6;
    public static final int boat_green = 0x7f0800a7;
    public static final int boat_green_large = 0x7f0800a8;
    public static final int boat_grey = 0x7f0800a9;
    public static final int boat_grey_large = 0x7f0800aa;
    public static final int boat_orange = 0x7f0800ab;
    public static final int boat_orange_large = 0x7f0800ac;
    public static final int boat_pink = 0x7f0800ad;
    public static final int boat_red = 0x7f0800ae;
    public static final int boat_white_race_tracking = 0x7f0800af;
    public static final int boat_yellow = 0x7f0800b0;
    public static final int bonuspack_bubble = 0x7f0800b1;
    public static final int bought = 0x7f0800b2;
    public static final int bright_button_bg = 0x7f0800b3;
    public static final int bright_button_glow = 0x7f0800b4;
    public static final int btn_flat_blue = 0x7f0800b5;
    public static final int btn_flat_circle = 0x7f0800b6;
    public static final int btn_full_rounded_blue = 0x7f0800b7;
    public static final int btn_full_rounded_fbblue = 0x7f0800b8;
    public static final int btn_moreinfo = 0x7f0800b9;
    /**
     * Every buoy colour or side (green, port, red, starboard) has a _2 twin placed right after it,
     * for example 0xba and 0xbb for green.
     */
    public static final int buoy_green = 0x7f0800ba;
    public static final int buoy_green_2 = 0x7f0800bb;
    public static final int buoy_port = 0x7f0800bc;
    public static final int buoy_port_2 = 0x7f0800bd;
    public static final int buoy_red = 0x7f0800be;
    public static final int buoy_red_2 = 0x7f0800bf;
    public static final int buoy_starboard = 0x7f0800c0;
    public static final int buoy_starboard_2 = 0x7f0800c1;
    public static final int center = 0x7f0800c2;
    public static final int common_full_open_on_phone = 0x7f0800c3;
    /**
     * The next eighteen ids share one long prefix and differ by icon or text, dark or light, and
     * focused, normal or normal_background suffixes. The disabled forms have no dark or light
     * split, so a lookup that adds a theme suffix to a disabled entry finds no field.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f0800c4;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800c5;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800c6;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800c7;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0800c8;
    public static final int common_google_signin_btn_icon_light = 0x7f0800c9;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0800ca;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0800cb;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800cc;
    public static final int common_google_signin_btn_text_dark = 0x7f0800cd;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0800ce;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800cf;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800d0;
    public static final int common_google_signin_btn_text_disabled = 0x7f0800d1;
    public static final int common_google_signin_btn_text_light = 0x7f0800d2;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0800d3;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0800d4;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800d5;
    /**
     * customborder and its five suffixed variants occupy 0xd6 to 0xdb. square and square_dark are
     * the only dark pair among them.
     */
    public static final int customborder = 0x7f0800d6;
    public static final int customborder_chartdownload = 0x7f0800d7;
    public static final int customborder_chartitem = 0x7f0800d8;
    public static final int customborder_spinner_nmeapanel = 0x7f0800d9;
    public static final int customborder_square = 0x7f0800da;
    public static final int customborder_square_dark = 0x7f0800db;
    public static final int default_beacon = 0x7f0800dc;
    public static final int design_bottom_navigation_item_background = 0x7f0800dd;
    public static final int design_fab_background = 0x7f0800de;
    public static final int design_ic_visibility = 0x7f0800df;
    public static final int design_ic_visibility_off = 0x7f0800e0;
    public static final int design_password_eye = 0x7f0800e1;
    public static final int design_snackbar_background = 0x7f0800e2;
    public static final int direction_arrow = 0x7f0800e3;
    public static final int document = 0x7f0800e4;
    public static final int document_gray = 0x7f0800e5;
    /**
     * dot_empty and dot_filled are adjacent (0xe6, 0xe7), so a two-state indicator can swap
     * between them by constant. The values alone do not record which state each one shows.
     */
    public static final int dot_empty = 0x7f0800e6;
    public static final int dot_filled = 0x7f0800e7;
    public static final int dots_scroll = 0x7f0800e8;
    public static final int folder = 0x7f0800e9;
    public static final int glow = 0x7f0800ea;
    public static final int googleg_disabled_color_18 = 0x7f0800eb;
    public static final int googleg_standard_color_18 = 0x7f0800ec;
    public static final int green_circle_shape = 0x7f0800ed;
    /**
     * The ic_ entries run from 0x7f0800ee to 0x7f08012b: 0x12b − 0xee + 1 = 62 ids. Their sizes
     * and colours are encoded only in the suffixes of the names, such as _24px, _24dp, _36px and
     * _white, and not in the numbers.
     */
    public static final int ic_action_name = 0x7f0800ee;
    public static final int ic_add_white_24px = 0x7f0800ef;
    public static final int ic_anchor = 0x7f0800f0;
    public static final int ic_arrow_up = 0x7f0800f1;
    public static final int ic_augmented_reality = 0x7f0800f2;
    public static final int ic_baseline_pause_24px = 0x7f0800f3;
    public static final int ic_baseline_play_arrow_24px = 0x7f0800f4;
    public static final int ic_beacon_cardinal_east = 0x7f0800f5;
    public static final int ic_boat_green_fab = 0x7f0800f6;
    public static final int ic_buoy_w_48 = 0x7f0800f7;
    public static final int ic_cancel = 0x7f0800f8;
    public static final int ic_center_target_36px = 0x7f0800f9;
    public static final int ic_checked = 0x7f0800fa;
    public static final int ic_close_black_24dp = 0x7f0800fb;
    public static final int ic_cursor = 0x7f0800fc;
    public static final int ic_drawing_compass = 0x7f0800fd;
    public static final int ic_eye = 0x7f0800fe;
    public static final int ic_fingerprint_black_24px = 0x7f0800ff;
    public static final int ic_get_app_black_24px = 0x7f080100;
    public static final int ic_gps_fixed = 0x7f080101;
    public static final int ic_gps_not_fixed = 0x7f080102;
    public static final int ic_gps_signal = 0x7f080103;
    public static final int ic_info_black_24dp = 0x7f080104;
    /**
     * Seven separate ids start with ic_launcher, from 0x105 to 0x10b in the low bits. The _round,
     * _dy and _dy_round variants are distinct entries, so using one in place of another changes
     * which image is shown.
     */
    public static final int ic_launcher = 0x7f080105;
    public static final int ic_launcher_background = 0x7f080106;
    public static final int ic_launcher_dy = 0x7f080107;
    public static final int ic_launcher_dy_round = 0x7f080108;
    public static final int ic_launcher_foreground = 0x7f080109;
    public static final int ic_launcher_free = 0x7f08010a;
    public static final int ic_launcher_round = 0x7f08010b;
    public static final int ic_layers_white = 0x7f08010c;
    public static final int ic_little_table_grid = 0x7f08010d;
    public static final int ic_map_black_24px = 0x7f08010e;
    public static final int ic_measuring_tools = 0x7f08010f;
    public static final int ic_menu = 0x7f080110;
    public static final int ic_menu_compass = 0x7f080111;
    public static final int ic_menu_mapmode = 0x7f080112;
    public static final int ic_menu_mylocation = 0x7f080113;
    public static final int ic_menu_offline = 0x7f080114;
    public static final int ic_move_to_next = 0x7f080115;
    public static final int ic_move_to_previous = 0x7f080116;
    public static final int ic_open_in_browser_black_24px = 0x7f080117;
    public static final int ic_outline_alarm_24px = 0x7f080118;
    public static final int ic_outline_priority_high_24px = 0x7f080119;
    public static final int ic_outline_swap_calls_24px = 0x7f08011a;
    public static final int ic_paintbrush_outline = 0x7f08011b;
    public static final int ic_play = 0x7f08011c;
    public static final int ic_racing_flag = 0x7f08011d;
    public static final int ic_route = 0x7f08011e;
    public static final int ic_sailboat = 0x7f08011f;
    public static final int ic_settings_backup_restore_black_24px = 0x7f080120;
    public static final int ic_ship = 0x7f080121;
    public static final int ic_sinusoid = 0x7f080122;
    public static final int ic_speedometer = 0x7f080123;
    public static final int ic_stat_name = 0x7f080124;
    public static final int ic_stop_white_24px = 0x7f080125;
    public static final int ic_timeline_black_24px = 0x7f080126;
    public static final int ic_track = 0x7f080127;
    public static final int ic_web_hi_res_512 = 0x7f080128;
    public static final int ic_wind_barb_black = 0x7f080129;
    /**
     * ic_zoom_minus and ic_zoom_plus (0x12a, 0x12b) are a different pair of ids from zoom_out and
     * zoom_in at the end of the class (0x1ca, 0x1c9). The two pairs are also in opposite order,
     * minus before plus but in before out.
     */
    public static final int ic_zoom_minus = 0x7f08012a;
    public static final int ic_zoom_plus = 0x7f08012b;
    public static final int ico_circle_blue = 0x7f08012c;
    public static final int ico_circle_orange = 0x7f08012d;
    public static final int icon = 0x7f08012e;
    public static final int icon_sailgrib = 0x7f08012f;
    public static final int icon_sailgrib_aa = 0x7f080130;
    public static final int icon_sailgrib_rs = 0x7f080131;
    public static final int icon_valtarel = 0x7f080132;
    public static final int icon_zoom_hand = 0x7f080133;
    public static final int icon_zoom_hand_only = 0x7f080134;
    public static final int iconnav = 0x7f080135;
    /**
     * The inapp_ entries are consecutive from 0x136 to 0x13d, eight ids.
     */
    public static final int inapp_chartplotter = 0x7f080136;
    public static final int inapp_extended_forecast = 0x7f080137;
    public static final int inapp_hr_files = 0x7f080138;
    public static final int inapp_navigation = 0x7f080139;
    /**
     * This entry sits between inapp_navigation and inapp_no_limit_routing, so the block is not in
     * name order. Id order follows the resource table, not the spelling, which is one more reason
     * never to derive one id from another.
     */
    public static final int inapp_brinotor = 0x7f08013a;
    public static final int inapp_no_limit_routing = 0x7f08013b;
    public static final int inapp_tidal_currents = 0x7f08013c;
    public static final int inapp_tides_any_date = 0x7f08013d;
    /**
     * The isochrone point sizes are ordered plain, large, small, tiny (0x13f to 0x142 for the
     * round grey forms), not by size. Code that scales a marker must map each size to its own
     * constant.
     */
    public static final int isochrone_point = 0x7f08013e;
    public static final int isochrone_point_round_grey = 0x7f08013f;
    public static final int isochrone_point_round_large_grey = 0x7f080140;
    public static final int isochrone_point_round_small_grey = 0x7f080141;
    public static final int isochrone_point_round_tiny_grey = 0x7f080142;
    public static final int logo_brinotor = 0x7f080143;
    public static final int logogreatcircle = 0x7f080144;
    public static final int marine_brinotor_logo = 0x7f080145;
    public static final int marinesplashscreen = 0x7f080146;
    /**
     * The four marker_ ids are adjacent (0x147 to 0x14a). marker_default_focused_base is a
     * separate entry from marker_default, not a state inside it.
     */
    public static final int marker_anchor = 0x7f080147;
    public static final int marker_cluster = 0x7f080148;
    public static final int marker_default = 0x7f080149;
    public static final int marker_default_focused_base = 0x7f08014a;
    public static final int moreinfo_arrow = 0x7f08014b;
    public static final int moreinfo_arrow_pressed = 0x7f08014c;
    public static final int myinfo_btn_rounded_highlight = 0x7f08014d;
    public static final int navigation_empty_icon = 0x7f08014e;
    public static final int navto_small = 0x7f08014f;
    public static final int next = 0x7f080150;
    public static final int nm_thumb = 0x7f080151;
    public static final int notification = 0x7f080152;
    /**
     * The notification_ family spans 0x152 to 0x15f with the last three ids under other prefixes.
     * The bg variants split into low and normal, each with normal or pressed forms, but the plain
     * notification_bg_low and notification_bg each have their own id as well.
     */
    public static final int notification_action_background = 0x7f080153;
    public static final int notification_bg = 0x7f080154;
    public static final int notification_bg_low = 0x7f080155;
    public static final int notification_bg_low_normal = 0x7f080156;
    public static final int notification_bg_low_pressed = 0x7f080157;
    public static final int notification_bg_normal = 0x7f080158;
    public static final int notification_bg_normal_pressed = 0x7f080159;
    public static final int notification_icon = 0x7f08015a;
    public static final int notification_icon_background = 0x7f08015b;
    public static final int notification_template_icon_bg = 0x7f08015c;
    public static final int notification_template_icon_low_bg = 0x7f08015d;
    public static final int notification_tile_bg = 0x7f08015e;
    public static final int notify_panel_notification_icon_bg = 0x7f08015f;
    /**
     * The four osm_ entries occupy 0x160 to 0x163; follow_me and follow_me_on are separate ids for
     * the two states.
     */
    public static final int osm_ic_center_map = 0x7f080160;
    public static final int osm_ic_follow_me = 0x7f080161;
    public static final int osm_ic_follow_me_on = 0x7f080162;
    public static final int osm_ic_ic_map_ortho = 0x7f080163;
    public static final int pause = 0x7f080164;
    public static final int person = 0x7f080165;
    /**
     * Pin colours are separate ids. The waypoint pin has only green and red twins and the compass
     * pin only a red one, while plain pins come in blue, green, red and yellow. A colour that
     * exists for plain pins may therefore be missing for the other shapes.
     */
    public static final int pin_blue = 0x7f080166;
    public static final int pin_compass = 0x7f080167;
    public static final int pin_compass_red = 0x7f080168;
    public static final int pin_green = 0x7f080169;
    public static final int pin_red = 0x7f08016a;
    public static final int pin_waypoint = 0x7f08016b;
    public static final int pin_waypoint_green = 0x7f08016c;
    public static final int pin_waypoint_red = 0x7f08016d;
    public static final int pin_yellow = 0x7f08016e;
    public static final int play = 0x7f08016f;
    public static final int premium_button_selector = 0x7f080170;
    public static final int previous = 0x7f080171;
    public static final int reset = 0x7f080172;
    public static final int rounded_bg_white = 0x7f080173;
    /**
     * The material button has default, light and pressed variants, but the top action button at
     * 0x17d to 0x17f has only default and pressed. A lookup that adds _light works for the first
     * family alone.
     */
    public static final int rounded_corner_material_button = 0x7f080174;
    public static final int rounded_corner_material_button_default = 0x7f080175;
    public static final int rounded_corner_material_button_light = 0x7f080176;
    public static final int rounded_corner_material_button_pressed = 0x7f080177;
    public static final int rounded_corner_radiogroup = 0x7f080178;
    /**
     * The sku button and row drawables come in blue and orange, laid out button blue, button
     * orange, row blue, row orange (0x179 to 0x17c).
     */
    public static final int rounded_corner_sku_button_blue = 0x7f080179;
    public static final int rounded_corner_sku_button_orange = 0x7f08017a;
    public static final int rounded_corner_sku_row_blue = 0x7f08017b;
    public static final int rounded_corner_sku_row_orange = 0x7f08017c;
    public static final int rounded_corner_top_action_material_button = 0x7f08017d;
    public static final int rounded_corner_top_action_material_button_default = 0x7f08017e;
    public static final int rounded_corner_top_action_material_button_pressed = 0x7f08017f;
    public static final int rounded_corners = 0x7f080180;
    public static final int rounded_corners2 = 0x7f080181;
    public static final int rounded_corners_dialog = 0x7f080182;
    public static final int rounded_corners_grib_data = 0x7f080183;
    public static final int rounded_corners_navpanel = 0x7f080184;
    public static final int rounded_corners_navpanel_spinner = 0x7f080185;
    public static final int rounded_corners_nmeapanel = 0x7f080186;
    public static final int rounded_gray_mask = 0x7f080187;
    /**
     * The scl_ entries form a seven-id block from 0x188 to 0x18e that sits between
     * rounded_gray_mask and sdk_logo_150.
     */
    public static final int scl_email_icon = 0x7f080188;
    public static final int scl_invitation_close_button = 0x7f080189;
    public static final int scl_navionicscommunity = 0x7f08018a;
    public static final int scl_password_icon = 0x7f08018b;
    public static final int scl_restore_purchases_teaser = 0x7f08018c;
    public static final int scl_syncdata_teaser = 0x7f08018d;
    public static final int scl_ugc_teaser = 0x7f08018e;
    public static final int sdk_logo_150 = 0x7f08018f;
    public static final int seek_bar = 0x7f080190;
    public static final int seek_thumb = 0x7f080191;
    public static final int side_nav_bar = 0x7f080192;
    public static final int splash_app_icon = 0x7f080193;
    /**
     * switch_off, switch_on and switch_selector are consecutive (0x194 to 0x196). The selector is
     * its own id, separate from the two plain states.
     */
    public static final int switch_off = 0x7f080194;
    public static final int switch_on = 0x7f080195;
    public static final int switch_selector = 0x7f080196;
    /**
     * Tide levels come in _d and _r pairs, with the two members of a pair adjacent. Because the
     * table orders 100 before 10, tide_100_d is 0x7f080197 and tide_10_d is 0x7f080199, then
     * tide_20_d is 0x19b, and so on in steps of 2 up to tide_90_d at 0x1a9. A formula such as
     * tide_10_d + (level/10 − 1) * 2 works for 10 through 90 but not for 100, which needs its own
     * constant.
     */
    public static final int tide_100_d = 0x7f080197;
    public static final int tide_100_r = 0x7f080198;
    public static final int tide_10_d = 0x7f080199;
    public static final int tide_10_r = 0x7f08019a;
    public static final int tide_20_d = 0x7f08019b;
    public static final int tide_20_r = 0x7f08019c;
    public static final int tide_30_d = 0x7f08019d;
    public static final int tide_30_r = 0x7f08019e;
    public static final int tide_40_d = 0x7f08019f;
    public static final int tide_40_r = 0x7f0801a0;
    public static final int tide_50_d = 0x7f0801a1;
    public static final int tide_50_r = 0x7f0801a2;
    public static final int tide_60_d = 0x7f0801a3;
    public static final int tide_60_r = 0x7f0801a4;
    public static final int tide_70_d = 0x7f0801a5;
    public static final int tide_70_r = 0x7f0801a6;
    public static final int tide_80_d = 0x7f0801a7;
    public static final int tide_80_r = 0x7f0801a8;
    public static final int tide_90_d = 0x7f0801a9;
    public static final int tide_90_r = 0x7f0801aa;
    /**
     * tide_high, tide_low and tide_none are three further ids after the percentage pairs, at 0x1ab
     * to 0x1ad.
     */
    public static final int tide_high = 0x7f0801ab;
    public static final int tide_low = 0x7f0801ac;
    public static final int tide_none = 0x7f0801ad;
    public static final int titlebar_action_button = 0x7f0801ae;
    public static final int titlebar_action_button_blue = 0x7f0801af;
    public static final int toolbar_bg = 0x7f0801b0;
    public static final int tooltip_frame_dark = 0x7f0801b1;
    public static final int tooltip_frame_light = 0x7f0801b2;
    public static final int transparent = 0x7f0801b3;
    public static final int ui_button_highlight = 0x7f0801b4;
    public static final int upgrades_apps_left_corner_navplus = 0x7f0801b5;
    public static final int weather_rounded_corner_button = 0x7f0801b6;
    public static final int web_hi_res_512_dy = 0x7f0801b7;
    /**
     * The seventeen wind_ ids follow the spelling of the direction codes, not compass order.
     * wind_n is 0x7f0801bc, wind_ne 0x7f0801bd and wind_nne 0x7f0801be, so nne sits after ne, and
     * wind_empty falls between e and ene. Choosing an arrow from a bearing sector needs an
     * explicit table of these constants, not base plus sector.
     */
    public static final int wind_e = 0x7f0801b8;
    public static final int wind_empty = 0x7f0801b9;
    public static final int wind_ene = 0x7f0801ba;
    public static final int wind_ese = 0x7f0801bb;
    public static final int wind_n = 0x7f0801bc;
    public static final int wind_ne = 0x7f0801bd;
    public static final int wind_nne = 0x7f0801be;
    public static final int wind_nnw = 0x7f0801bf;
    public static final int wind_nw = 0x7f0801c0;
    public static final int wind_s = 0x7f0801c1;
    public static final int wind_se = 0x7f0801c2;
    public static final int wind_sse = 0x7f0801c3;
    public static final int wind_ssw = 0x7f0801c4;
    public static final int wind_sw = 0x7f0801c5;
    public static final int wind_w = 0x7f0801c6;
    public static final int wind_wnw = 0x7f0801c7;
    public static final int wind_wsw = 0x7f0801c8;
    /**
     * zoom_in and zoom_out take the two highest ids in this class, ending at 0x7f0801ca (entry
     * 458). A new drawable gets a value only from the packaged resource table, so this file and
     * that table must change together.
     */
    public static final int zoom_in = 0x7f0801c9;
    public static final int zoom_out = 0x7f0801ca;
}
