package com.norvino.ota;

public final class R {
  private R() {}

  public static final class anim {
    public static final int anim_loading = 0x7f010012;

    private anim() {}
  }

  public static final class color {
    public static final int black = 0x7f06001f;
    public static final int blue = 0x7f060020;
    public static final int btntextcolor = 0x7f060028;
    public static final int colorAccent = 0x7f06002f;
    public static final int colorPrimary = 0x7f060030;
    public static final int colorPrimaryDark = 0x7f060031;
    public static final int gray = 0x7f060049;
    public static final int white = 0x7f06009e;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f07004b;
    public static final int activity_vertical_margin = 0x7f07004c;
    public static final int size_100_dp = 0x7f0700d9;
    public static final int size_10_dp = 0x7f0700da;
    public static final int size_12_dp = 0x7f0700db;
    public static final int size_14_sp = 0x7f0700dc;
    public static final int size_15_dp = 0x7f0700dd;
    public static final int size_16_sp = 0x7f0700de;
    public static final int size_20_dp = 0x7f0700df;
    public static final int size_20_sp = 0x7f0700e0;
    public static final int size_25_dp = 0x7f0700e1;
    public static final int size_25_sp = 0x7f0700e2;
    public static final int size_30_dp = 0x7f0700e3;
    public static final int size_35_dp = 0x7f0700e4;
    public static final int size_35_sp = 0x7f0700e5;
    public static final int size_39_dp = 0x7f0700e6;
    public static final int size_40_dp = 0x7f0700e7;
    public static final int size_45_dp = 0x7f0700e8;
    public static final int size_50_dp = 0x7f0700e9;
    public static final int size_50_sp = 0x7f0700ea;
    public static final int size_5_dp = 0x7f0700eb;
    public static final int size_60_dp = 0x7f0700ec;
    public static final int size_65_dp = 0x7f0700ed;
    public static final int size_70_dp = 0x7f0700ee;
    public static final int size_80_dp = 0x7f0700ef;
    public static final int size_8_dp = 0x7f0700f0;

    private dimen() {}
  }

  public static final class id {
    public static final int iv_oad_upgrading = 0x7f0900e2;
    public static final int tv_progress = 0x7f09025f;
    public static final int uv_progress = 0x7f090288;

    private id() {}
  }

  public static final class layout {
    public static final int activity_promote = 0x7f0c0041;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0d0031;
    public static final int loading = 0x7f0d003a;
    public static final int oad_upgrade_bg = 0x7f0d0052;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f0f0045;
    public static final int data_loading = 0x7f0f0079;
    public static final int promote_error = 0x7f0f0172;
    public static final int promote_success = 0x7f0f0173;
    public static final int start_promote = 0x7f0f0256;
    public static final int upgrading = 0x7f0f0283;

    private string() {}
  }
}
