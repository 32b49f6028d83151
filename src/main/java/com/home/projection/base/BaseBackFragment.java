package com.home.projection.base;

/**
 * Base of the fragments opened on top of the tabs and closed with pop().
 */
public abstract class BaseBackFragment extends BaseFragment {
}
