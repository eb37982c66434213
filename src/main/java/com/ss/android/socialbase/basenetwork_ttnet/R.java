package com.ss.android.socialbase.basenetwork_ttnet;

public final class R {
    public static final class string {

		/**
		 * 应用名
		 */
		public static final int app_name = 2131230796;
		
        public static final int hours_ago =0x7f0800e0;

        public static final int just_now=0x7f080109;

        public static final int key_external_derectory_device_parameter =0x7f08010a;

        public static final int minutes_ago=0x7f080161;

    }

}
