// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): the type of a fragment
// that the navigation below can load, start, show and hide.
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    /** The back key reached this fragment; true consumes it. */
    boolean onBackPressedSupport();
}
