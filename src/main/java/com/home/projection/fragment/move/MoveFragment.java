/*
 * Shows the movie catalogue's category titles in a RecyclerView and turns taps into a detail page,
 * a channel page or a stream dialog. initViews fetches the MoveManager and CastDeviceManager
 * singletons; initData then calls refreshData, which either shows the no-network layout as a retry
 * button or builds a ChannelAdapter over MoveManager's category titles and attaches
 * channelClickListener. The click listener looks up MoveManager's category map on every tap, so it
 * uses the map as it is at tap time, not as it was when the list was built.
 */
package com.home.projection.fragment.move;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.adapter.ChannelAdapter;
import com.home.projection.base.BaseMainFragment;
import com.home.projection.callback.ViewCallback;
import com.home.projection.entity.MoveEntity;
import com.home.projection.fragment.MainFragment;
import com.home.projection.fragment.dialog.FrequentStreamDialogFragment;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.manager.MoveManager;
import com.home.projection.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MoveFragment extends BaseMainFragment {

    @BindView(R.id.layout_move)
    LinearLayout mPopWindowView;
    @BindView(R.id.rv_channel)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_no_net)
    LinearLayout mNoNetLayout;

    /**
     * Catalogue source, read when the list is built and again on each tap; must be set before
     * refreshData runs or setupChannelList dereferences null.
     */
    private MoveManager moveRepository;
    private CastDeviceManager castManager;
    /**
     * Replaced by MoveManager's title list on each successful refresh; the adapter is built over
     * that same list object.
     */
    private List<String> channelNames = new ArrayList<>();
    private ChannelAdapter channelAdapter;

    public static MoveFragment newInstance() {
        return new MoveFragment();
    }

    /**
     * 检查网络状态，设置频道列表
     */
    private void refreshData() {
        // Offline, the current list is left as it is and the no-network layout becomes a retry
        // button that runs this whole method again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            mNoNetLayout.setVisibility(View.VISIBLE);
            mNoNetLayout.setOnClickListener(retryClickListener);
            return;
        }
        mNoNetLayout.setVisibility(View.GONE);
        // setupChannelList must run before bindChannelClick, because the click listener is set on
        // the adapter created there (none while the catalogue has no titles).
        setupChannelList();
        bindChannelClick();
    }

    /**
     * 创建频道列表
     */
    private void setupChannelList() {
        // A null title list ends setup here without creating an adapter or changing the
        // RecyclerView.
        channelNames = moveRepository.getCategoryTitles();
        if (channelNames == null) return;

        channelAdapter = new ChannelAdapter(channelNames, context);
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(channelAdapter);
    }

    /**
     * 各大频道的点击事件
     */
    private void bindChannelClick() {
        // Covers the case where setupChannelList returned before it created any adapter.
        if (channelAdapter == null) return;
        channelAdapter.setClickListener(channelClickListener);
    }

    @Override
    protected void initViews() {
        moveRepository = MoveManager.getInstance();
        castManager = CastDeviceManager.getInstance();
    }

    @Override
    protected void initData() {
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_move;
    }

    /**
     * 点击电影打开详情页，点击频道标题打开频道页
     */
    private ViewCallback channelClickListener = new ViewCallback() {
        @Override
        public void onViewAction(View view, int i, String name) {
            // i indexes the list stored under the tapped row's name, so tapping the third cell of
            // a row passes i = 2 and opens list.get(2); an index past the end of that list throws.
            List<MoveEntity> list = moveRepository.getMovesByCategory().get(name);
            if (list == null) return;
            MoveEntity move = list.get(i);
            if (move == null) return;
            // A frequent-channel cell opens the stream dialog with the tapped channel.
            if ("常用频道".equals(name)) {
                // The entity is passed to the dialog as a Serializable under key channel, and
                // showing it on the child fragment manager ties the dialog to this fragment.
                Bundle args = new Bundle();
                args.putSerializable("channel", move);
                FrequentStreamDialogFragment dialog = new FrequentStreamDialogFragment();
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "frequent_stream");
                return;
            }
            // This fragment must be hosted inside a MainFragment: any other parent makes the cast
            // throw ClassCastException, and no parent at all gives a null dereference.
            MainFragment mainFragment = (MainFragment) getParentFragment();
            mainFragment.showFragment(MoveDetailFragment.newInstance(move));
        }

        @Override
        public void onViewSelected(View view, String name) {
            // Tapping a category title opens that whole category as a ChannelFragment, with the
            // same requirement that the parent be a MainFragment.
            MainFragment mainFragment = (MainFragment) getParentFragment();
            mainFragment.showFragment(ChannelFragment.newInstance(name));
        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Retry repeats the network check, so tapping it while still offline just leaves the
            // no-network layout in place.
            refreshData();
        }
    };
}
