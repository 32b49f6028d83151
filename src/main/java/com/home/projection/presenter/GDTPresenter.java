/*
 * Loads one native express ad through the ad SDK and places it in the overlay's container. loadAd
 * fetches the container and creates the SDK loader once. The shared listener then swaps in the
 * newly loaded view, renders it and shows the overlay, or hides the overlay when no ad arrives.
 * destroyAd releases the current ad view on request.
 */
package com.home.projection.presenter;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.home.projection.view.overlay.OverlayView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GDTPresenter {
    private static String TAG = "GDTPresenter";
    private OverlayView view;
    private Context context;
    private NativeExpressAD nativeAd;
    private FrameLayout adContainer;
    private NativeExpressADView adView;
    /**
     * One listener serves every load, so it reads adView, adContainer and view from the enclosing
     * presenter. adContainer is set only by loadAd, which must run before any callback arrives.
     */
    private NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {

        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            Log.e(TAG, "onADLoaded  " + adList.size());
            // The previous ad is destroyed before a new one replaces it, so repeated loads do not
            // keep earlier ad views.
            if (adView != null) {
                adView.destroy();
            }
            // Only the first ad is used, since loadAd asks for one. With an empty list, the
            // container keeps its current content.
            if (adList.size() > 0) {
                adView = adList.get(0);
                adView.render();
                view.onShow();
                // Clearing the container first leaves the new ad as its only child.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
            Log.e(TAG, "onRenderFail");
            // The failed view is destroyed and let go, and the overlay hidden as when no ad came.
            adView.destroy();
            if (GDTPresenter.this.adView == adView) {
                GDTPresenter.this.adView = null;
            }
            adContainer.removeAllViews();
            view.onHide();
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
            Log.e(TAG, "onRenderSuccess");
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
            Log.e(TAG, "onADClicked");
        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView adView) {
        }

        @Override
        public void onADCloseOverlay(NativeExpressADView adView) {
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.e(TAG, "onNoAD(" + adError.getErrorCode() + "," + adError.getErrorMsg() + ")");
            // When no ad arrives, the overlay is hidden, the same outcome as a failed render.
            view.onHide();
        }
    };

    public GDTPresenter(OverlayView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void loadAd(String posId) {
        adContainer = view.getContainer();
        // The SDK loader is built once, with full width and automatic height, and reused for later
        // loads, so a different posId on a later call does not change it.
        if (nativeAd == null) {
            nativeAd = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", posId, adListener);
        }
        nativeAd.loadAD(1);
    }
}
