package com.dralabex.sdk;

public final class R {

    public static final class attr {
        public static final int amap_logo_bottom_margin = 2130968636;
        public static final int auto_change_style_postfix = 2130968658;
        public static final int auto_sync = 2130968659;
        public static final int compass_enable = 2130968902;
        public static final int compass_left_margin = 2130968903;
        public static final int compass_top_margin = 2130968904;
        public static final int follow_user_location_when_ready = 2130969192;
        public static final int load_extra_icon = 2130969442;
        public static final int location_style = 2130969443;
        public static final int map_top = 2130969470;
        public static final int max_zoom = 2130969651;
        public static final int min_zoom = 2130969669;
        public static final int only_online = 2130969743;
        public static final int restore_camera_position = 2130969855;
        public static final int style_json_path = 2130970136;
        public static final int style_url_postfix = 2130970137;

        private attr() {
        }
    }

    public static final class color {
        public static final int map_foregroundload_color = 2131100123;

        private color() {
        }
    }

    public static final class drawable {
        public static final int amap_logo = 2131230815;

        public static final int icon_map_collect_point = 2131231494;
        public static final int icon_marker_selected = 2131231498;

        public static final int loc_arrow = 2131231731;
        public static final int nav_arrow = 2131231862;

        public static final int ttmap_compass_icon = 2131232326;

        private drawable() {
        }
    }

    public static final class string {


        public static final int access_token = 2131820578;
        public static final int app_name = 2131820626;



        private string() {
        }
    }

    public static final class style {

        public static final int nav_mapbox_LocationLayer=2131887314;
        public static final int normal_mapbox_LocationLayer=2131887315;

        private style() {
        }
    }

    public static final class styleable {
        public static final int TTMapView_amap_logo_bottom_margin = 0;
        public static final int TTMapView_auto_change_style_postfix = 1;
        public static final int TTMapView_auto_sync = 2;
        public static final int TTMapView_compass_enable =  3;
        public static final int TTMapView_compass_left_margin =  4;
        public static final int TTMapView_compass_top_margin = 5;
        public static final int TTMapView_follow_user_location_when_ready = 6;
        public static final int TTMapView_load_extra_icon = 7;
        public static final int TTMapView_location_style = 8;
        public static final int TTMapView_map_top = 9;
        public static final int TTMapView_max_zoom = 10;
        public static final int TTMapView_min_zoom = 11;
        public static final int TTMapView_only_online = 12;
        public static final int TTMapView_restore_camera_position = 13;
        public static final int TTMapView_style_json_path =  14;
        public static final int TTMapView_style_url_postfix = 15;
        public static final int[] TTMapView = new int[]{
                com.dralabex.sdk.R.attr.amap_logo_bottom_margin,
                com.dralabex.sdk.R.attr.auto_change_style_postfix,
                com.dralabex.sdk.R.attr.auto_sync,
                com.dralabex.sdk.R.attr.compass_enable,
                com.dralabex.sdk.R.attr.compass_left_margin,
                com.dralabex.sdk.R.attr.compass_top_margin,
                com.dralabex.sdk.R.attr.follow_user_location_when_ready,
                com.dralabex.sdk.R.attr.load_extra_icon,
                com.dralabex.sdk.R.attr.location_style,
                com.dralabex.sdk.R.attr.map_top,
                com.dralabex.sdk.R.attr.max_zoom,
                com.dralabex.sdk.R.attr.min_zoom,
                com.dralabex.sdk.R.attr.only_online,
                com.dralabex.sdk.R.attr.restore_camera_position,
                com.dralabex.sdk.R.attr.style_json_path,
                com.dralabex.sdk.R.attr.style_url_postfix
        };

        private styleable() {
        }
    }

}
