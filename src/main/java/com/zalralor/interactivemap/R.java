package com.zalralor.interactivemap;

public final class R {
    public static final class drawable {
        public static final int interactivemap_arrow=0x7f02014c;
        public static final int navigation_arrow = 0x7f02019b;
        public static final int arrow_small = 0x7f020095;
        public static final int simple_callout = 0x7f0201d4;
    }
    public static final class id {
        public static final int callout_image=0x7f0c007f;
        public static final int main_text=0x7f0c0080;
        public static final int container=0x7f0c00e0;
        public static final int button_drawer=0x7f0c0131;
        public static final int drawer_border=0x7f0c0130;
        public static final int arrow=0x7f0c0081;
        public static final int map_view=0x7f0c0132;
    }
    
    public static final class layout {
        public static final int callout = 0x7f030024;
        public static final int hud_button = 0x7f03005f;
        public static final int interactive_map = 0x7f030064;
    }
    
    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int location_gps_disabled = 0x7f070001;
        public static final int location_updating = 0x7f070002;
        public static final int location_found = 0x7f070003;
        public static final int location_not_found = 0x7f070004;
        public static final int location_outside_map = 0x7f070005;
        public static final int location_dialog_yes = 0x7f070006;
        public static final int location_dialog_no = 0x7f070007;
    }
}
