/*
 * Shows a share panel with today's day, weekday and year/month, and wires three taps. Two of them
 * share a fixed webpage link through WeChatShareHelper, with the launcher icon as the thumbnail.
 * The third closes the panel with pop(). initData fills the date labels and then attaches the
 * listeners, so the bound views must exist by then. applyStatusBar turns on a light status bar
 * with a white background on KitKat and newer.
 */
package com.home.projection.fragment.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.share.WeChatShareHelper;
import com.home.projection.util.DateUtils;

public class ShareFragment extends BaseFragment
{
    @BindView(R.id.layout_share_wechat)
    LinearLayout mWechatLayout;

    @BindView(R.id.layout_share_friend)
    LinearLayout mFriendLayout;

    @BindView(R.id.tv_share_cancle)
    TextView mCancleShareTextView;

    @BindView(R.id.tv_share_day)
    TextView mDayTextView;

    @BindView(R.id.tv_share_week)
    TextView mWeekTextView;

    @BindView(R.id.tv_share_year_month)
    TextView mYearTextView;

    /**
     * Decodes the launcher icon on every tap and passes it as the thumbnail, with 0 as the last
     * argument; unlike friendShareListener it makes no support check before sharing.
     */
    private View.OnClickListener wechatShareListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            WeChatShareHelper.getInstance().shareWebpage("http://app.mi.com/details?id=com.home.projection&ref=search", "\u66f4\u597d\u7528\u7684\u6295\u5c4fAPP\uff0c\u5feb\u6765\u5feb\u901f\u6295\u5c4f\u4f53\u9a8c", thumb,null,0);
        }
    };

    private View.OnClickListener friendShareListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The share with last argument 1 is attempted only when isTimelineSupported() is true;
            // otherwise only a toast is shown and nothing is shared.
            if(WeChatShareHelper.getInstance().isTimelineSupported())
            {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                WeChatShareHelper.getInstance().shareWebpage("http://app.mi.com/details?id=com.home.projection&ref=search", "\u66f4\u597d\u7528\u7684\u6295\u5c4fAPP\uff0c\u5feb\u6765\u5feb\u901f\u6295\u5c4f\u4f53\u9a8c", thumb,null,1);
            }
            else
            {
                Toast.makeText(context,R.string.string_no_wechat_friend,Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener cancelShareListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pop();
        }
    };

    public static ShareFragment newInstance()
    {
        return new ShareFragment();
    }

    /**
     * The numbers are concatenated as they come, with no zero padding, so a one-digit month shows
     * as a single digit after the slash.
     */
    private void showDate()
    {
        int date = DateUtils.getDay();
        int month = DateUtils.getMonth();
        int year = DateUtils.getYear();
        String week = DateUtils.getWeekText();

        mWeekTextView.setText(week);
        // date+"" turns the int into its decimal text, because setText(int) would instead treat
        // the number as a string resource id.
        mDayTextView.setText(date+"");
        mYearTextView.setText(year+"/"+month);
    }

    private void bindListeners()
    {
        mWechatLayout.setOnClickListener(wechatShareListener);
        mFriendLayout.setOnClickListener(friendShareListener);
        mCancleShareTextView.setOnClickListener(cancelShareListener);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void initData()
    {
        showDate();
        bindListeners();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_share;
    }


    @Override
    public void applyStatusBar()
    {
        // The base status bar setup runs first, so on API 19 and up the light mode and white
        // colour set below override it.
        super.applyStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            StatusBarHelper.getInstance().setStatusBarLightMode(getActivity().getWindow(),true);
            StatusBarHelper.getInstance().setStatusBarColor(getActivity().getWindow(),Color.WHITE);
        }
    }
}
