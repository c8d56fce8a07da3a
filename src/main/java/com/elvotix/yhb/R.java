package com.elvotix.yhb;

public final class R {
    private R() {
    }

    public static final class xml {

        public static final int file_paths = 2131951616;

        private xml() {
        }
    }

    public static final class style {

        public static final int Popup_Wechat = 2131820772;

        public static final int Toolbar_Wechat = 2131820946;

        public static final int Wechat = 2131820950;

        public static final int XWFTTheme = 2131821072;

        private style() {
        }
    }

    public static final class string {

        public static final int yhb_album_name_all = 2131756013;

        public static final int yhb_button_apply = 2131756014;

        public static final int yhb_button_apply_default = 2131756015;

        public static final int yhb_button_back = 2131756016;

        public static final int yhb_button_ok = 2131756017;

        public static final int yhb_button_preview = 2131756018;

        public static final int yhb_empty_text = 2131756019;

        public static final int yhb_error_file_type = 2131756020;

        public static final int yhb_error_no_video_activity = 2131756021;

        public static final int yhb_error_over_count = 2131756022;

        public static final int yhb_error_type_conflict = 2131756023;

        public static final int yhb_photo_grid_capture = 2131756024;

        public static final int yhb_send_original = 2131756025;

        private string() {
        }
    }

    public static final class layout {

        public static final int activity_media_preview = 2131492903;

        public static final int activity_picker_wechat = 2131492906;

        public static final int activity_web_xwft = 2131492910;

        public static final int fragment_media_selection = 2131492939;

        public static final int fragment_picker_wechat = 2131492940;

        public static final int fragment_preview_item = 2131492941;

        public static final int xwft_album_list_item = 2131493099;

        public static final int xwft_camera_view = 2131493100;

        public static final int xwft_layout_float_button = 2131493101;

        public static final int xwft_media_grid_content = 2131493102;

        public static final int xwft_media_grid_item = 2131493103;

        public static final int xwft_photo_capture_item = 2131493104;

        public static final int xwft_wechat_activity_media_preview = 2131493105;

        public static final int xwft_wechat_album_list_item = 2131493106;

        public static final int xwft_wechat_media_grid_content = 2131493107;

        public static final int xwft_wechat_media_grid_item = 2131493108;

        private layout() {
        }
    }

    public static final class id {

        public static final int album_cover = 2131296292;

        public static final int album_media_count = 2131296293;

        public static final int album_name = 2131296294;

        public static final int bottom_toolbar = 2131296310;

        public static final int button_apply = 2131296332;

        public static final int button_back = 2131296333;

        public static final int button_preview = 2131296334;

        public static final int check_view = 2131296368;

        public static final int container = 2131296381;

        public static final int empty_view = 2131296411;

        public static final int empty_view_content = 2131296412;

        public static final int fl_container = 2131296441;

        public static final int fl_video = 2131296443;

        public static final int gif = 2131296458;

        public static final int hint = 2131296465;

        public static final int image_photo = 2131296485;

        public static final int image_view = 2131296488;

        public static final int iv_play = 2131296518;

        public static final int iv_slide = 2131296520;

        public static final int media_button = 2131296560;

        public static final int media_thumbnail = 2131296561;

        public static final int pager = 2131296594;

        public static final int recyclerview = 2131296646;

        public static final int root = 2131296669;

        public static final int selected_album = 2131296699;

        public static final int size = 2131296711;

        public static final int toolbar = 2131296781;

        public static final int tv_info = 2131296816;

        public static final int video_duration = 2131297083;

        public static final int video_play_button = 2131297085;

        public static final int video_preview = 2131297086;

        public static final int web_container = 2131297141;

        public static final int xwft_camera_layout = 2131297147;

        public static final int xwft_camera_view_content = 2131297148;

        public static final int xwft_camera_web_view = 2131297149;

        public static final int xwft_iv_close_video = 2131297150;

        public static final int xwft_iv_loading = 2131297151;

        public static final int xwft_video_view = 2131297152;

        public static final int xwft_web_view = 2131297153;

        private id() {
        }
    }

    public static final class drawable {

        public static final int ic_arrow_back = 2131230870;

        public static final int ic_arrow_drop_down_white_24dp = 2131230871;

        public static final int ic_check_white_18dp = 2131230873;

        public static final int ic_empty_zhihu = 2131230875;

        public static final int ic_gif = 2131230879;

        public static final int ic_photo_camera_white_24dp = 2131230899;

        public static final int ic_play_circle_outline_white_48dp = 2131230900;

        public static final int selector_xwft_wechat_toolbar_apply_none = 2131230963;

        public static final int shape_xwft_wechat_supply_image_none = 2131230965;

        public static final int xwft_bg_float = 2131231230;

