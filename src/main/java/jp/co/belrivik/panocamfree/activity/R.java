package jp.co.belrivik.panocamfree.activity;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int list_autocamera_step_entries=0x7f07000a;
        public static final int list_autocamera_step_entryvalues=0x7f07000b;
        public static final int list_autocamera_timerstep_entries=0x7f070008;
        public static final int list_autocamera_timerstep_entryvalues=0x7f070009;
        public static final int list_cameramode_entries=0x7f070000;
        public static final int list_cameramode_entryvalues=0x7f070001;
        public static final int list_quality_entries=0x7f070002;
        public static final int list_quality_entryvalues=0x7f070003;
        public static final int list_resolution_entries=0x7f070004;
        public static final int list_resolution_entryvalues=0x7f070005;
        public static final int list_viewer_speed_entries=0x7f070006;
        public static final int list_viewer_speed_entryvalues=0x7f070007;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int trial=0x7f050000;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int drag=0x7f020001;
        public static final int focus=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int leftright=0x7f020004;
        public static final int leftright2=0x7f020005;
        public static final int start=0x7f020006;
        public static final int title=0x7f020007;
        public static final int titlefree=0x7f020008;
        public static final int trial=0x7f020009;
    }
    public static final class layout {
        public static final int my_list_item=0x7f030000;
    }
    public static final class string {
        public static final int PIC_PATH=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int buy_url=0x7f06001a;
        public static final int category_graphics=0x7f060004;
        public static final int category_magnetic=0x7f060003;
        public static final int category_timer=0x7f060002;
        public static final int category_viewer=0x7f060005;
        public static final int checkbox_loop_summary=0x7f060007;
        public static final int checkbox_loop_title=0x7f060006;
        public static final int context_confirm=0x7f06002f;
        public static final int context_confirm_delete=0x7f06002d;
        public static final int context_confirm_sendto=0x7f06002e;
        public static final int context_delete=0x7f060027;
        public static final int context_input_different_name=0x7f06002b;
        public static final int context_input_newname=0x7f06002a;
        public static final int context_rename=0x7f060026;
        public static final int context_rename_error=0x7f06002c;
        public static final int context_sendto=0x7f060028;
        public static final int context_title=0x7f060025;
        public static final int dialog_cancel=0x7f060029;
        public static final int list_autocamera_step_dialogtitle=0x7f060019;
        public static final int list_autocamera_step_summary=0x7f060018;
        public static final int list_autocamera_step_title=0x7f060017;
        public static final int list_autocamera_timerstep_dialogtitle=0x7f060016;
        public static final int list_autocamera_timerstep_summary=0x7f060015;
        public static final int list_autocamera_timerstep_title=0x7f060014;
        public static final int list_cameramode_dialogtitle=0x7f06000a;
        public static final int list_cameramode_summary=0x7f060009;
        public static final int list_cameramode_title=0x7f060008;
        public static final int list_quality_dialogtitle=0x7f06000d;
        public static final int list_quality_summary=0x7f06000c;
        public static final int list_quality_title=0x7f06000b;
        public static final int list_resolution_dialogtitle=0x7f060010;
        public static final int list_resolution_summary=0x7f06000f;
        public static final int list_resolution_title=0x7f06000e;
        public static final int list_viewer_speed_dialogtitle=0x7f060013;
        public static final int list_viewer_speed_summary=0x7f060012;
        public static final int list_viewer_speed_title=0x7f060011;
        public static final int menu_buy=0x7f060020;
        public static final int menu_camera_magnetic=0x7f060023;
        public static final int menu_camera_mode=0x7f060022;
        public static final int menu_camera_timer=0x7f060024;
        public static final int menu_config=0x7f06001f;
        public static final int menu_create=0x7f06001c;
        public static final int menu_exit=0x7f060021;
        public static final int menu_sample=0x7f06001e;
        public static final int menu_title=0x7f06001b;
        public static final int menu_view=0x7f06001d;
    }
    public static final class xml {
        public static final int pref=0x7f040000;
    }
}
