package com.home.projection.base;

import android.os.Bundle;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the app's activities. onCreate runs setupLayout, then initView, then initData.
 */
public abstract class BaseActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        initView();
        initData();
    }

    public void setupLayout() {
    }

    public void initView() {
    }

    public void initData() {
    }
}
