/*
 * Shows a static declaration screen whose only behavior is a back button that pops this fragment.
 * The back ImageView gets its click listener from initData, and initViews does nothing here.
 */
package com.home.projection.fragment.user;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;

public class DeclareFragment extends BaseFragment {

    @BindView(R.id.iv_item_back)
    ImageView mBackImageView;

    public static DeclareFragment newInstance() {
        return new DeclareFragment();
    }

    /**
     * Built with the fragment and reused on every attach; pop() leaves this screen and returns to
     * the previous one.
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    private void initListeners() {
        mBackImageView.setOnClickListener(mBackClickListener);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // Listeners are attached in initData, so mBackImageView must already be bound before
        // this runs.
        initListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_declare;
    }
}
