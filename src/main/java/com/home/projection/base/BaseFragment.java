package com.home.projection.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments. The view is inflated from getLayoutId() and bound, then
 * onPreCreate, initViews and initData run; context is set from attach on and stays set through
 * onDestroy. Each time the fragment becomes visible, after that, setupStatusBar,
 * onFragmentVisible, applyStatusBar and onVisible run.
 */
public abstract class BaseFragment extends SupportFragment {

    protected Context context;
    private Unbinder unbinder;

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        onPreCreate(savedInstanceState);
        initViews();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** Runs once the views are bound, before initViews. */
    public void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setupStatusBar();
        onFragmentVisible();
        applyStatusBar();
        onVisible();
    }

    public void setupStatusBar() {
    }

    public void onFragmentVisible() {
    }

    public void applyStatusBar() {
    }

    public void onVisible() {
    }

    public Activity getMainActivity() {
        return getActivity();
    }
}
