/*
 * Lists move categories in a RecyclerView, one row per category name. The row named 常用频道 uses a
 * frequent-channel layout, and every other name uses a channel layout with an extra enter link.
 * Each row holds a grid whose own adapter is filled at bind time from MoveManager's per-category
 * map. A tap on a grid item calls onViewAction with the item index and the row title, and a tap on
 * the enter link calls onViewSelected with the title.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.home.projection.R;
import com.home.projection.callback.ViewCallback;
import com.home.projection.entity.MoveEntity;
import com.home.projection.manager.MoveManager;
import com.home.projection.view.ZView.MoveGridView;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> categoryNames;
    /**
     * Scratch field, overwritten on every bind with the list for the row being bound.
     */
    private List<MoveEntity> categoryItems;
    private LayoutInflater inflater;
    private ViewCallback clickListener;
    private Context context;
    private MoveManager moveManager;

    public ChannelAdapter(List<String> categoryNames, Context context){
        this.categoryNames = categoryNames;
        this.context = context;
        moveManager = MoveManager.getInstance();
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(ViewCallback clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null name list shows as an empty list rather than failing.
        if(this.categoryNames == null) return 0;
        return this.categoryNames.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects FrequentViewHolder and type 1 ChannelViewHolder in onCreateViewHolder.
        // Only an exact match of the name gets the frequent layout.
        if("常用频道".equals(this.categoryNames.get(position))){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FrequentViewHolder){
            final FrequentViewHolder frequentHolder = (FrequentViewHolder) holder;
            frequentHolder.titleView.setText(this.categoryNames.get(position));
            // When the map has no list for this name, setEntities is skipped and the grid adapter
            // keeps its current entities.
            this.categoryItems = moveManager.getMovesByCategory().get(this.categoryNames.get(position));
            if(this.categoryItems != null){
                frequentHolder.gridAdapter.setEntities(this.categoryItems);
                frequentHolder.gridAdapter.notifyDataSetChanged();
            }

            // The listener is replaced on every bind and reads the title from the view at click
            // time, so it reports the category the row shows then.
            frequentHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String channelName = frequentHolder.titleView.getText().toString();
                    if(channelName == null) return;
                    // setClickListener must have been called before any tap reaches here.
                    clickListener.onViewAction(view,i,channelName);
                }
            });
        }else if(holder instanceof ChannelViewHolder){
            final ChannelViewHolder channelHolder = (ChannelViewHolder)holder;
            channelHolder.titleView.setText(this.categoryNames.get(position));
            channelHolder.enterView.setVisibility(View.VISIBLE);
            channelHolder.enterView.setText("进入" + this.categoryNames.get(position) + "频道");

            this.categoryItems = moveManager.getMovesByCategory().get(this.categoryNames.get(position));
            if(this.categoryItems != null){
                channelHolder.gridAdapter.setEntities(this.categoryItems);
                channelHolder.gridAdapter.notifyDataSetChanged();
            }

            channelHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String channelName = channelHolder.titleView.getText().toString();
                    if(channelName == null) return;
                    clickListener.onViewAction(view,i,channelName);
                }
            });

            channelHolder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String channelName = channelHolder.titleView.getText().toString();
                    if(channelName == null) return;
                    // The enter link reports through onViewSelected, while grid items use
                    // onViewAction.
                    clickListener.onViewSelected(view,channelName);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 comes only from the 常用频道 row; every other value falls to the channel layout.
        if(viewType == 0){
            View view = inflater.inflate(R.layout.item_move_frequent_list_view,parent,false);
            return new FrequentViewHolder(view);
        }else{
            View view = inflater.inflate(R.layout.item_move_channel_list_view,parent,false);
            return new ChannelViewHolder(view);
        }
    }


    /**
     * An inner class so its constructor can pass the adapter's context to its grid adapter. Each
     * holder creates one grid adapter and reuses it across binds.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        MoveGridView gridView;
        TextView enterView;

        ChannelMainGridViewAdapter gridAdapter;

        private ChannelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_channel);
            gridView = itemView.findViewById(R.id.gv_channel);
            enterView = itemView.findViewById(R.id.tv_enter_channel);
            gridAdapter = new ChannelMainGridViewAdapter(context);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Same as ChannelViewHolder but with no enter link.
     */
    public class FrequentViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        MoveGridView gridView;

        ChannelMainGridViewAdapter gridAdapter;

        private FrequentViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_frequent);
            gridView = itemView.findViewById(R.id.gv_frequent);
            gridAdapter = new ChannelMainGridViewAdapter(context);
            gridView.setAdapter(gridAdapter);
        }
    }
}
