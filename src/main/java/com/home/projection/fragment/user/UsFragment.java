/*
 * Shows an about page with the current version name, a back button, a join-group entry and an
 * update check. Back pops the fragment. The group entry fires a mqqopensdkapi deep link through
 * joinQqGroup and toasts whether an activity was started. The update entry registers
 * upgradeReceiver with Bugly's Beta and asks it to check, and any non-null upgrade info it reports
 * opens UpdateActivity. applyStatusBar turns status bar light mode off and sets the main colour.
 */
package com.home.projection.fragment.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.util.network.NetworkUtil;
import com.home.projection.update.UpdateActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

public class UsFragment extends BaseFragment
{
    @BindView(R.id.tv_current_code)
    TextView mCurrentCode;

    @BindView(R.id.iv_item_back)
    ImageView mBackImageView;

    @BindView(R.id.layout_fade)
    LinearLayout mFadeLayout;

    @BindView(R.id.layout_update)
    LinearLayout mUpdateLayout;

    private View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pop();
        }
    };

    private View.OnClickListener fadeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The fixed key string is appended to the deep link, and the toast shown depends only
            // on whether startActivity threw.
            boolean started = joinQqGroup("QQ_GROUP_KEY_PLACEHOLDER");
            if(started)
            {
                Toast.makeText(context,R.string.string_qq_fade_success,Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context,R.string.string_qq_hint,Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener updateListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each click starts Bugly's upgrade check again; a reported upgrade opens UpdateActivity.
            Beta.upgradeListener = upgradeReceiver;
            Beta.checkUpgrade(true,false);
        }
    };

    private Beta.UpgradeListener upgradeReceiver = new Beta.UpgradeListener()
    {
        @Override
        public void onUpgrade(UpgradeInfo info, boolean isManual)
        {
            // Null info opens nothing; any non-null info opens UpdateActivity whatever the value
            // of isManual.
            if (info != null)
            {
                UpdateActivity.start(context);
            }
        }
    };

    public static UsFragment newInstance()
    {
        return new UsFragment();
    }

    private void bindListeners()
    {
        mBackImageView.setOnClickListener(backListener);
        mFadeLayout.setOnClickListener(fadeListener);
        mUpdateLayout.setOnClickListener(updateListener);
    }

    private void showVersion()
    {
        // The version name is appended to a fixed prefix with no separator; a null version would
        // appear as the text "null".
        String version = NetworkUtil.getVersionName(context);
        String currentStr = "当前版本" + version;
        mCurrentCode.setText(currentStr);
    }

    @Override
    protected void initViews()
    {

    }

    /****************
     *
     * 发起手Q客户端申请加群
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQqGroup(String key)
    {
        Intent intent = new Intent();
        // The key goes directly after the encoded k= parameter with no further encoding, so it
        // must already be valid inside a URL query.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no installed app handles the link; catching Exception turns
        // that, and any other start error, into false.
        try
        {
            startActivity(intent);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    protected void initData()
    {
        showVersion();
        bindListeners();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_us;
    }

    @Override
    public void applyStatusBar()
    {
        super.applyStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            StatusBarHelper.getInstance().setStatusBarLightMode(getActivity().getWindow(), false);
            StatusBarHelper.getInstance().setStatusBarColor(getActivity().getWindow(), context.getResources().getColor(R.color.color_main));
        }
    }
}
