// Stand-in for ConvenientBanner's page holder factory (CBViewHolderCreator), createHolder() makes a holder.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
