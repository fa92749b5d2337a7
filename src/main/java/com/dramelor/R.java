package com.dramelor;

public final class R {
    public static final class array {
        public static final int available_bitrates=0x7f0d0000;
        public static final int available_channel_configurations=0x7f0d0001;
        public static final int available_qualities=0x7f0d0002;
        public static final int available_sample_rates=0x7f0d0003;
    }
    public static final class drawable {
        public static final int icon=0x7f02024d;
    }
    public static final class id {
        public static final int available_bitrates_layout=0x7f0e01f9;
        public static final int available_qualities_layout=0x7f0e01f7;
        public static final int bitrate_spinner=0x7f0e01fa;
        public static final int channel_config_spinner=0x7f0e01f3;
        public static final int encoding_type_radio_group=0x7f0e01f4;
        public static final int log_area=0x7f0e01ff;
        public static final int quality_spinner=0x7f0e01f8;
        public static final int sample_rate_spinner=0x7f0e01f2;
        public static final int start_playing_button=0x7f0e01fd;
        public static final int start_recording_button=0x7f0e01fb;
        public static final int stop_playing_button=0x7f0e01fe;
        public static final int stop_recording_button=0x7f0e01fc;
        public static final int textView=0x7f0e01f1;
        public static final int textView1=0x7f0e00eb;
        public static final int textView2=0x7f0e00f8;
        public static final int textView3=0x7f0e00ea;
        public static final int textView4=0x7f0e0142;
        public static final int with_bitrate=0x7f0e01f6;
        public static final int with_quality=0x7f0e01f5;
    }
    public static final class layout {
        public static final int main=0x7f030060;
    }
    public static final class string {
        public static final int app_name=0x7f070096;
    }
}
