package com.dralabex.map.common;

/** Application resources */
public final class R {

  public static final class anim {
    public static final int anim_bottom_in = 2130771990;

    public static final int anim_bottom_out = 2130771991;

    public static final int anim_fade_in = 2130771992;

    public static final int anim_fade_out = 2130771993;

    public static final int anim_slide_left_enter = 2130771996;

    public static final int anim_slide_left_exit = 2130771997;

    public static final int anim_slide_right_enter = 2130771998;

    public static final int anim_slide_right_exit = 2130771999;

    public static final int base_popup_window_enter = 2130772003;

    public static final int base_popup_window_exit = 2130772004;

    public static final int dock_bottom_enter = 2130772031;

    public static final int dock_bottom_exit = 2130772032;

    private anim() {}
  }

  public static final class attr {
    public static final int bgColor = 0x7f040086;

    /** 描边颜色 */
    public static final int border_color = 0x7f04008c;

    /** 描边宽度 */
    public static final int border_width = 0x7f04008d;

    public static final int bottomDrawable = 0x7f040090;

    public static final int bottomDrawableHeight = 0x7f040091;

    public static final int bottomDrawableWidth = 0x7f040092;

    /** 边角 */
    public static final int corner_radius = 0x7f04016e;

    public static final int leftDrawable = 0x7f040341;

    public static final int leftDrawableHeight = 0x7f040342;

    public static final int leftDrawableWidth = 0x7f040343;

    public static final int mapbox_accuracyAlpha = 0x7f04037f;

    public static final int mapbox_accuracyColor = 0x7f040380;

    public static final int mapbox_backgroundDrawable = 0x7f040381;

    public static final int mapbox_backgroundDrawableStale = 0x7f040382;

    public static final int mapbox_backgroundStaleTintColor = 0x7f040383;

    public static final int mapbox_backgroundTintColor = 0x7f040384;

    public static final int mapbox_bearingDrawable = 0x7f040385;

    public static final int mapbox_bearingTintColor = 0x7f040386;

    public static final int mapbox_elevation = 0x7f040387;

    public static final int mapbox_enableStaleState = 0x7f040388;

    public static final int mapbox_foregroundDrawable = 0x7f040389;

    public static final int mapbox_foregroundDrawableStale = 0x7f04038a;

    public static final int mapbox_foregroundStaleTintColor = 0x7f04038b;

    public static final int mapbox_foregroundTintColor = 0x7f04038c;

    public static final int mapbox_iconPaddingBottom = 0x7f04038d;

    public static final int mapbox_iconPaddingLeft = 0x7f04038e;

    public static final int mapbox_iconPaddingRight = 0x7f04038f;

    public static final int mapbox_iconPaddingTop = 0x7f040390;

    public static final int mapbox_maxZoom = 0x7f040391;

    public static final int mapbox_minZoom = 0x7f040392;

    public static final int mapbox_navigationDrawable = 0x7f040393;

    public static final int mapbox_staleStateTimeout = 0x7f040394;

    public static final int mapbox_trackingInitialMoveThreshold = 0x7f040395;

    public static final int mapbox_trackingMultiFingerMoveThreshold = 0x7f040396;

    public static final int mutate_background = 0x7f040473;

    /** 是否圆 */
    public static final int oval = 0x7f040492;

    public static final int rightDrawable = 0x7f040504;

    public static final int rightDrawableHeight = 0x7f040505;

    public static final int rightDrawableWidth = 0x7f040506;

    public static final int topDrawable = 0x7f0406d3;

    public static final int topDrawableHeight = 0x7f0406d4;

    public static final int topDrawableWidth = 0x7f0406d5;

    private attr() {}
  }

  public static final class color {
    public static final int line_color = 0x7f060090;

    public static final int line_color_02 = 0x7f060091;

    public static final int location_layer_blue = 0x7f060095;

    public static final int main_red = 0x7f0601da;

    public static final int map_foregroundload_color = 0x7f0601db;

    public static final int textColor_33 = 0x7f0602d3;

    public static final int textColor_66 = 0x7f0602d6;

