// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner): a ViewPager whose pages
// are made by holders from a creator, with timed turning.
// a.a_2 is the holder creator: a() gives a new page holder (an a.b_2).
package com.bigkoo.convenientbanner.a;

public interface a_2 {
    Object a();
}
