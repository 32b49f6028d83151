/*
 * Drives the app's user tab and device picker through the shared AppRun helpers. Each test starts
 * the main activity with start(), finds views by their shown text or id under the window's decor
 * view, clicks them, and checks toasts, the fragment on top and the activities started. idle(ms)
 * advances time for delayed work. Beta's upgrade offer and the CastDeviceManager singleton carry
 * state between tests, so noUpgrade and a finally block put them back.
 */
package com.home.projection.screens;

import static com.home.projection.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.home.projection.R;
import com.home.projection.fragment.HelpProjectFragment;
import com.home.projection.fragment.user.UserFragment;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.update.UpdateActivity;
import com.hpplay.bean.CastDeviceInfo;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user tab: sign-in, share, about and update check, declaration; the device picker and help. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * Runs after every test so an upgrade offered in the update test is not seen by a later test's
     * update check.
     */
    @After
    public void noUpgrade() {
        Beta.offerUpgrade(null);
    }

    @Test
    public void signInWithoutAccountIsCancelled() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "我的");
        click(root, "点击登录");
        // With no account to sign in with, the tap ends in this toast and the sign-in label stays
        // in place.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        text(root, "点击登录");
        click(root, "设置");
        assertFalse(shownTexts(root).contains("退出登录")); // shown only when signed in
    }

    @Test
    public void shareWithoutWeChatThenCancel() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "我的");
        click(root, "分享给好友");
        click(root, "朋友圈");
        // The share target's app is absent, so choosing it only raises this toast and leaves the
        // sheet open for the cancel below.
        assertEquals(a.getString(R.string.string_no_wechat_friend), ShadowToast.getTextOfLatestToast());
        click(root, "取消");
        assertTrue(shown(a.getSupportFragmentManager()) instanceof UserFragment);
    }

    @Test
    public void updateCheckOpensUpdateScreenOnlyWhenOffered() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "我的");
        click(root, "关于我们");
        text(root, "当前版本1.0");
        click(root, "检查更新");
        // With no offer set, the check starts nothing; getNextStartedActivity also consumes the
        // intent it returns, so the later call sees only new starts.
        assertNull(shadowOf(a).getNextStartedActivity());
        // a server that takes the connection and never answers: the download is still running at the check
        java.net.ServerSocket stall = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // 5700*1024*1024/1000 is 5,976,883 bytes, about 5.7 units of 1,048,576 bytes, which the
        // update screen must show as 5.7m; the URL points at the silent socket above, so the
        // download cannot finish during the test.
        Beta.offerUpgrade(new UpgradeInfo("新功能", 5700L * 1024 * 1024 / 1000, "http://127.0.0.1:" + stall.getLocalPort() + "/app.apk"));
        click(root, "检查更新");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // open() brings up the activity from the exact intent the check started.
        FragmentActivity updating = (FragmentActivity) open(next);
        View update = updating.getWindow().getDecorView();
        text(update, "更新包大小：5.7m");
        text(update, "新功能");
        click(update, "开始下载"); // the download goes on while the screen closes
        assertTrue(updating.isFinishing());
    }

    @Test
    public void declaration() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "我的");
        click(root, "免责声明");
        text(root, "本应用仅提供投屏功能，所展示的内容均来自网络，版权归原作者所有。");
        // The back arrow on the declaration page returns to the user tab rather than leaving the
        // activity.
        click(a.findViewById(R.id.iv_item_back));
        assertTrue(shown(a.getSupportFragmentManager()) instanceof UserFragment);
    }

    @Test
    public void devicePickerHelpShowsWifiAndSearchesAgain() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        // Opens the device picker from the bottom tab; its views are then looked up under top().
        click(a.findViewById(R.id.iv_bottom_tab_device_tv));
        click(top().findViewById(R.id.iv_help_image));
        assertTrue(shown(a.getSupportFragmentManager()) instanceof HelpProjectFragment);
        // Help must show this notice and, somewhere in its shown text, the word loopback.
        assertTrue(text(root, "搜索不到设备").isShown());
        assertTrue(shownTexts(root).toString().contains("loopback"));
        // Searching again leaves help and reopens the picker, whose title is then looked for under
        // top().
        click(root, "重新搜索设备");
        text(top(), "选择投屏设备");
        click(top().findViewById(R.id.iv_help_image)); // the reopened popup's host is still on screen
        assertTrue(shown(a.getSupportFragmentManager()) instanceof HelpProjectFragment);
    }

    @Test
    public void devicePickerTapActsOnTheShownRowAndTicksTheStoredDevice() throws Exception {
        // The manager is a singleton shared with the app, so the test fills it directly and the
        // finally block empties it again.
        CastDeviceManager devices = CastDeviceManager.getInstance();
        CastDeviceInfo bedroom = new CastDeviceInfo(), living = new CastDeviceInfo();
        bedroom.setHpplayLinkName("卧室电视");
        living.setHpplayLinkName("客厅电视");
        try {
            FragmentActivity a = start();
            // Devices are added after the activity starts, the way discovery adds them, so the
            // picker reads them when it opens.
            devices.getDevices().addAll(java.util.Arrays.asList(bedroom, living)); // as discovery reports them
            devices.setSelectedDevice(living);
            click(a.findViewById(R.id.iv_bottom_tab_device_tv));
            click(top(), "客厅电视"); // shown alone until the 5 s refresh
            // The tap acts on the row actually shown, so the stored selection stays living.
            assertSame(living, devices.getSelectedDevice());
            // Advancing five seconds lets the picker's refresh run, after which the stored
            // device's row must show its tick.
            idle(5000);
            // The name's parent is taken as the row, so the icon search stays inside that one row.
            View row = (View) text(top(), "客厅电视").getParent();
            assertTrue(row.findViewById(R.id.iv_device_success_icon).isShown());
        } finally {
            devices.getDevices().clear();
            devices.setSelectedDevice(null);
        }
    }
}
