/*
 * Shows the available app upgrade from the Bugly Beta library and drives its download from one
 * button. initView inflates the layout and binds the four text views, and initData then fills them
 * from Beta's upgrade info and current download task, registers a download listener and wires the
 * two buttons. The download button's label follows the task status through updateDownloadButton,
 * on user taps and on listener events. Cancel stops the download and closes the screen, and
 * onDestroy removes the listener again.
 */
package com.home.projection.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.home.projection.R;
import com.home.projection.base.BaseActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

public class UpdateActivity extends BaseActivity {

    @BindView(R.id.tv_update_cancel)
    TextView mCancelUpdate;
    @BindView(R.id.tv_update_download)
    TextView mDownload;
    @BindView(R.id.tv_update_content)
    TextView mContent;
    @BindView(R.id.tv_update_size)
    TextView mUpdateSize;

    /**
     * Opens this screen from any context.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,UpdateActivity.class);
        // Android requires a new task when an activity is started from a non-activity context such
        // as a service or the application context.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void showUpgradeInfo(){
        mContent.setText(Beta.getUpgradeInfo().newFeature);
        // Bytes to megabytes, divided twice by 1024 and rounded to one decimal.
        double size = Math.round(Beta.getUpgradeInfo().fileSize * 10.0 / 1024 / 1024) / 10.0;
        // Worked example: a fileSize of 1,572,864 bytes gives 15 after scaling and rounding, so
        // the label reads 1.5m.
        mUpdateSize.setText("更新包大小："+size+"m");
    }

    private void registerDownloadListener(){
        // The listener stays registered with Beta until onDestroy unregisters it.
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask downloadTask) {
                updateDownloadButton(downloadTask);
                // This runs after updateDownloadButton, so the saved byte count replaces the
                // status label and the button shows progress while events arrive.
                mDownload.setText(""+downloadTask.getSavedLength());
            }

            @Override
            public void onCompleted(DownloadTask downloadTask) {
                updateDownloadButton(downloadTask);
                mDownload.setText(""+downloadTask.getSavedLength());
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int code, String extMsg) {
                updateDownloadButton(downloadTask);
                // Overrides the "开始下载" label that the FAILED status just set.
                mDownload.setText("failed");
            }
        });
    }

    private void bindListeners(){
        mCancelUpdate.setOnClickListener(cancelListener);
        mDownload.setOnClickListener(downloadListener);
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops any running download before the screen closes.
            Beta.cancelDownload();
            finish();
        }
    };
    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // startDownload returns the task, and its status picks the button label below.
            DownloadTask task=Beta.startDownload();
            updateDownloadButton(task);
            // DOWNLOADING is the status labelled "暂停" in updateDownloadButton; once the download has
            // reached it, the screen closes.
            if(task.getStatus() == DownloadTask.DOWNLOADING){
                finish();
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_update);
        // Must run before initData, which writes to the bound views.
        ButterKnife.bind(this);
    }

    // Sets the download button text from the Bugly download task status code
    public void updateDownloadButton(DownloadTask task){
        String text="";
        switch (task.getStatus()){
            case DownloadTask.INIT:
            case DownloadTask.DELETED:
            case DownloadTask.FAILED:
                text = "开始下载";
                break;
            case DownloadTask.DOWNLOADING:
                text = "暂停";
                break;
            case DownloadTask.PAUSED:
                text = "继续下载";
                break;
            case DownloadTask.COMPLETE:
                text = "立即安装";
                break;
            default:
                // Any other status leaves the current button text unchanged.
                return;
        }
        mDownload.setText(text);
    }

    @Override
    public void initData() {
        // Seeds the button label from the task Beta already holds, before any listener event
        // arrives.
        updateDownloadButton(Beta.getStrategyTask());
        showUpgradeInfo();
        registerDownloadListener();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops Beta from calling the listener, which writes to this screen's views, after the
        // activity is destroyed.
        Beta.unregisterDownloadListener();
    }
}
