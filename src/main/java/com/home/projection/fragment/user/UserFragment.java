/*
 * Shows the user tab: a Weibo login avatar and name, plus entries that open the about, settings,
 * mark, share and declare pages inside the parent MainFragment. initViews reads the stored access
 * token and registers a receiver for the "signout_intent" broadcast, which onDestroy unregisters.
 * A login tap starts Weibo SSO unless the token is valid. On success the token is saved,
 * users/show.json is fetched, and the name and avatar are written to the "USER_INFO" preferences
 * and shown. onResume redraws from those preferences while the token is valid, and logout clears
 * both the preferences and the token.
 */
package com.home.projection.fragment.user;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.home.projection.R;
import com.home.projection.base.BaseMainFragment;
import com.home.projection.fragment.MainFragment;
import com.home.projection.manager.WeiboAuthManager;
import com.home.projection.net.HttpUtils;
import com.home.projection.util.storage.PreferenceHelper;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.common.Callback;

public class UserFragment extends BaseMainFragment
{
    @BindView(R.id.layout_us)
    LinearLayout mUsLayout;

    @BindView(R.id.layout_setting)
    LinearLayout mSettingLayout;

    @BindView(R.id.layout_share)
    LinearLayout mShareLayout;

    @BindView(R.id.layout_mark)
    LinearLayout mMarkLayout;

    @BindView(R.id.layout_declare)
    LinearLayout mDeclareLayout;

    @BindView(R.id.iv_user_login)
    CircleImageView mUserLoginImageView;

    @BindView(R.id.tv_user_no_login)
    TextView mUserLoginTextView;

    /**
     * Preferences named "USER_INFO" holding the keys "name" and "avatar_large": parseResponse
     * writes them, onResume reads them and logout empties them.
     */
    private PreferenceHelper userInfoStore;

    private WeiboAuthManager loginManager;

    private SsoHandler ssoHandler;

    /**
     * Read from AccessTokenKeeper in initViews and replaced in AuthListener.onSuccess and logout.
     * login and onResume call isSessionValid on it, so initViews must have run first.
     */
    private Oauth2AccessToken authToken;

    private String userName;

    private String avatarUrl;

    /**
     * Stays null until the first onResume builds the android.resource URI of ic_user_default.
     */
    private String defaultAvatar = null;

