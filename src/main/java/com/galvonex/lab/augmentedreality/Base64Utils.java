package com.galvonex.lab.augmentedreality;

public class Base64Utils {

    static {
        // Class loading fails when android.util.Base64 is absent; calling init() triggers this
        // check.
        try {
            Class.forName("android.util.Base64");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String encodeBase64(byte[] bytes, int flags) {
        // NO_WRAP is always added, so the output never contains line breaks.
        return android.util.Base64.encodeToString(bytes, flags | android.util.Base64.NO_WRAP);
    }

    public static void init() {
        /*
         * the class runs the static constructor and checks Base64 API to be available
         */
    }
}
