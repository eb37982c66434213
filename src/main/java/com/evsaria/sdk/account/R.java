package com.evsaria.sdk.account;

public final class R {


    public static final class drawable {
        public static final int close_popup_textpage = 0x7F0200A6;
    }


    public static final class string {
        public static final int app_name = 0x7F08004C;


        public static final int error_no_network = 0x7F0800A6;
        public static final int error_ssl = 0x7F0800AB;
        public static final int error_unknown = 0x7F0800AC;


        public static final int ss_account_pname_douyin = 0x7F080201;
        public static final int ss_account_pname_email = 0x7F080202;
        public static final int ss_account_pname_fb = 0x7F080203;
        public static final int ss_account_pname_flyme = 0x7F080204;
        public static final int ss_account_pname_google = 0x7F080205;
        public static final int ss_account_pname_huawei = 0x7F080206;
        public static final int ss_account_pname_huoshan = 0x7F080207;
        public static final int ss_account_pname_instagram = 0x7F080208;
        public static final int ss_account_pname_kaixin = 0x7F080209;
        public static final int ss_account_pname_mobile = 0x7F08020A;
        public static final int ss_account_pname_qzone = 0x7F08020B;
        public static final int ss_account_pname_renren = 0x7F08020C;
        public static final int ss_account_pname_telecom = 0x7F08020D;
        public static final int ss_account_pname_tencent = 0x7F08020E;
        public static final int ss_account_pname_twitter = 0x7F08020F;
        public static final int ss_account_pname_weibo = 0x7F080210;
        public static final int ss_account_pname_weixin = 0x7F080211;
        public static final int ss_account_pname_xiaomi = 0x7F080212;


        public static final int toast_weixin_not_install = 0x7F08024D;
    }
}
