package com.velvifen.android.common;

public final class R {
    public static final class color {
        public static final int green_light = 0x7f080019;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0d0003;
        public static final int activity_vertical_margin = 0x7f0d0004;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02008d;
        public static final int tab_ask = 0x7f02024a;
        public static final int tab_ask_click = 0x7f02024b;
        public static final int tab_bang = 0x7f02024c;
        public static final int tab_bang_click = 0x7f02024d;
        public static final int tab_bg = 0x7f02024e;
        public static final int tab_find = 0x7f02024f;
        public static final int tab_findclick = 0x7f020250;
        public static final int tab_home = 0x7f020251;
        public static final int tab_home_click = 0x7f020252;
        public static final int tab_person = 0x7f020253;
        public static final int tab_person_click = 0x7f020254;
    }
    public static final class id {
        public static final int action_settings = 0x7f0e0302;
        public static final int rb_Community = 0x7f0e02f5;
        public static final int rb_Mine = 0x7f0e02f6;
        public static final int rb_Notes = 0x7f0e02f4;
        public static final int rb_Record = 0x7f0e02f3;
        public static final int rb_home = 0x7f0e02f2;
        public static final int rg_main = 0x7f0e02f1;
    }
    public static final class layout {
        public static final int activity_main = 0x7f03002a;
        public static final int activity_mainimg = 0x7f03002b;
        public static final int frist = 0x7f03005e;
        public static final int my = 0x7f030085;
        public static final int recommunity = 0x7f0300cc;
        public static final int rediary = 0x7f0300cd;
        public static final int tab_bottom = 0x7f0300d6;
        public static final int tab_bottom_main = 0x7f0300d7;
    }
    public static final class menu {
        public static final int main = 0x7f0f0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f0900e4;
        public static final int app_name = 0x7f0900e2;
        public static final int derecord = 0x7f0900e7;
        public static final int frist = 0x7f0900e5;
        public static final int hello_world = 0x7f0900e3;
        public static final int my = 0x7f0900e9;
        public static final int recommunity = 0x7f0900e8;
        public static final int rediary = 0x7f0900e6;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0010;
        public static final int AppTheme = 0x7f0a0000;
        public static final int Dialog_Fullscreen = 0x7f0a0011;
    }
}