        public static final int xwft_close = 2131231231;

        public static final int xwft_loading = 2131231232;

        public static final int xwft_pause = 2131231233;

        public static final int xwft_resume = 2131231234;

        public static final int xwft_slide = 2131231235;

        private drawable() {
        }
    }

    public static final class dimen {

        public static final int xwft_album_item_height = 2131165619;

        public static final int xwft_media_grid_size = 2131165620;

        public static final int xwft_media_grid_spacing = 2131165621;

        public static final int xwft_wechat_album_item_height = 2131165622;

        public static final int xwft_wechat_media_grid_size = 2131165623;

        public static final int xwft_wechat_xwft_media_grid_spacing = 2131165624;

        private dimen() {
        }
    }

    public static final class color {

        public static final int xwft_bg_float_color = 2131100014;

        public static final int xwft_bg_float_color_stroke = 2131100015;

        public static final int xwft_bg_gray_light = 2131100016;

        public static final int xwft_colorPrimary = 2131100017;

        public static final int xwft_default_xwft_item_checkCircle_backgroundColor = 2131100018;

        public static final int xwft_default_xwft_item_checkCircle_borderColor = 2131100019;

        public static final int xwft_preview_bottom_size = 2131100020;

        public static final int xwft_preview_bottom_toolbar_bg = 2131100021;

        public static final int xwft_wechat_album_dropdown_count_text = 2131100022;

        public static final int xwft_wechat_album_dropdown_thumbnail_placeholder = 2131100023;

        public static final int xwft_wechat_album_dropdown_title_text = 2131100024;

        public static final int xwft_wechat_album_empty_view = 2131100025;

        public static final int xwft_wechat_album_popup_bg = 2131100026;

        public static final int xwft_wechat_bottom_toolbar_apply = 2131100027;

        public static final int xwft_wechat_bottom_toolbar_apply_text = 2131100028;

        public static final int xwft_wechat_bottom_toolbar_apply_text_disable = 2131100029;

        public static final int xwft_wechat_bottom_toolbar_bg = 2131100030;

        public static final int xwft_wechat_bottom_toolbar_preview = 2131100031;

        public static final int xwft_wechat_bottom_toolbar_preview_text = 2131100032;

        public static final int xwft_wechat_bottom_toolbar_preview_text_disable = 2131100033;

        public static final int xwft_wechat_capture = 2131100034;

        public static final int xwft_wechat_preview_bottom_toolbar_apply = 2131100035;

        public static final int xwft_wechat_preview_bottom_toolbar_apply_text = 2131100036;

        public static final int xwft_wechat_preview_bottom_toolbar_apply_text_disable = 2131100037;

        public static final int xwft_wechat_preview_bottom_toolbar_back_text = 2131100038;

        public static final int xwft_wechat_primary = 2131100039;

        public static final int xwft_wechat_primary_dark = 2131100040;

        public static final int xwft_wechat_toolbar_apply_image_none = 2131100041;

        public static final int xwft_wechat_toolbar_apply_image_pressed = 2131100042;

        public static final int xwft_wechat_toolbar_apply_image_unpressed = 2131100043;

        public static final int xwft_wechat_xwft_item_checkCircle_backgroundColor = 2131100044;

        public static final int xwft_wechat_xwft_item_checkCircle_borderColor = 2131100045;

        public static final int xwft_wechat_xwft_item_placeholder = 2131100046;

        public static final int xwft_wechat_xwft_page_bg = 2131100047;

        private color() {
        }
    }

    public static final class attr {

        public static final int toolbar = 2130969145;

        public static final int xwft_album_dropdown_count_color = 2130969218;

        public static final int xwft_album_dropdown_title_color = 2130969219;

        public static final int xwft_album_element_color = 2130969220;

        public static final int xwft_album_emptyView = 2130969221;

        public static final int xwft_album_emptyView_textColor = 2130969222;

        public static final int xwft_album_thumbnail_placeholder = 2130969223;

        public static final int xwft_bottomToolbar_apply_textColor = 2130969224;

        public static final int xwft_bottomToolbar_bg = 2130969225;

        public static final int xwft_bottomToolbar_preview_textColor = 2130969226;

        public static final int xwft_capture_textColor = 2130969227;

        public static final int xwft_item_checkCircle_backgroundColor = 2130969228;

        public static final int xwft_item_checkCircle_borderColor = 2130969229;

        public static final int xwft_item_placeholder = 2130969230;

        public static final int xwft_listPopupWindowStyle = 2130969231;

        public static final int xwft_page_bg = 2130969232;

        public static final int xwft_preview_bottomToolbar_back_textColor = 2130969233;

        public static final int xwft_preview_xwft_bottomToolbar_apply_textColor = 2130969234;

        private attr() {
        }
    }
}
