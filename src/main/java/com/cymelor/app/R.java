package com.cymelor.app;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f060021;
        public static int purple_200 = 0x7f060055;
        public static int purple_500 = 0x7f060056;
        public static int purple_700 = 0x7f060057;
        public static int radio_la_onda_background = 0x7f060058;
        public static int teal_200 = 0x7f060065;
        public static int teal_700 = 0x7f060066;
        public static int white = 0x7f06006b;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f0800af;
        public static int ic_launcher_foreground = 0x7f0800b0;
        public static int logo_la_onda = 0x7f0800b2;

        private drawable() {}
    }

    public static final class id {
        public static int logo_radio = 0x7f0a00aa;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0d001c;

        private layout() {}
    }

    public static final class mipmap {
        public static int radio_la_onda = 0x7f0e0000;
        public static int radio_la_onda_foreground = 0x7f0e0001;
        public static int radio_la_onda_round = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class raw {
        public static int sound_waves = 0x7f100000;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f11001c;

        private string() {}
    }

    public static final class style {
        public static int Theme_App_Starting = 0x7f120122;
        public static int Theme_CymeLor = 0x7f120139;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;

        private xml() {}
    }
}