    public static final int transparent = 0x7f0602e9;

    private color() {}
  }

  public static final class drawable {
    public static final int accuracy_layer = 0x7f080059;

    public static final int bg_mine_poi_item = 0x7f0800ed;

    public static final int bg_permission_dialog = 0x7f0800f9;

    public static final int ico_pop_back = 0x7f080297;

    public static final int icon_back_normal = 0x7f0802af;

    public static final int icon_back_pressed = 0x7f0802b0;

    public static final int icon_marker_blue = 0x7f080307;

    public static final int icon_marker_red = 0x7f080308;

    public static final int icon_marker_red_small = 0x7f080309;

    public static final int icon_marker_selected = 0x7f08030a;

    public static final int icon_permission_location = 0x7f080335;

    public static final int icon_permission_storage = 0x7f080338;

    public static final int icon_warning_per = 0x7f080379;

    public static final int loc_arrow_weak = 0x7f0803f4;

    public static final int nav_arrow_weak = 0x7f080477;

    public static final int round_rectangle_grey_bg = 0x7f0804b1;

    public static final int selector_bg_main_blue_276ff1 = 0x7f0804d8;

    public static final int shape_bg_dialog = 0x7f08055b;

    public static final int shape_bg_permission_required = 0x7f08057e;

    private drawable() {}
  }

  public static final class id {
    public static final int cancel_action = 0x7f090172;

    public static final int confirmTv = 0x7f090206;

    public static final int confirm_action = 0x7f090207;

    public static final int description = 0x7f090278;

    public static final int fragment_container = 0x7f09033a;

    public static final int icon = 0x7f09038e;

    public static final int iv = 0x7f0903fb;

    public static final int line = 0x7f0904e1;

    /** 权限 */
    public static final int permission = 0x7f09061a;

    public static final int recyclerView = 0x7f0906bf;

    public static final int required = 0x7f0906cc;

    public static final int statusBarPlace = 0x7f0907f8;

    public static final int tipIv = 0x7f09089d;

    public static final int tipTv = 0x7f09089e;

    public static final int title = 0x7f0908a0;

    public static final int titleTv = 0x7f0908ad;

    public static final int view_mapbox = 0x7f090a7b;

    private id() {}
  }

  public static final class integer {
    public static final int anim_default = 0x7f0a0002;

    public static final int anim_panel = 0x7f0a0003;

    public static final int anim_slots_swap = 0x7f0a0004;

    public static final int anim_slots_toggle = 0x7f0a0005;

    public static final int mapboxfragment_map_id = 0x7f0a0023;

    private integer() {}
  }

  public static final class layout {
    public static final int common_confirm_dialog = 0x7f0c0088;

    /** 公共权限说明 */
    public static final int dialog_permission_common = 0x7f0c00e1;

    public static final int fragment_dialog_wrapper = 0x7f0c010f;

    public static final int fragment_full_screen_wrapper_dialog = 0x7f0c0121;

    public static final int fragment_mapbox = 0x7f0c0146;

    public static final int item_permission_common = 0x7f0c022e;

    /** 权限说明 */
    public static final int permission_window = 0x7f0c02c1;

    public static final int tool_bar_layout = 0x7f0c030a;

    private layout() {}
  }

  public static final class raw {
    public static final int channel_config = 0x7f100000;

    private raw() {}
  }

  public static final class string {
    public static final int access_token = 0x7f110022;

    public static final int app_name = 0x7f110052;

    public static final int cancel = 0x7f1100b0;

    public static final int copying = 0x7f11018e;

    public static final int gb = 0x7f110238;

    public static final int hour_unit = 0x7f11026e;

    public static final int kb = 0x7f11027c;

    public static final int kilo_meter_unit = 0x7f11027d;

    public static final int km_unit = 0x7f11027e;

    public static final int loading = 0x7f1102ac;

    public static final int m_unit = 0x7f1102ff;

    public static final int mb = 0x7f110324;

    public static final int min_unit = 0x7f110348;

    public static final int network_setting = 0x7f1103ad;

