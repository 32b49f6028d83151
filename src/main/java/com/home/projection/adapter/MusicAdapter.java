/*
 * Shows the device's songs in a RecyclerView and adds one native express ad as the sixth row once
 * there are more than five songs. The constructor starts an ad request; the loaded ad view is
 * rendered, kept in adView, and attached by the ad row when it is bound. Song rows map their
 * adapter position back to a list index by skipping the ad row, load album art by song id, and
 * report taps through onViewAction with that index.
 */
package com.home.projection.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.home.projection.R;
import com.home.projection.callback.ViewCallback;
import com.home.projection.entity.MusicInfoEntity;
import com.home.projection.util.media2.AlbumArtHelper;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MusicInfoEntity> musicList;
    private LayoutInflater inflater;
    private ViewCallback clickListener;
    private Context context;

    private NativeExpressAD adLoader;
    private NativeExpressADView adView;

    public MusicAdapter(Context context){
        this.context = context;
        String posId = "YOUR_GDT_NATIVE_POS_ID";
        loadAd(posId);

        inflater = LayoutInflater.from(context);
    }

    public NativeExpressADView getAdView(){
        return this.adView;
    }

    public void setClickListener(ViewCallback clickListener){
        this.clickListener = clickListener;
    }

    /**
     * The loader is created only on the first call and reused afterwards, so the listener built in
     * later calls is not used. Each call requests one ad.
     */
    public void loadAd(String posId){
        NativeExpressAD.NativeExpressADListener adPageListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // A new batch replaces the earlier ad, which is destroyed first so only one ad
                // view is kept.
                if (adView != null) {
                    adView.destroy();
                }
                // Only the first ad is kept and rendered, matching the single ad requested by
                // loadAD(1).
                if (ads.size() > 0) {
                    adView = ads.get(0);
                    adView.render();
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // the failed view is destroyed and let go, so the ad row stays empty
                adView.destroy();
                // Comparison by reference means a failure of an older view does not clear a newer
                // one.
                if (MusicAdapter.this.adView == adView) {
                    MusicAdapter.this.adView = null;
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {

            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {

            }
        };
        // Full width, with height set automatically from the ad content.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        if (adLoader == null) {
            adLoader = new NativeExpressAD(
                    context,
                    adSize,
                    "YOUR_GDT_APP_ID",
                    posId,
                    adPageListener);    //广告加载监听器
        }
        adLoader.loadAD(1);
    }

    public void setMusicList(List<MusicInfoEntity> musicList){
        // Only stores the list; notifyDataSetChanged must follow for the rows to change.
        this.musicList = musicList;
    }

    @Override
    public int getItemCount() {
        // With 8 songs the count is 9: rows 0 to 4 and 6 to 8 are songs and row 5 is the ad. With
        // exactly 5 songs there are 5 rows and no ad row.
        if(this.musicList == null) return 0;
        // one row more for the ad once the songs reach it
        return this.musicList.size() > 5 ? this.musicList.size() + 1 : this.musicList.size();
    }

    /**
     * Position 5 is typed as the ad even before an ad loads, and then it is bound as an empty
     * container.
     */
    @Override
    public int getItemViewType(int position) {
        // the sixth row holds the native ad
        if(position == 5){
            return 1;
        }else{
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof MusicAdapter.ADViewHolder){
            ADViewHolder adHolder = (ADViewHolder)holder;
            if(this.adView != null){
                // Emptying the container first drops any ad view added on an earlier bind.
                adHolder.adContainer.removeAllViews();
                adHolder.adContainer.addView(this.adView);
            }
        }else if(holder instanceof MusicViewHolder){
            MusicViewHolder musicHolder = (MusicViewHolder)holder;
            // songs after the ad row sit one row lower
            final int index = position > 5 ? position - 1 : position;
            // Position 7 reads song 6; positions 0 to 4 map to themselves.
            MusicInfoEntity entity = musicList.get(index);

            // Album art comes from a URI built from the song id, with a default picture shown
            // while it loads.
            String albumArtStringUri = AlbumArtHelper.getAlbumArtUriBySongId(context,entity.getId()).toString();
            Glide.with(context)
                    .load(albumArtStringUri)
                    .placeholder(R.drawable.ic_music_default_pic)
                    .centerCrop()
                    .into(musicHolder.coverView);

            musicHolder.projectIconView.setImageResource(R.drawable.ic_project_icon);
            musicHolder.titleView.setText(entity.getTitle());
            musicHolder.artistView.setText(entity.getArtist());

            musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the song list index rather than the adapter position, and null as
                    // the text argument. setClickListener must be called before any tap.
                    clickListener.onViewAction(view,index,null);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 is the ad row from getItemViewType; every other value gets the song layout.
        if(viewType == 1){
            View view = inflater.inflate(R.layout.item_ad_music_framlayout,parent,false);
            return new ADViewHolder(view);
        }else{
            View view = inflater.inflate(R.layout.item_music_list,parent,false);
            return new MusicViewHolder(view);
        }
    }

    public class ADViewHolder extends RecyclerView.ViewHolder{

        private FrameLayout adContainer;


        private ADViewHolder(View itemView) {
            super(itemView);
            this.adContainer = itemView.findViewById(R.id.layout_music_ad);
        }
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private TextView artistView;
        private ImageView coverView;
        private ImageView projectIconView;
        private LinearLayout itemLayout;

        private MusicViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_music_list_title);
            this.artistView = itemView.findViewById(R.id.tv_music_list_artist);
            this.coverView = itemView.findViewById(R.id.iv_music_icon);
            this.projectIconView = itemView.findViewById(R.id.iv_project_icon);
            this.itemLayout = itemView.findViewById(R.id.layout_music);
        }
    }
}
