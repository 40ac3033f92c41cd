package com.dorvidex.idear;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int button_bg=0x7f020001;
        public static final int button_bg_on=0x7f020002;
        public static final int button_blue=0x7f020003;
        public static final int button_blue_pressed=0x7f020004;
        public static final int button_charge=0x7f020005;
        public static final int button_compose=0x7f020006;
        public static final int button_contact_add=0x7f020007;
        public static final int button_contact_info=0x7f020008;
        public static final int button_contacts=0x7f020009;
        public static final int button_red=0x7f02000a;
        public static final int button_red_pressed=0x7f02000b;
        public static final int button_search=0x7f02000c;
        public static final int detailpageguideinfo=0x7f02000d;
        public static final int ic_charge_present=0x7f02000e;
        public static final int ic_contact=0x7f02000f;
        public static final int ic_contact1=0x7f020010;
        public static final int ic_contact2=0x7f020011;
        public static final int ic_contact_msg=0x7f020012;
        public static final int ic_icon=0x7f020013;
        public static final int ic_icon_au=0x7f020014;
        public static final int ic_icon_co=0x7f020015;
        public static final int ic_msg=0x7f020016;
        public static final int icon=0x7f020017;
        public static final int in_bubble=0x7f020018;
        public static final int in_bubble_selected=0x7f020019;
        public static final int item_bg=0x7f02001a;
        public static final int item_bg_nofocus=0x7f02001b;
        public static final int item_bg_pressed=0x7f02001c;
        public static final int menu_about=0x7f02001d;
        public static final int menu_contact_add=0x7f02001e;
        public static final int menu_contact_edit=0x7f02001f;
        public static final int menu_feedback=0x7f020020;
        public static final int menu_help=0x7f020021;
        public static final int menu_logout=0x7f020022;
        public static final int menu_preference=0x7f020023;
        public static final int menu_remove=0x7f020024;
        public static final int menu_update=0x7f020025;
        public static final int notification=0x7f020026;
        public static final int out_bubble=0x7f020027;
        public static final int out_bubble_selected=0x7f020028;
        public static final int receipt_dot=0x7f020029;
        public static final int receipt_error=0x7f02002a;
        public static final int receipt_sent=0x7f02002b;
        public static final int row_bg=0x7f02002c;
        public static final int title_generic=0x7f02002d;
        public static final int title_generic2=0x7f02002e;
        public static final int translucent_background=0x7f02002f;
    }
    public static final class id {
        public static final int btnBar=0x7f070001;
        public static final int chargeBtn=0x7f070010;
        public static final int chargeDescriptionView=0x7f070020;
        public static final int chargeLayout=0x7f07000f;
        public static final int chargeNameView=0x7f07001f;
        public static final int contactAddBtn=0x7f070007;
        public static final int contactAddLayout=0x7f070006;
        public static final int contactBar=0x7f070003;
        public static final int contactBtn=0x7f07000a;
        public static final int contactImgView=0x7f070008;
        public static final int contactLayout=0x7f070009;
        public static final int contactListBtn=0x7f070012;
        public static final int contactListLayout=0x7f070011;
        public static final int contactNameView=0x7f070005;
        public static final int dialogIdView=0x7f070028;
        public static final int dialogImgView=0x7f070021;
        public static final int dialogNameLayout=0x7f070022;
        public static final int dialogNameView=0x7f070023;
        public static final int dialogNumberView=0x7f070027;
        public static final int editBar=0x7f07000b;
        public static final int forgotAllHintView=0x7f07001a;
        public static final int forgotBtn=0x7f07001d;
        public static final int forgotHintView=0x7f070017;
        public static final int guideLayout=0x7f070015;
        public static final int helpContentView=0x7f07001b;
        public static final int hintView=0x7f07002d;
        public static final int imgView=0x7f07001e;
        public static final int listView=0x7f070002;
        public static final int loginBtn=0x7f070019;
        public static final int logoView=0x7f07000e;
        public static final int mailEdt=0x7f070018;
        public static final int mailHintView=0x7f07002e;
        public static final int msgContentEdt=0x7f07000d;
        public static final int msgContentView=0x7f070025;
        public static final int msgDateView=0x7f070024;
        public static final int msgSendTimeView=0x7f070029;
        public static final int msgStatusImageView=0x7f07002a;
        public static final int msgStatusView=0x7f070026;
        public static final int newContactBar=0x7f070031;
        public static final int newContactNumberEdt=0x7f070032;
        public static final int newDialogBtn=0x7f070014;
        public static final int newDialogLayout=0x7f070013;
        public static final int numberImgView=0x7f07002b;
        public static final int numberView=0x7f07002c;
        public static final int passEdt=0x7f070030;
        public static final int passHintView=0x7f07002f;
        public static final int policyContentView=0x7f070033;
        public static final int regBtn=0x7f07001c;
        public static final int regTitleView=0x7f070016;
        public static final int sendMsgBtn=0x7f07000c;
        public static final int sessionImgView=0x7f070004;
        public static final int webView=0x7f070000;
    }
    public static final class layout {
        public static final int charge=0x7f030000;
        public static final int chargelist=0x7f030001;
        public static final int contact=0x7f030002;
        public static final int contactlist=0x7f030003;
        public static final int dialog=0x7f030004;
        public static final int dialoglist=0x7f030005;
        public static final int forgot=0x7f030006;
        public static final int help=0x7f030007;
        public static final int home=0x7f030008;
        public static final int item_charge=0x7f030009;
        public static final int item_contact=0x7f03000a;
        public static final int item_dialog=0x7f03000b;
        public static final int item_msg=0x7f03000c;
        public static final int item_msg_bak=0x7f03000d;
        public static final int item_phonenum=0x7f03000e;
        public static final int login=0x7f03000f;
        public static final int mainpreferences=0x7f030010;
        public static final int newdialog=0x7f030011;
        public static final int policy=0x7f030012;
        public static final int register=0x7f030013;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int versionCode=0x7f050001;
        public static final int versionName=0x7f050002;
    }
    public static final class style {
        public static final int GrayLabel=0x7f060001;
        public static final int MessageBody=0x7f060002;
        public static final int Theme_Translucent=0x7f060003;
        public static final int WhiteLabel=0x7f060000;
    }
    public static final class xml {
        public static final int button_bg_selector=0x7f040000;
        public static final int button_blue_selector=0x7f040001;
        public static final int button_red_selector=0x7f040002;
        public static final int in_message_selector=0x7f040003;
        public static final int item_bg_nofocus_selector=0x7f040004;
        public static final int item_bg_selector=0x7f040005;
        public static final int out_message_selector=0x7f040006;
        public static final int shape_avatar_bg=0x7f040007;
        public static final int shape_unreadcnt=0x7f040008;
    }
}
