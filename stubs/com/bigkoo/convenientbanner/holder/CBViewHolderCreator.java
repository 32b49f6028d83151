// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): a ViewPager whose pages
// are made by holders from a creator, with timed turning.
// CBViewHolderCreator is the holder creator: createHolder() gives a new page holder (a Holder).
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