    public static final int no_network = 0x7f1103b3;

    public static final int sec_unit = 0x7f110474;

    public static final int share = 0x7f1104e2;

    public static final int dralabex_permission_confirm = 0x7f11052d;

    public static final int dralabex_permission_location = 0x7f11052e;

    public static final int dralabex_permission_location_desc = 0x7f11052f;

    public static final int dralabex_permission_location_title = 0x7f110530;

    public static final int dralabex_permission_storage = 0x7f110531;

    public static final int dralabex_permission_storage_desc = 0x7f110532;

    public static final int dralabex_permission_storage_title = 0x7f110533;

    /** 提示语 */
    public static final int dralabex_permission_tip = 0x7f110534;

    public static final int wraning_tips = 0x7f1105c7;

    private string() {}
  }

  public static final class style {
    public static final int BasePopWindow = 0x7f120122;

    public static final int ConstrainlayoutCenterStyle = 0x7f12012f;

    public static final int Dialog = 0x7f120130;

    public static final int DialogAnim = 0x7f120131;

    public static final int DialogAnim_Bottom = 0x7f120133;

    public static final int FullScreenDialog = 0x7f12013d;

    public static final int Line = 0x7f120144;

    public static final int Line_Horizontal = 0x7f120145;

    public static final int Line_Horizontal_PX = 0x7f120146;

    public static final int Line_Vertical = 0x7f120147;

    public static final int Line_Vertical_PX = 0x7f120148;

    public static final int LoginAnimation = 0x7f12014d;

    public static final int TopDialogFragmentAnimNoneStyle = 0x7f12034c;

    public static final int TopDialogFragmentAnimStyle = 0x7f12034d;

    public static final int TopDialogFragmentNormalStyle = 0x7f12034e;

    public static final int TopDialogFragmentStyle = 0x7f12034f;

    public static final int nav_mapbox_LocationLayer = 0x7f1204d2;

    public static final int normal_mapbox_LocationLayer = 0x7f1204d3;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CircleTextView = { 0x7f040086 };

    /** Attributes that can be used with a CircleTextView.
      <p>Includes the following attributes:</p>
      <table>
      <colgroup align="left" />
      <colgroup align="left" />
      <tr><th>Attribute</th><th>Description</th></tr>
      <tr><td><code>{@link #CircleTextView_bgColor com.dralabex.map.common:bgColor}</code></td><td></td></tr>
      </table>
      @see #CircleTextView_bgColor
     */
    public static final int CircleTextView_bgColor = 0;

    public static final int[] DrawableTextView = { 0x7f040090, 0x7f040091, 0x7f040092, 0x7f040341, 0x7f040342, 0x7f040343, 0x7f040504, 0x7f040505, 0x7f040506, 0x7f0406d3, 0x7f0406d4, 0x7f0406d5 };

    /** Attributes that can be used with a DrawableTextView.
      <p>Includes the following attributes:</p>
      <table>
      <colgroup align="left" />
      <colgroup align="left" />
      <tr><th>Attribute</th><th>Description</th></tr>
      <tr><td><code>{@link #DrawableTextView_bottomDrawable com.dralabex.map.common:bottomDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_bottomDrawableHeight com.dralabex.map.common:bottomDrawableHeight}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_bottomDrawableWidth com.dralabex.map.common:bottomDrawableWidth}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_leftDrawable com.dralabex.map.common:leftDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_leftDrawableHeight com.dralabex.map.common:leftDrawableHeight}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_leftDrawableWidth com.dralabex.map.common:leftDrawableWidth}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_rightDrawable com.dralabex.map.common:rightDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_rightDrawableHeight com.dralabex.map.common:rightDrawableHeight}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_rightDrawableWidth com.dralabex.map.common:rightDrawableWidth}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_topDrawable com.dralabex.map.common:topDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_topDrawableHeight com.dralabex.map.common:topDrawableHeight}</code></td><td></td></tr>
      <tr><td><code>{@link #DrawableTextView_topDrawableWidth com.dralabex.map.common:topDrawableWidth}</code></td><td></td></tr>
      </table>
      @see #DrawableTextView_bottomDrawable
      @see #DrawableTextView_bottomDrawableHeight
      @see #DrawableTextView_bottomDrawableWidth
      @see #DrawableTextView_leftDrawable
      @see #DrawableTextView_leftDrawableHeight
      @see #DrawableTextView_leftDrawableWidth
      @see #DrawableTextView_rightDrawable
      @see #DrawableTextView_rightDrawableHeight
      @see #DrawableTextView_rightDrawableWidth
      @see #DrawableTextView_topDrawable
      @see #DrawableTextView_topDrawableHeight
      @see #DrawableTextView_topDrawableWidth
     */
    public static final int DrawableTextView_bottomDrawable = 0;

