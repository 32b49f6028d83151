package com.home.projection.base;

/**
 * Base of the four tab fragments that MainFragment holds as its children.
 */
public abstract class BaseMainFragment extends BaseFragment {
}
