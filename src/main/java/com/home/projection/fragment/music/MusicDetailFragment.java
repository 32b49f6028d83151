/*
 * Music detail screen that supplies only its layout resource to the base back-navigation fragment,
 * leaving its view and data setup hooks empty.
 */
package com.home.projection.fragment.music;

import com.home.projection.R;
import com.home.projection.base.BaseBackFragment;

/**
 * 音乐详情Fragment
 */

public class MusicDetailFragment extends BaseBackFragment {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_detail;
    }

}