    public static final int DrawableTextView_bottomDrawableHeight = 1;

    public static final int DrawableTextView_bottomDrawableWidth = 2;

    public static final int DrawableTextView_leftDrawable = 3;

    public static final int DrawableTextView_leftDrawableHeight = 4;

    public static final int DrawableTextView_leftDrawableWidth = 5;

    public static final int DrawableTextView_rightDrawable = 6;

    public static final int DrawableTextView_rightDrawableHeight = 7;

    public static final int DrawableTextView_rightDrawableWidth = 8;

    public static final int DrawableTextView_topDrawable = 9;

    public static final int DrawableTextView_topDrawableHeight = 10;

    public static final int DrawableTextView_topDrawableWidth = 11;

    public static final int[] RoundedImageView = { 0x0101011d, 0x7f04008c, 0x7f04008d, 0x7f04016e, 0x7f040473, 0x7f040492, 0x7f0405b5, 0x7f0405b6, 0x7f0405b7, 0x7f0405b8, 0x7f0405b9, 0x7f0405ba, 0x7f0405bb };

    /** Attributes that can be used with a RoundedImageView.
      <p>Includes the following attributes:</p>
      <table>
      <colgroup align="left" />
      <colgroup align="left" />
      <tr><th>Attribute</th><th>Description</th></tr>
      <tr><td><code>{@link #RoundedImageView_android_scaleType android:scaleType}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_border_color com.dralabex.map.common:border_color}</code></td><td>描边颜色</td></tr>
      <tr><td><code>{@link #RoundedImageView_border_width com.dralabex.map.common:border_width}</code></td><td>描边宽度</td></tr>
      <tr><td><code>{@link #RoundedImageView_corner_radius com.dralabex.map.common:corner_radius}</code></td><td>边角</td></tr>
      <tr><td><code>{@link #RoundedImageView_mutate_background com.dralabex.map.common:mutate_background}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_oval com.dralabex.map.common:oval}</code></td><td>是否圆</td></tr>
      <tr><td><code>{@link #RoundedImageView_sriv_border_color com.dralabex.map.common:sriv_border_color}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_sriv_border_width com.dralabex.map.common:sriv_border_width}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_sriv_left_bottom_corner_radius com.dralabex.map.common:sriv_left_bottom_corner_radius}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_sriv_left_top_corner_radius com.dralabex.map.common:sriv_left_top_corner_radius}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_sriv_oval com.dralabex.map.common:sriv_oval}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_sriv_right_bottom_corner_radius com.dralabex.map.common:sriv_right_bottom_corner_radius}</code></td><td></td></tr>
      <tr><td><code>{@link #RoundedImageView_sriv_right_top_corner_radius com.dralabex.map.common:sriv_right_top_corner_radius}</code></td><td></td></tr>
      </table>
      @see #RoundedImageView_android_scaleType
      @see #RoundedImageView_border_color
      @see #RoundedImageView_border_width
      @see #RoundedImageView_corner_radius
      @see #RoundedImageView_mutate_background
      @see #RoundedImageView_oval
      @see #RoundedImageView_sriv_border_color
      @see #RoundedImageView_sriv_border_width
      @see #RoundedImageView_sriv_left_bottom_corner_radius
      @see #RoundedImageView_sriv_left_top_corner_radius
      @see #RoundedImageView_sriv_oval
      @see #RoundedImageView_sriv_right_bottom_corner_radius
      @see #RoundedImageView_sriv_right_top_corner_radius
     */
    public static final int RoundedImageView_android_scaleType = 0;

