package com.android.billingclient;

public final class R {
    private R() {}

    public static final class raw {
        public static int com_android_billingclient_heterodyne_info = 0x7f11000a;
        public static int com_android_billingclient_registration_info = 0x7f11000b;

        private raw() {}
    }

    public static final class xml {
        public static int com_android_billingclient_phenotype = 0x7f150005;

        private xml() {}
    }
}
