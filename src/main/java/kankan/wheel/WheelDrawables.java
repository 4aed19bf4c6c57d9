/*
 * Holds a table of named int constants with no methods. All but two are compile-time constants set
 * in their declarations and are inlined into code that reads them; wheel_bg and wheel_val are
 * blank finals assigned in the static block, so they are read at run time and their first use from
 * another class initializes this class. Taken together the values form one ascending sequence with
 * no value repeated.
 */
package kankan.wheel;

/**
 * Final and with no declared constructor, so the compiler adds a public no-argument one; an
 * instance holds nothing, since every field is static.
 */
public final class WheelDrawables {
	/**
	 * Blank static final: Java requires it to be assigned exactly once in the static block. It is
	 * not a constant expression, so unlike the fields with initializers it cannot serve as a
	 * switch case label or an annotation value.
	 */
	public final static int wheel_bg;
	/**
	 * Same rule as wheel_bg; if the static block failed to assign it, the class would not compile.
	 */
	public final static int wheel_val;
	/**
	 * From here each value is one more than the field above it, through twitter_icon, so a new
	 * entry that reused a taken value would make two names compare equal.
	 */
	public final static int ar_icon = 0x7f020000;
	public final static int ar_loading_shape = 0x7f020001;
	public final static int arrow_down = 0x7f020002;
	public final static int arrow_up = 0x7f020003;
	public final static int compass = 0x7f020004;
	public final static int conf_c2dm_icon = 0x7f020005;
	public final static int conf_c2dm_icon_normal = 0x7f020006;
	public final static int conf_c2dm_icon_pressed = 0x7f020007;
	public final static int conf_fav_icon = 0x7f020008;
	public final static int conf_fav_icon_pressed = 0x7f020009;
	public final static int conf_pos_icon = 0x7f02000a;
	public final static int conf_pos_icon_normal = 0x7f02000b;
	public final static int conf_sns_ex = 0x7f02000c;
	public final static int conf_sns_icon = 0x7f02000d;
	public final static int conf_sns_icon_pressed = 0x7f02000e;
	public final static int conf_srh_icon = 0x7f02000f;
	public final static int conf_srh_icon_pressed = 0x7f020010;
	public final static int conf_ver_icon = 0x7f020011;
	public final static int conf_ver_icon_pressed = 0x7f020012;
	/**
	 * config_bg1 sits here in name order while config_bg takes the last value in the table; values
	 * follow declaration position, not names.
	 */
	public final static int config_bg1 = 0x7f020013;
	public final static int cross_close = 0x7f020014;
	public final static int cross_close_1 = 0x7f020015;
	public final static int cust_bg = 0x7f020016;
	public final static int cust_bg_tile = 0x7f020017;
	public final static int cust_footer_shape = 0x7f020018;
	public final static int cust_item_bg_normal = 0x7f020019;
	public final static int cust_item_bg_pressed = 0x7f02001a;
	public final static int cust_item_icon = 0x7f02001b;
	public final static int cust_item_icon_pressed = 0x7f02001c;
	public final static int cust_item_icon_selector = 0x7f02001d;
	public final static int cust_item_text = 0x7f02001e;
	public final static int cust_list = 0x7f02001f;
	public final static int cust_poi_list = 0x7f020020;
	public final static int cust_poi_shape = 0x7f020021;
	public final static int cust_shape = 0x7f020022;
	public final static int cust_srch_shape = 0x7f020023;
	public final static int cust_title_bg = 0x7f020024;
	public final static int direction_finger_s = 0x7f020025;
	public final static int drawer_bottom_line = 0x7f020026;
	public final static int drawer_handle_down = 0x7f020027;
	public final static int drawer_handle_up = 0x7f020028;
	public final static int edit_pen = 0x7f020029;
	public final static int empty_bg = 0x7f02002a;
	public final static int facebook_icon = 0x7f02002b;
	public final static int hint_message_bg = 0x7f02002c;
	public final static int ic_btn_round_more = 0x7f02002d;
	public final static int ic_btn_round_more_disabled = 0x7f02002e;
	public final static int ic_btn_round_more_normal = 0x7f02002f;
	public final static int icon = 0x7f020030;
	public final static int info_window = 0x7f020031;
	public final static int keyword = 0x7f020032;
	public final static int keyword_bg = 0x7f020033;
	public final static int keyword_normal = 0x7f020034;
	public final static int list_item_bg = 0x7f020035;
	public final static int list_item_bg_s = 0x7f020036;
	public final static int loading = 0x7f020037;
	public final static int loc_addr_bg = 0x7f020038;
	public final static int locale = 0x7f020039;
	public final static int locate = 0x7f02003a;
	public final static int locate_me = 0x7f02003b;
	public final static int main_aboutus = 0x7f02003c;
	public final static int main_aboutus_btn = 0x7f02003d;
	public final static int main_aboutus_normal = 0x7f02003e;
	public final static int main_bg = 0x7f02003f;
	public final static int main_bottom_text = 0x7f020040;
	public final static int main_config = 0x7f020041;
	public final static int main_config_btn = 0x7f020042;
	public final static int main_config_normal = 0x7f020043;
	public final static int main_location = 0x7f020044;
	public final static int main_location_btn = 0x7f020045;
	public final static int main_location_normal = 0x7f020046;
	public final static int main_top_text_bg = 0x7f020047;
	public final static int map_aspect = 0x7f020048;
	public final static int map_circle_anim = 0x7f020049;
	public final static int map_circle_shape1 = 0x7f02004a;
	public final static int map_circle_shape2 = 0x7f02004b;
	public final static int map_extra = 0x7f02004c;
	public final static int map_num_pin_g = 0x7f02004d;
	public final static int map_num_pin_r = 0x7f02004e;
	public final static int map_pin_default = 0x7f02004f;
	public final static int map_pin_g = 0x7f020050;
	public final static int map_pin_p = 0x7f020051;
	public final static int map_pin_r = 0x7f020052;
	public final static int more_poi_01_normal = 0x7f020053;
	public final static int more_poi_01_pressed = 0x7f020054;
	public final static int more_poi_02_normal = 0x7f020055;
	public final static int more_poi_02_pressed = 0x7f020056;
	public final static int more_poi_03_normal = 0x7f020057;
	public final static int more_poi_03_pressed = 0x7f020058;
	public final static int more_poi_04_normal = 0x7f020059;
	public final static int more_poi_04_pressed = 0x7f02005a;
	public final static int more_poi_05_normal = 0x7f02005b;
	public final static int more_poi_05_pressed = 0x7f02005c;
	public final static int navi_cam_img = 0x7f02005d;
	public final static int navi_cam_img_normal = 0x7f02005e;
	public final static int navi_cam_img_pressed = 0x7f02005f;
	public final static int navi_finger_big = 0x7f020060;
	public final static int navi_finger_small = 0x7f020061;
	public final static int navi_target = 0x7f020062;
	public final static int plurk_icon = 0x7f020063;
	public final static int poi_01 = 0x7f020064;
	public final static int poi_01_normal = 0x7f020065;
	public final static int poi_01_pressed = 0x7f020066;
	public final static int poi_02 = 0x7f020067;
	public final static int poi_02_normal = 0x7f020068;
	public final static int poi_02_pressed = 0x7f020069;
	public final static int poi_03 = 0x7f02006a;
	public final static int poi_03_normal = 0x7f02006b;
	public final static int poi_03_pressed = 0x7f02006c;
	public final static int poi_04 = 0x7f02006d;
	public final static int poi_04_normal = 0x7f02006e;
	public final static int poi_04_pressed = 0x7f02006f;
	public final static int poi_05 = 0x7f020070;
	public final static int poi_05_normal = 0x7f020071;
	public final static int poi_05_pressed = 0x7f020072;
	public final static int poi_down = 0x7f020073;
	public final static int poi_func_comment = 0x7f020074;
	public final static int poi_func_comment_bg = 0x7f020075;
	public final static int poi_func_comment_normal = 0x7f020076;
	public final static int poi_func_picture = 0x7f020077;
	public final static int poi_func_picture_bg = 0x7f020078;
	public final static int poi_func_picture_normal = 0x7f020079;
	public final static int poi_func_share = 0x7f02007a;
	public final static int poi_func_share_bg = 0x7f02007b;
	public final static int poi_func_share_normal = 0x7f02007c;
	public final static int poi_mrtmap = 0x7f02007d;
	public final static int poi_shape = 0x7f02007e;
	public final static int poi_up = 0x7f02007f;
	public final static int progress_small = 0x7f020080;
	public final static int robot1 = 0x7f020081;
	public final static int robot2 = 0x7f020082;
	public final static int robot3 = 0x7f020083;
	public final static int robot4 = 0x7f020084;
	public final static int robot_anim = 0x7f020085;
	public final static int splash = 0x7f020086;
	public final static int srch_ar_cond_bg = 0x7f020087;
	public final static int srch_ar_hint_down_bg = 0x7f020088;
	public final static int srch_ar_hint_lateral_bg = 0x7f020089;
	public final static int srch_ar_hint_up_bg = 0x7f02008a;
	public final static int srch_btn = 0x7f02008b;
	public final static int srch_btn_bg_normal = 0x7f02008c;
	public final static int srch_btn_bg_pressed = 0x7f02008d;
	public final static int srch_cam_img = 0x7f02008e;
	public final static int srch_cam_img_normal = 0x7f02008f;
	public final static int srch_cam_img_pressed = 0x7f020090;
	public final static int srch_con_btn = 0x7f020091;
	public final static int srch_con_btn_pressed = 0x7f020092;
	public final static int srch_cond_bg = 0x7f020093;
	public final static int srch_constrain_bg = 0x7f020094;
	public final static int srch_far = 0x7f020095;
	public final static int srch_far_ar = 0x7f020096;
	public final static int srch_far_ar_disabled = 0x7f020097;
	public final static int srch_far_ar_enabled = 0x7f020098;
	public final static int srch_far_disabled = 0x7f020099;
	public final static int srch_far_enabled = 0x7f02009a;
	public final static int srch_item_desc_text = 0x7f02009b;
	public final static int srch_item_dist_text = 0x7f02009c;
	public final static int srch_item_name_text = 0x7f02009d;
	public final static int srch_list = 0x7f02009e;
	public final static int srch_list_img = 0x7f02009f;
	public final static int srch_list_img_normal = 0x7f0200a0;
	public final static int srch_list_img_pressed = 0x7f0200a1;
	public final static int srch_map_img = 0x7f0200a2;
	public final static int srch_map_img_normal = 0x7f0200a3;
	public final static int srch_map_img_pressed = 0x7f0200a4;
	public final static int srch_near = 0x7f0200a5;
	public final static int srch_near_ar = 0x7f0200a6;
	public final static int srch_near_ar_disabled = 0x7f0200a7;
	public final static int srch_near_ar_enabled = 0x7f0200a8;
	public final static int srch_near_disabled = 0x7f0200a9;
	public final static int srch_near_enabled = 0x7f0200aa;
	public final static int srch_shape = 0x7f0200ab;
	public final static int srch_toolbar_icon = 0x7f0200ac;
	public final static int srch_toolbar_item = 0x7f0200ad;
	public final static int sub_bg = 0x7f0200ae;
	public final static int sub_bg1 = 0x7f0200af;
	public final static int sub_down_arrow = 0x7f0200b0;
	public final static int sub_down_arrow_normal = 0x7f0200b1;
	public final static int sub_down_arrow_pressed = 0x7f0200b2;
	public final static int sub_item_icon = 0x7f0200b3;
	public final static int sub_list = 0x7f0200b4;
	public final static int sub_list_divider = 0x7f0200b5;
	public final static int sub_list_item_bg_selector = 0x7f0200b6;
	public final static int sub_list_normal = 0x7f0200b7;
	public final static int sub_list_pressed = 0x7f0200b8;
	public final static int sub_list_text = 0x7f0200b9;
	public final static int sub_up_arrow = 0x7f0200ba;
	public final static int sub_up_arrow_normal = 0x7f0200bb;
	public final static int sub_up_arrow_pressed = 0x7f0200bc;
	public final static int target = 0x7f0200bd;
	public final static int toolbar_bg = 0x7f0200be;
	/**
	 * twitter_icon ends the first unbroken run; the next two values in the sequence go to wheel_bg
	 * and wheel_val in the static block.
	 */
	public final static int twitter_icon = 0x7f0200bf;
	/**
	 * The run resumes two past twitter_icon, skipping the values given to wheel_bg and wheel_val,
	 * and rises by one per field down to config_bg.
	 */
	public final static int yahoo_icon = 0x7f0200c2;
	public final static int zoom_in = 0x7f0200c3;
	public final static int zoom_in_normal = 0x7f0200c4;
	public final static int zoom_in_pressed = 0x7f0200c5;
	public final static int zoom_out = 0x7f0200c6;
	public final static int zoom_out_normal = 0x7f0200c7;
	public final static int zoom_out_pressed = 0x7f0200c8;
	/**
	 * These entries continue the same run after zoom_out_pressed, though they no longer follow the
	 * name order of the fields above.
	 */
	public final static int solid_red = 0x7f0200c9;
	public final static int solid_blue = 0x7f0200ca;
	public final static int solid_green = 0x7f0200cb;
	public final static int transparent_black = 0x7f0200cc;
	/**
	 * Highest value in the table; the next free value in the sequence is one above this.
	 */
	public final static int config_bg = 0x7f0200cd;

	static {
		// Assigns the two blank finals, each exactly once; because they come from this block and
		// not from initializers, reading either from another class runs this block first.
		wheel_bg = 0x7f0200c0;
		wheel_val = 0x7f0200c1;
	}
}