    public static final int RoundedImageView_border_color = 1;

    public static final int RoundedImageView_border_width = 2;

    public static final int RoundedImageView_corner_radius = 3;

    public static final int RoundedImageView_mutate_background = 4;

    public static final int RoundedImageView_oval = 5;

    public static final int RoundedImageView_sriv_border_color = 6;

    public static final int RoundedImageView_sriv_border_width = 7;

    public static final int RoundedImageView_sriv_left_bottom_corner_radius = 8;

    public static final int RoundedImageView_sriv_left_top_corner_radius = 9;

    public static final int RoundedImageView_sriv_oval = 10;

    public static final int RoundedImageView_sriv_right_bottom_corner_radius = 11;

    public static final int RoundedImageView_sriv_right_top_corner_radius = 12;

    public static final int[] mapbox_LocationComponent = { 0x7f04037f, 0x7f040380, 0x7f040381, 0x7f040382, 0x7f040383, 0x7f040384, 0x7f040385, 0x7f040386, 0x7f040387, 0x7f040388, 0x7f040389, 0x7f04038a, 0x7f04038b, 0x7f04038c, 0x7f04038d, 0x7f04038e, 0x7f04038f, 0x7f040390, 0x7f040391, 0x7f040392, 0x7f040393, 0x7f040394, 0x7f040395, 0x7f040396 };

    /** Attributes that can be used with a mapbox_LocationComponent.
      <p>Includes the following attributes:</p>
      <table>
      <colgroup align="left" />
      <colgroup align="left" />
      <tr><th>Attribute</th><th>Description</th></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_accuracyAlpha com.dralabex.map.common:mapbox_accuracyAlpha}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_accuracyColor com.dralabex.map.common:mapbox_accuracyColor}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_backgroundDrawable com.dralabex.map.common:mapbox_backgroundDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_backgroundDrawableStale com.dralabex.map.common:mapbox_backgroundDrawableStale}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_backgroundStaleTintColor com.dralabex.map.common:mapbox_backgroundStaleTintColor}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_backgroundTintColor com.dralabex.map.common:mapbox_backgroundTintColor}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_bearingDrawable com.dralabex.map.common:mapbox_bearingDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_bearingTintColor com.dralabex.map.common:mapbox_bearingTintColor}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_elevation com.dralabex.map.common:mapbox_elevation}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_enableStaleState com.dralabex.map.common:mapbox_enableStaleState}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_foregroundDrawable com.dralabex.map.common:mapbox_foregroundDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_foregroundDrawableStale com.dralabex.map.common:mapbox_foregroundDrawableStale}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_foregroundStaleTintColor com.dralabex.map.common:mapbox_foregroundStaleTintColor}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_foregroundTintColor com.dralabex.map.common:mapbox_foregroundTintColor}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_iconPaddingBottom com.dralabex.map.common:mapbox_iconPaddingBottom}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_iconPaddingLeft com.dralabex.map.common:mapbox_iconPaddingLeft}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_iconPaddingRight com.dralabex.map.common:mapbox_iconPaddingRight}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_iconPaddingTop com.dralabex.map.common:mapbox_iconPaddingTop}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_maxZoom com.dralabex.map.common:mapbox_maxZoom}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_minZoom com.dralabex.map.common:mapbox_minZoom}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_navigationDrawable com.dralabex.map.common:mapbox_navigationDrawable}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_staleStateTimeout com.dralabex.map.common:mapbox_staleStateTimeout}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_trackingInitialMoveThreshold com.dralabex.map.common:mapbox_trackingInitialMoveThreshold}</code></td><td></td></tr>
      <tr><td><code>{@link #mapbox_LocationComponent_mapbox_trackingMultiFingerMoveThreshold com.dralabex.map.common:mapbox_trackingMultiFingerMoveThreshold}</code></td><td></td></tr>
      </table>
      @see #mapbox_LocationComponent_mapbox_accuracyAlpha
      @see #mapbox_LocationComponent_mapbox_accuracyColor
      @see #mapbox_LocationComponent_mapbox_backgroundDrawable
      @see #mapbox_LocationComponent_mapbox_backgroundDrawableStale
      @see #mapbox_LocationComponent_mapbox_backgroundStaleTintColor
      @see #mapbox_LocationComponent_mapbox_backgroundTintColor
      @see #mapbox_LocationComponent_mapbox_bearingDrawable
      @see #mapbox_LocationComponent_mapbox_bearingTintColor
      @see #mapbox_LocationComponent_mapbox_elevation
      @see #mapbox_LocationComponent_mapbox_enableStaleState
      @see #mapbox_LocationComponent_mapbox_foregroundDrawable
      @see #mapbox_LocationComponent_mapbox_foregroundDrawableStale
      @see #mapbox_LocationComponent_mapbox_foregroundStaleTintColor
      @see #mapbox_LocationComponent_mapbox_foregroundTintColor
      @see #mapbox_LocationComponent_mapbox_iconPaddingBottom
      @see #mapbox_LocationComponent_mapbox_iconPaddingLeft
      @see #mapbox_LocationComponent_mapbox_iconPaddingRight
      @see #mapbox_LocationComponent_mapbox_iconPaddingTop
      @see #mapbox_LocationComponent_mapbox_maxZoom
      @see #mapbox_LocationComponent_mapbox_minZoom
      @see #mapbox_LocationComponent_mapbox_navigationDrawable
      @see #mapbox_LocationComponent_mapbox_staleStateTimeout
      @see #mapbox_LocationComponent_mapbox_trackingInitialMoveThreshold
      @see #mapbox_LocationComponent_mapbox_trackingMultiFingerMoveThreshold
     */
    public static final int mapbox_LocationComponent_mapbox_accuracyAlpha = 0;

