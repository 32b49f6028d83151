/*
 * Hosts the main screen. On layout it styles the status bar on KitKat and later, inflates the main
 * layout, gets the single-sign-on handler from the shared auth manager, and adds MainFragment to
 * the frame if none is attached yet. Activity results are passed on to that handler so a sign-on
 * flow can complete.
 */
package com.home.projection.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;

import com.home.projection.R;
import com.home.projection.base.BaseActivity;
import com.home.projection.fragment.MainFragment;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.manager.WeiboAuthManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class MainActivity extends BaseActivity {

    private SsoHandler authHandler;
    private WeiboAuthManager authManager;

    /**
     * Without FLAG_ACTIVITY_NEW_TASK, starting an activity from a non-Activity context such as the
     * application context fails, so the flag is added only in that case.
     */
    public static void start(Context context){
        Log.e("MainActivity","Go to the main activity");
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void setupLayout() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarHelper.getInstance().setStatusBarColor(getWindow(), 0);
            StatusBarHelper.getInstance().setTranslucentStatus(getWindow());
        }

        setContentView(R.layout.activity_main);


        authManager = WeiboAuthManager.getInstance();
        authManager.initAuthService(this);
        authHandler = authManager.getAuthService();

        // Loading is skipped when a MainFragment is already present, as happens when the activity
        // is recreated.
        if(findFragment(MainFragment.class) == null){
            loadRootFragment(R.id.main_frame_layout, MainFragment.newInstance());
        }
    }

    @Override
    public void initData() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // authHandler is set only in setupLayout, so results that arrive before then go only to
        // super.
        if (authHandler != null) {
            authHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
