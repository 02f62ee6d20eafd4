package androidx.core;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int alpha = 2130903081;

    public static final int font = 2130903316;

    public static final int fontProviderAuthority = 2130903318;

    public static final int fontProviderCerts = 2130903319;

    public static final int fontProviderFetchStrategy = 2130903320;

    public static final int fontProviderFetchTimeout = 2130903321;

    public static final int fontProviderPackage = 2130903322;

    public static final int fontProviderQuery = 2130903323;

    public static final int fontStyle = 2130903324;

    public static final int fontVariationSettings = 2130903325;

    public static final int fontWeight = 2130903326;

    public static final int ttcIndex = 2130903650;

    private attr() {
    }
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131034280;

    public static final int notification_icon_bg_color = 2131034281;

    public static final int ripple_material_light = 2131034294;

    public static final int secondary_text_default_material_light = 2131034296;

    private color() {
    }
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131099746;

    public static final int compat_button_inset_vertical_material = 2131099747;

    public static final int compat_button_padding_horizontal_material = 2131099748;

    public static final int compat_button_padding_vertical_material = 2131099749;

    public static final int compat_control_corner_material = 2131099750;

    public static final int compat_notification_large_icon_max_height = 2131099751;

    public static final int compat_notification_large_icon_max_width = 2131099752;

    public static final int notification_action_icon_size = 2131099868;

    public static final int notification_action_text_size = 2131099869;

    public static final int notification_big_circle_margin = 2131099870;

    public static final int notification_content_margin_start = 2131099871;

    public static final int notification_large_icon_height = 2131099872;

    public static final int notification_large_icon_width = 2131099873;

    public static final int notification_main_column_padding_top = 2131099874;

    public static final int notification_media_narrow_margin = 2131099875;

    public static final int notification_right_icon_size = 2131099876;

    public static final int notification_right_side_padding_top = 2131099877;

    public static final int notification_small_icon_background_padding = 2131099878;

    public static final int notification_small_icon_size_as_large = 2131099879;

    public static final int notification_subtext_size = 2131099880;

    public static final int notification_top_pad = 2131099881;

    public static final int notification_top_pad_large_text = 2131099882;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int notification_action_background = 2131165541;

    public static final int notification_bg = 2131165542;

    public static final int notification_bg_low = 2131165543;

    public static final int notification_bg_low_normal = 2131165544;

    public static final int notification_bg_low_pressed = 2131165545;

    public static final int notification_bg_normal = 2131165546;

    public static final int notification_bg_normal_pressed = 2131165547;

    public static final int notification_icon_background = 2131165548;

    public static final int notification_template_icon_bg = 2131165551;

    public static final int notification_template_icon_low_bg = 2131165552;

    public static final int notification_tile_bg = 2131165553;

    public static final int notify_panel_notification_icon_bg = 2131165554;

    private drawable() {
    }
  }

  public static final class id {
    public static final int action_container = 2131296276;

    public static final int action_divider = 2131296278;

    public static final int action_image = 2131296279;

    public static final int action_text = 2131296285;

    public static final int actions = 2131296286;

    public static final int async = 2131296313;

    public static final int blocking = 2131296331;

    public static final int chronometer = 2131296377;

    public static final int forever = 2131296534;

    public static final int icon = 2131296561;

    public static final int icon_group = 2131296562;

    public static final int info = 2131296570;

    public static final int italic = 2131296576;

    public static final int line1 = 2131296593;

    public static final int line3 = 2131296594;

    public static final int normal = 2131296656;

    public static final int notification_background = 2131296659;

    public static final int notification_main_column = 2131296660;

    public static final int notification_main_column_container = 2131296661;

    public static final int right_icon = 2131296759;

    public static final int right_side = 2131296761;

    public static final int tag_transition_group = 2131296890;

    public static final int tag_unhandled_key_event_manager = 2131296891;

    public static final int tag_unhandled_key_listeners = 2131296892;

    public static final int text = 2131296900;

    public static final int text2 = 2131296901;

    public static final int time = 2131296911;

    public static final int title = 2131296912;

    private id() {
    }
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131361807;

    private integer() {
    }
  }

  public static final class layout {
    public static final int notification_action = 2131493037;

    public static final int notification_action_tombstone = 2131493038;

    public static final int notification_template_custom_big = 2131493045;

    public static final int notification_template_icon_group = 2131493046;

    public static final int notification_template_part_chronometer = 2131493050;

    public static final int notification_template_part_time = 2131493051;

    private layout() {
    }
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131755521;

    private string() {
    }
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131820878;

    public static final int TextAppearance_Compat_Notification_Info = 2131820879;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131820881;

    public static final int TextAppearance_Compat_Notification_Time = 2131820884;

    public static final int TextAppearance_Compat_Notification_Title = 2131820886;

    public static final int Widget_Compat_NotificationActionContainer = 2131821091;

    public static final int Widget_Compat_NotificationActionText = 2131821092;

    private style() {
    }
  }

  public static final class styleable {
    public static final int[] ColorStateListItem = new int[] {
      0x010101a5, // android:color
      0x0101031f, // android:alpha
      0x7f030029, // alpha
    };

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    public static final int ColorStateListItem_alpha = 2;

    public static final int[] FontFamily = new int[] {
      0x7f030116, // fontProviderAuthority
      0x7f030117, // fontProviderCerts
      0x7f030118, // fontProviderFetchStrategy
      0x7f030119, // fontProviderFetchTimeout
      0x7f03011a, // fontProviderPackage
      0x7f03011b, // fontProviderQuery
    };

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont = new int[] {
      0x01010532, // android:font
      0x01010533, // android:fontWeight
      0x0101053f, // android:fontStyle
      0x0101056f, // android:ttcIndex
      0x01010570, // android:fontVariationSettings
      0x7f030114, // font
      0x7f03011c, // fontStyle
      0x7f03011d, // fontVariationSettings
      0x7f03011e, // fontWeight
      0x7f030262, // ttcIndex
    };

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int[] GradientColor = new int[] {
      0x0101019d, // android:startColor
      0x0101019e, // android:endColor
      0x010101a1, // android:type
      0x010101a2, // android:centerX
      0x010101a3, // android:centerY
      0x010101a4, // android:gradientRadius
      0x01010201, // android:tileMode
      0x0101020b, // android:centerColor
      0x01010510, // android:startX
      0x01010511, // android:startY
      0x01010512, // android:endX
      0x01010513, // android:endY
    };

    public static final int[] GradientColorItem = new int[] {
      0x010101a5, // android:color
      0x01010514, // android:offset
    };

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;

    private styleable() {
    }
  }
}