    public static final int mapbox_LocationComponent_mapbox_accuracyColor = 1;

    public static final int mapbox_LocationComponent_mapbox_backgroundDrawable = 2;

    public static final int mapbox_LocationComponent_mapbox_backgroundDrawableStale = 3;

    public static final int mapbox_LocationComponent_mapbox_backgroundStaleTintColor = 4;

    public static final int mapbox_LocationComponent_mapbox_backgroundTintColor = 5;

    public static final int mapbox_LocationComponent_mapbox_bearingDrawable = 6;

    public static final int mapbox_LocationComponent_mapbox_bearingTintColor = 7;

    public static final int mapbox_LocationComponent_mapbox_elevation = 8;

    public static final int mapbox_LocationComponent_mapbox_enableStaleState = 9;

    public static final int mapbox_LocationComponent_mapbox_foregroundDrawable = 10;

    public static final int mapbox_LocationComponent_mapbox_foregroundDrawableStale = 11;

    public static final int mapbox_LocationComponent_mapbox_foregroundStaleTintColor = 12;

    public static final int mapbox_LocationComponent_mapbox_foregroundTintColor = 13;

    public static final int mapbox_LocationComponent_mapbox_iconPaddingBottom = 14;

    public static final int mapbox_LocationComponent_mapbox_iconPaddingLeft = 15;

    public static final int mapbox_LocationComponent_mapbox_iconPaddingRight = 16;

    public static final int mapbox_LocationComponent_mapbox_iconPaddingTop = 17;

    public static final int mapbox_LocationComponent_mapbox_maxZoom = 18;

    public static final int mapbox_LocationComponent_mapbox_minZoom = 19;

    public static final int mapbox_LocationComponent_mapbox_navigationDrawable = 20;

    public static final int mapbox_LocationComponent_mapbox_staleStateTimeout = 21;

    public static final int mapbox_LocationComponent_mapbox_trackingInitialMoveThreshold = 22;

    public static final int mapbox_LocationComponent_mapbox_trackingMultiFingerMoveThreshold = 23;

    private styleable() {}
  }
}
