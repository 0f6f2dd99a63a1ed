// Stand-in for ConvenientBanner's resource ids: cb_item_tag is a view tag key outside every id aapt gives out (type byte 0xff).
package com.bigkoo.convenientbanner;

public final class R {
    public static final class id {
        public static final int cb_item_tag = 0x7fff0001;
    }
}
