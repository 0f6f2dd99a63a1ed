// Stand-in for the QR scan sample's message ids (R.id) that the decode thread and the capture screen exchange.
package com.example.qr_codescan;

public final class R {
    public static final class id {
        public static final int decode = 1;
        public static final int decode_succeeded = 2;
        public static final int decode_failed = 3;
        public static final int quit = 4;
    }
}