    /**
     * Each navigation listener casts getParentFragment() to MainFragment, so this fragment must be
     * a child of MainFragment or the tap throws.
     */
    private View.OnClickListener usListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((MainFragment)getParentFragment()).showFragment( UsFragment.newInstance());
        }
    };

    private View.OnClickListener settingListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((MainFragment)getParentFragment()).showFragment(SettingFragment.newInstance());
        }
    };

    private View.OnClickListener markListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((MainFragment)getParentFragment()).showFragment(MarkFragment.newInstance());
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((MainFragment)getParentFragment()).showFragment(ShareFragment.newInstance());
        }
    };

    private View.OnClickListener loginListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            login();
        }
    };

    private View.OnClickListener declareListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((MainFragment)getParentFragment()).showFragment(DeclareFragment.newInstance());
        }
    };

    BroadcastReceiver logoutReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Logs out only when the extra "signout_flag" equals "flag"; calling equals on the
            // literal means a missing extra (null) is simply ignored.
            if("flag".equals(intent.getStringExtra("signout_flag")))
            {
                logout();
            }
        }
    };

    private WbAuthListener authCallback = new AuthListener();

    private String getResourceUri(Context context, int resID)
    {
        Resources res = context.getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resID)
                + '/' + res.getResourceTypeName(resID) + '/' + res.getResourceEntryName(resID);
    }

    private void showUser(String name, String icon)
    {
        mUserLoginTextView.setText(name);
        Glide.with(context).load(icon).into(mUserLoginImageView);
    }

    public static UserFragment newInstance()
    {
        return new UserFragment();
    }

    private void bindListeners()
    {
        mUsLayout.setOnClickListener(usListener);
        mSettingLayout.setOnClickListener(settingListener);
        mMarkLayout.setOnClickListener(markListener);
        mShareLayout.setOnClickListener(shareListener);
        mDeclareLayout.setOnClickListener(declareListener);
        // Both the avatar and the name text start login.
        mUserLoginImageView.setOnClickListener(loginListener);
        mUserLoginTextView.setOnClickListener(loginListener);
    }

    private void fetchUserInfo()
    {
        // access_token and uid are read from the token's bundle and appended to the query without
        // URL encoding.
        Bundle bundle = authToken.toBundle();
        StringBuilder builder = new StringBuilder();

        builder.append("https://api.weibo.com/2/users/show.json?")
               .append("access_token=").append(bundle.getString("access_token"))
               .append("&uid=").append(bundle.getString("uid"));

        // Only onSuccess is handled; the other three callbacks are empty, so a failed request
        // leaves the current name and avatar on screen.
        HttpUtils.sendGet(builder.toString(), null, new Callback.CommonCallback<String>()
        {
            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }

            @Override
            public void onSuccess(String result)
            {
                parseResponse(result);
            }

            // Expects a top-level JSON object with string fields "name" and "avatar_large";
            // getString throws JSONException when either field is missing.
            public void parseResponse(String response)
            {
                Log.e("UserFragment",response);
                JSONTokener jsonTokener = new JSONTokener(response);
                try
                {
                    // On JSONException nothing is stored or redrawn.
                    JSONObject userObject = (JSONObject)jsonTokener.nextValue();
                    userName = userObject.getString("name");
                    avatarUrl = userObject.getString("avatar_large");
                    // Stored under the same keys that onResume reads, so the profile reappears on
                    // later resumes while the token stays valid.
                    userInfoStore.putString("name",userName);
                    userInfoStore.putString("avatar_large",avatarUrl);
                    showUser(userName,avatarUrl);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initViews()
    {
        userInfoStore = new PreferenceHelper(context,"USER_INFO");
        loginManager = WeiboAuthManager.getInstance();
        ssoHandler = loginManager.getAuthService();
        authToken = AccessTokenKeeper.readAccessToken(context);

        // Registered on context here and unregistered in onDestroy, so each initViews needs a
        // matching onDestroy.
        IntentFilter filter = new IntentFilter("signout_intent");
        context.registerReceiver(logoutReceiver,filter);
    }

    @Override
    protected void initData()
    {
        bindListeners();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_user;
    }

    public void login()
    {
        // While authToken.isSessionValid() is true, a login tap only shows a toast.
        if(authToken.isSessionValid())
        {
            Toast.makeText(context,R.string.string_login_repete,Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The result arrives asynchronously in authCallback, an AuthListener.
            ssoHandler.authorize(authCallback);
        }
    }

    public void logout()
    {
        // The cache is cleared and AccessTokenKeeper.clear(context) is called, then authToken is
        // replaced with a new instance so that later isSessionValid() checks use it. Only then are
        // the placeholder name and default avatar shown.
        userInfoStore.clear();
        AccessTokenKeeper.clear(context);
        authToken = new Oauth2AccessToken();
        userName = "Hi,您未登录";
        avatarUrl = defaultAvatar;
        showUser(userName,avatarUrl);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        context.unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // defaultAvatar is rebuilt on every resume before it is used as the fallback avatar below.
        defaultAvatar = getResourceUri(context,R.drawable.ic_user_default);
        // When isSessionValid() is false nothing is redrawn, and the layout's own text and image
        // stay.
        if(authToken.isSessionValid())
        {
            userName = userInfoStore.getString("name","Hi,您未登录");
            avatarUrl = userInfoStore.getString("avatar_large",defaultAvatar);
            showUser(userName,avatarUrl);
        }
    }

    /**
     * Receives the SSO outcome. Success stores the token and fetches the profile; cancel and
     * failure both show the same failure toast and leave authToken unchanged.
     */
    private class AuthListener implements WbAuthListener
    {
        @Override
        public void onSuccess(Oauth2AccessToken authToken)
        {
            Log.e("UserFragment","onSuccess");
            Toast.makeText(context,R.string.string_login_success,Toast.LENGTH_SHORT).show();
            // The parameter shadows the field of the same name, so the field is reached through
            // UserFragment.this.
            UserFragment.this.authToken = authToken;
            loginManager.saveAccessToken(UserFragment.this.authToken);
            // The profile is fetched only when the received token passes isSessionValid().
            if (UserFragment.this.authToken.isSessionValid())
            {
                fetchUserInfo();
            }
        }

        @Override
        public void cancel()
        {
            Log.e("UserFragment","cancel");
            Toast.makeText(context,R.string.string_login_failure,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage)
        {
            Log.e("UserFragment","onFailure");
            Toast.makeText(context,R.string.string_login_failure,Toast.LENGTH_SHORT).show();
        }
    }
}
