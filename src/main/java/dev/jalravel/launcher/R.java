package dev.jalravel.launcher;

public final class R {

    private R() {}

    public static final class color {
        public static int canvas = 0x7f020004;
        public static int launcher_background = 0x7f020005;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040006;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;

        private mipmap() {}
    }

    public static final class string {
        public static int action_all_apps = 0x7f090000;
        public static int action_android_settings = 0x7f090001;
        public static int action_back = 0x7f090002;
        public static int action_diagnostics = 0x7f090003;
        public static int action_open = 0x7f090004;
        public static int action_stage_mode = 0x7f090005;
        public static int app_name = 0x7f090009;
        public static int apps_fixed = 0x7f09000a;
        public static int apps_hint = 0x7f09000b;
        public static int apps_pin = 0x7f09000c;
        public static int apps_search = 0x7f09000d;
        public static int apps_title = 0x7f09000e;
        public static int apps_unpin = 0x7f09000f;
        public static int check_audio_ok = 0x7f090017;
        public static int check_audio_problem = 0x7f090018;
        public static int check_audio_warning = 0x7f090019;
        public static int check_battery_ok = 0x7f09001a;
        public static int check_battery_problem = 0x7f09001b;
        public static int check_battery_warning = 0x7f09001c;
        public static int check_dnd_ok = 0x7f09001d;
        public static int check_dnd_warning = 0x7f09001e;
        public static int check_network_ok = 0x7f09001f;
        public static int check_network_warning = 0x7f090020;
        public static int check_selahcue_ok = 0x7f090021;
        public static int check_selahcue_problem = 0x7f090022;
        public static int check_volume_ok = 0x7f090023;
        public static int check_volume_problem = 0x7f090024;
        public static int check_volume_warning = 0x7f090025;
        public static int diag_copied = 0x7f09002a;
        public static int diag_copy = 0x7f09002b;
        public static int diag_intro = 0x7f09002c;
        public static int diag_loading = 0x7f09002d;
        public static int diag_not_visible = 0x7f09002e;
        public static int diag_refresh = 0x7f09002f;
        public static int diag_section_audio = 0x7f090030;
        public static int diag_section_camera = 0x7f090031;
        public static int diag_section_device = 0x7f090032;
        public static int diag_section_props = 0x7f090033;
        public static int diag_share = 0x7f090034;
        public static int diag_title = 0x7f090035;
        public static int gsi_ab = 0x7f090037;
        public static int gsi_arm64 = 0x7f090038;
        public static int gsi_avb = 0x7f090039;
        public static int gsi_bootloader_locked = 0x7f09003a;
        public static int gsi_candidate = 0x7f09003b;
        public static int gsi_dynamic = 0x7f09003c;
        public static int gsi_not_treble = 0x7f09003d;
        public static int gsi_title = 0x7f09003e;
        public static int gsi_treble = 0x7f09003f;
        public static int gsi_unknown = 0x7f090040;
        public static int gsi_vndk = 0x7f090041;
        public static int home_dock_empty = 0x7f090042;
        public static int home_dock_title = 0x7f090043;
        public static int home_selahcue_missing = 0x7f090044;
        public static int link_ethernet = 0x7f090047;
        public static int link_no_internet = 0x7f090048;
        public static int link_none = 0x7f090049;
        public static int link_other = 0x7f09004a;
        public static int link_wifi = 0x7f09004b;
        public static int ready_ok = 0x7f090092;
        public static int ready_problem = 0x7f090093;
        public static int ready_warning = 0x7f090094;
        public static int route_bluetooth = 0x7f090095;
        public static int route_line = 0x7f090096;
        public static int route_other = 0x7f090097;
        public static int route_speaker = 0x7f090098;
        public static int route_usb = 0x7f090099;
        public static int route_wired = 0x7f09009a;
        public static int stage_battery = 0x7f09009d;
        public static int stage_display = 0x7f09009e;
        public static int stage_dnd_grant = 0x7f09009f;
        public static int stage_dnd_granted = 0x7f0900a0;
        public static int stage_dnd_missing = 0x7f0900a1;
        public static int stage_does = 0x7f0900a2;
        public static int stage_does_title = 0x7f0900a3;
        public static int stage_doesnt = 0x7f0900a4;
        public static int stage_doesnt_title = 0x7f0900a5;
        public static int stage_home = 0x7f0900a6;
        public static int stage_recommended_intro = 0x7f0900a7;
        public static int stage_recommended_title = 0x7f0900a8;
        public static int stage_state_off = 0x7f0900a9;
        public static int stage_state_on = 0x7f0900aa;
        public static int stage_title = 0x7f0900ab;
        public static int stage_wifi = 0x7f0900ac;
        public static int status_battery = 0x7f0900b1;
        public static int status_battery_charging = 0x7f0900b2;
        public static int status_dnd_off = 0x7f0900b3;
        public static int status_dnd_on = 0x7f0900b4;
        public static int status_idle = 0x7f0900b5;
        public static int status_playing = 0x7f0900b6;
        public static int status_volume = 0x7f0900b7;
        public static int value_no = 0x7f0900bd;
        public static int value_unknown = 0x7f0900be;
        public static int value_yes = 0x7f0900bf;

        private string() {}
    }

    public static final class style {
        public static int Theme_JalraVel = 0x7f0a0009;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f0c0000;

        private xml() {}
    }
}
