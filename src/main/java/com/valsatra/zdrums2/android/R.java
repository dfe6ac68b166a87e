package com.valsatra.zdrums2.android;

public final class R {
    public static final class anim {
        public static final int cycler=0x7f040000;
        public static final int shake=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ibackground=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icrash=0x7f020002;
        public static final int ihat=0x7f020003;
        public static final int ikick=0x7f020004;
        public static final int iplay=0x7f020005;
        public static final int iplay_off=0x7f020006;
        public static final int iplay_on=0x7f020007;
        public static final int irec=0x7f020008;
        public static final int irec_off=0x7f020009;
        public static final int irec_on=0x7f02000a;
        public static final int iride=0x7f02000b;
        public static final int isnare=0x7f02000c;
        public static final int isplash=0x7f02000d;
        public static final int istop=0x7f02000e;
        public static final int istop_off=0x7f02000f;
        public static final int istop_on=0x7f020010;
        public static final int itom1=0x7f020011;
        public static final int itom2=0x7f020012;
        public static final int itom3=0x7f020013;
        public static final int itom4=0x7f020014;
        public static final int no_splash=0x7f020015;
        public static final int options=0x7f020016;
        public static final int pro_splash=0x7f020017;
    }
    public static final class id {
        public static final int adView=0x7f06000e;
        public static final int drumLayout=0x7f060000;
        public static final int icrash=0x7f06000b;
        public static final int ihat=0x7f060009;
        public static final int ihatClosed=0x7f06000a;
        public static final int ikick=0x7f060001;
        public static final int iride=0x7f060006;
        public static final int irim_shot=0x7f06000d;
        public static final int isnare=0x7f060008;
        public static final int isnare_roll=0x7f06000c;
        public static final int isplash=0x7f060007;
        public static final int itom1=0x7f060002;
        public static final int itom2=0x7f060003;
        public static final int itom3=0x7f060005;
        public static final int itom4=0x7f060004;
        public static final int options=0x7f06000f;
        public static final int play=0x7f060011;
        public static final int rec=0x7f060012;
        public static final int stop=0x7f060010;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int main_bak=0x7f030001;
        public static final int main_pro=0x7f030002;
        public static final int splash=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
