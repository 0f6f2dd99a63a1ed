// Stand-in for ConvenientBanner's page holder factory (CBViewHolderCreator), under the name the tree's banner classes use (b.a_2): a() makes a holder.
package com.bigkoo.convenientbanner.b;

public interface a_2<Holder> {
    Holder a();
}
