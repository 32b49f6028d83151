/*
 * Lists the streams of a MoveEntity passed under the "channel" argument in a dialog, and pushes
 * them as video through the shared HpplayLinkControl. The first stream is pushed as soon as the
 * view is built, and any other when its row is tapped. onCreateView binds the views, then
 * loadChannel reads the argument and creates the presenter, then setupViews fills the header and
 * list. The row listener reuses the streams, player and linkControl set up by loadChannel and
 * moves the adapter's highlight to the row last cast.
 */
package com.home.projection.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.home.projection.R;
import com.home.projection.adapter.FrequentStreamAdapter;
import com.home.projection.entity.MoveEntity;
import com.home.projection.entity.StreamEntity;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.presenter.ProjectionPresenter;
import com.home.projection.view.overlay.VisibilityListener;
import com.hpplay.link.HpplayLinkControl;

import java.util.List;

public class FrequentStreamDialogFragment extends BaseDialogFragment implements VisibilityListener {

    @BindView(R.id.lv_frequent_stream)
    ListView mStreamListView;

    @BindView(R.id.tv_channel_name)
    TextView mChannelNameTextView;

    private List<StreamEntity> streams;
    private MoveEntity channel;
    private FrequentStreamAdapter streamAdapter;
    private ProjectionPresenter player;
    private HpplayLinkControl linkControl;

    /**
     * Returns early, leaving player and linkControl null, when the argument is missing or has no
     * streams; only a non-empty list reaches the automatic cast of its first entry.
     */
    private void loadChannel() {

        channel = (MoveEntity) getArguments().getSerializable("channel");

        if (channel == null) {
            return;
        }

        streams = channel.getStreams();

        if (streams == null || streams.size() == 0) {
            return;
        }

        player = new ProjectionPresenter(this);

        linkControl = CastDeviceManager.getInstance().getLinkControl();

        // Start casting the first stream right away
        player.castMedia(linkControl, streams.get(0).getUrl(), HpplayLinkControl.PUSH_VIDEO);

    }

    /**
     * Needs channel and streams from loadChannel; row 0 starts highlighted to match the stream
     * cast there.
     */
    private void setupViews() {
        mChannelNameTextView.setText(channel.getChannelName());
        streamAdapter = new FrequentStreamAdapter(streams, context);
        mStreamListView.setAdapter(streamAdapter);
        streamAdapter.setSelectedPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_stream, container, false);

        // Binding must come before setupViews, which writes to the bound list and title views.
        ButterKnife.bind(this, view);

        loadChannel();

        setupViews();

        mStreamListView.setOnItemClickListener(itemClickListener);

        return view;
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            player.castMedia(linkControl, streams.get(position).getUrl(), HpplayLinkControl.PUSH_VIDEO);

            streamAdapter.setSelectedPosition(position);
            streamAdapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }
}
