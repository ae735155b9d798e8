package com.dralabex.supermap;

public final class R {
    private R() {}
    public static final class anim {
        public static final int fade_in=2130772033;
        public static final int fade_out=2130772034;
        private anim() {}
    }
    public static final class array {
        public static final int hosts=2130903046;
        private array() {}
    }
    public static final class drawable {
        public static final int launch_background=2131231652;
        public static final int map_dialog_background=2131231753;
        public static final int map_dialog_close_icon=2131231754;
        public static final int map_dialog_close_icon_press=2131231755;
        public static final int map_dialog_close_selector=2131231756;
        public static final int map_dialog_corner_left=2131231757;
        public static final int map_dialog_corner_right=2131231758;
        private drawable() {}
    }
    public static final class id {
        public static final int bt=2131296564;
        public static final int btSearch=2131296565;
        public static final int closeMap=2131296740;
        public static final int content=2131296785;
        public static final int etSearch=2131297014;
        public static final int fragment_container=2131297082;
        public static final int fv_map_overlay=2131297088;
        public static final int fv_top=2131297089;
        public static final int home_flutter_view=2131297152;
        public static final int map_dialog_close_icon=2131297601;
        public static final int root=2131298071;
        public static final int rvResult=2131298094;
        public static final int spinner=2131298267;
        public static final int spinnerHost=2131298268;
        public static final int topController=2131298494;
        public static final int ttmapview=2131298533;
        public static final int tvTip=2131298568;
        public static final int tvTitle=2131298569;
        public static final int tvUrl=2131298571;
        public static final int tv_scale=2131298792;
        private id() {}
    }
    public static final class layout {
        public static final int activity_plugin_test=2131492936;
        public static final int activity_test=2131492963;
        public static final int base_home_layout=2131492984;
        public static final int base_home_layout_amap=2131492985;
        public static final int base_home_layout_en=2131492986;
        public static final int control_map_home_layout=2131493006;
        public static final int control_map_home_layout_amap=2131493007;
        public static final int control_map_home_layout_en=2131493008;
        public static final int fragment_dialog_flutter_wrapper=2131493134;
        public static final int normal_map_view_layout=2131493547;
        public static final int normal_map_view_layout_en=2131493548;
        public static final int only_flutter_activity_layout=2131493564;
        public static final int test_plugin_list_item=2131493629;
        public static final int test_spinner_item=2131493631;
        public static final int zzc_home_page_activity_layout=2131493708;
        public static final int zzc_plugin_layout=2131493709;
        private layout() {}
    }
    public static final class style {
        public static final int AppTheme=2131886097;
        public static final int DialogFlutter=2131886391;
        public static final int FlutterTranslucentBackgroundTheme=2131886396;
        public static final int LaunchTheme=2131886403;
        public static final int NoAnimation=2131886442;
        public static final int StandaloneAppTheme=2131886566;
        public static final int dialogNullAnimation=2131887312;
        public static final int style_dialog=2131887318;
        private style() {}
    }
}
