/*
 * Opens the SDK's cast window activity under Robolectric with the extras and stored host callback
 * it reads, on a device list seeded as discovery fills it. It asserts on views, tabs, popups,
 * toasts and what reaches the Receiver on 127.0.0.2. One Receiver serves the whole class. Each
 * test gets Wi-Fi as the active network, a fresh AppListManager, push type -1, and a local HTTP
 * server set in hpplay.apps.url as the receiver-app list. Helpers read and tap rows of each tab's
 * list and idle the main looper, and a push is detected by its "castStartMediaPlay" trace log.
 */
package com.hpplay.link;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.happly.link.R;
import com.home.projection.testing.Loopers;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.HpplayWindowPlayCallBack;
import com.hpplay.device.DLNACastDevice;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.LeLog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's cast window, opened the way showHpplayWindow opens it (its extras; the key check stays
 * locked, so the window's calls into the gated HpplayLinkControl stop there), on a device list as
 * discovery leaves it, with the receiver stand-in on 127.0.0.2.
 */
@RunWith(RobolectricTestRunner.class)
public class HpplayLinkActivityTest {
    /**
     * Handed to the window as the play URL; nothing in these tests fetches it.
     */
    private static final String URL = "http://127.0.0.1:8080/movie.mp4";
    /**
     * Named both in the local app list and, in one test, in the receiver's installed-apps reply,
     * so the window can find it there or not.
     */
    private static final String RECEIVER_APP = "standin.receiver.player";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Host-callback calls in the order they came, as "play:", "connect:" or "dismiss" strings.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<HpplayLinkActivity> window;
    private static Receiver tv;
    /**
     * Static because finding the renderer takes seconds. Once found it is kept, and renderer()
     * puts it back into each test's fresh list.
     */
    private static CastDeviceInfo rendererEntry;
    private HttpServer cloud;

    /** One TV for all: what the window reads of it (version, channel) is in its list entry. */
    @BeforeClass
    public static void startTv() throws IOException {
        tv = new Receiver("127.0.0.2", "Standin TV");
        // A DLNA name apart from the TV's, so the renderer's row can be told apart from the TV's
        // row.
        tv.dlnaName = "Standin Renderer";
        tv.start();
    }

    @AfterClass
    public static void stopTv() {
        tv.stop();
    }

    @Before
    public void setUp() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Nulls the static instance, so the next getInstance builds an empty device list for this
        // test.
        setField(AppListManager.class, null, "instance", null);
        // True for the whole test; one test clears it before delivering a null list.
        AppListManager.browsing = true;
        HpplayLinkControl.getInstance().setPushType(-1);
        // the vendor's receiver-app list (type -1 = the receiver app), on this machine
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // One app, type -1, version 50, with the download URL that the install test later
                // expects the receiver to be asked for.
                byte[] b = ("{\"list\":[{\"package_name\":\"" + RECEIVER_APP + "\",\"url\":\"http://127.0.0.1/r.apk\","
                        + "\"activity\":\"Main\",\"version_code\":50,\"package_icon\":\"icon.png\",\"type\":-1}]}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        cloud.start();
        // Read as the base address of the receiver-app list.
        System.setProperty("hpplay.apps.url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        // Tests that destroy the window themselves set window to null, so it is never torn down
        // twice.
        if (window != null) window.pause().stop().destroy();
        // Puts back an installed-apps reply without the receiver app, since one test replaces it.
        tv.appsJson = "{\"apps\":[{\"package\":\"standin.receiver\",\"ver\":1,\"usr\":\"\",\"flag\":\"1\",\"icon\":\"\"}]}";
        tv.clearRequests();
        cloud.stop(0);
        // Clears the stored host callback, so a callback from this test cannot get a later
        // window's calls.
        setField(HpplayLinkControl.class, HpplayLinkControl.getInstance(), "mHpplayWindowPlayCallBack", null);
        AppListManager.browsing = false;
        LeLog.enableTrace(false);
    }

    // ---- the window job

    @Test
    public void listsDevicesInBothTabsAndOffersTheReceiverAppToATvWithoutIt() throws Exception {
        CastDeviceInfo dlna = renderer();
        // A TV entry with version 35 and channel "TV", put first. Tapping it brings the popup with
        // the install option.
        AppListManager.getInstance().getCastDevices().add(0, device(tv, 35, "TV"));
        openWindow(allPush(), true);

        assertEquals(View.VISIBLE, view(R.id.hpplay_window_title_layout).getVisibility());
        assertTrue(((ImageView) view(R.id.hpplay_video_img)).isSelected());
        assertEquals(View.VISIBLE, view(R.id.hpplay_window_device_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.seaching_device_layout).getVisibility());
        assertEquals(0, pager().getCurrentItem());
        // phone row on top; other renderers on this machine may be listed too
        List<String> video = rows(0), mirror = rows(1);
        // The first row of each tab is the phone itself, shown by Build.MODEL.
        assertEquals(Arrays.asList(android.os.Build.MODEL, "Standin TV"), video.subList(0, 2));
        assertTrue(video.contains(dlna.getHpplayLinkName()));
        // The mirror tab lists only the phone and the TV; the renderer appears in the video tab
        // alone.
        assertEquals(Arrays.asList(android.os.Build.MODEL, "Standin TV"), mirror);

        // Tapping the TV makes the window ask the receiver for its apps. The reply lacks the
        // receiver app, so the popup offers to install it.
        tap(0, 1);
        assertNotNull(tv.await("/www.castvendor.example/tv/app/SearchInst", 5000));
        PopupWindow popup = popup();
        assertNotNull(popup);
        View install = popup.getContentView().findViewById(R.id.hpplay_install_layuot);
        assertEquals(View.VISIBLE, install.getVisibility());
        assertEquals("取消", ((TextView) popup.getContentView().findViewById(R.id.hpplay_dialog_bt_tx)).getText());
        // Install asks the receiver to download the APK from the URL in the app list, and the
        // popup closes.
        install.performClick();
        Receiver.Request download = tv.await("/www.castvendor.example/tv/app/Download=http://127.0.0.1/r.apk", 5000);
        assertNotNull(download);
        assertFalse(popup.isShowing());

        // The confirm button finishes the window. Destroying it reports exactly one dismiss to the
        // host callback.
        view(R.id.hpplay_positivebutton).performClick();
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        window = null;
        assertEquals("[dismiss]", events.toString());
    }

    // ---- its branches

    @Test
    public void opensOnTheTabThePushTypeAsks() {
        // Push type 2 opens without the tab bar, on page 1, and stores 2 as the push type.
        HpplayLinkActivity w = openWindow(new Intent().putExtra("pushType", 2).putExtra("mediaType", -1), false);
        assertEquals(View.GONE, view(R.id.hpplay_window_title_layout).getVisibility());
        assertEquals(1, pager().getCurrentItem());
        assertEquals(2, HpplayLinkControl.getInstance().getPushType());
        window.pause().stop().destroy();

        openWindow(new Intent().putExtra("playurl", URL).putExtra("start_position", 30)
                .putExtra("pushType", 1).putExtra("mediaType", 4), false);
        assertEquals(View.GONE, view(R.id.hpplay_window_title_layout).getVisibility());
        assertEquals(0, pager().getCurrentItem());
        assertEquals(1, HpplayLinkControl.getInstance().getPushType());
        assertEquals(30, (int) org.robolectric.util.ReflectionHelpers.<Integer>getField(window.get(), "playPosition"));
        window.pause().stop().destroy();

        // all-push window after a mirror: the tab bar shows, on the mirror page; the tabs switch pages
        HpplayLinkControl.getInstance().setPushType(2);
        openWindow(allPush(), false);
        assertEquals(View.VISIBLE, view(R.id.hpplay_window_title_layout).getVisibility());
        assertEquals(1, pager().getCurrentItem());
        assertTrue(view(R.id.hpplay_mirror_img).isSelected());
        view(R.id.hpplay_video_layout).performClick();
        assertEquals(0, pager().getCurrentItem());
        assertTrue(view(R.id.hpplay_video_img).isSelected());
        assertFalse(view(R.id.hpplay_mirror_img).isSelected());
        // The selected and unselected tab labels must use different text colors.
        assertNotEquals(((TextView) view(R.id.hpplay_video_tx)).getCurrentTextColor(),
                ((TextView) view(R.id.hpplay_mirror_tx)).getCurrentTextColor());
    }

    @Test
    public void showsTheNoDeviceViewWithoutWifiOrWhenNothingIsFound() {
        // On a mobile network the window shows its no-device view whatever the list holds.
        network(ConnectivityManager.TYPE_MOBILE);
        openWindow(allPush(), false);
        assertEquals(View.VISIBLE, view(R.id.not_seach_device_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.seacher_device_layout).getVisibility());
        assertEquals("未搜索到可投屏设备", ((TextView) view(R.id.not_seach_device_tx)).getText().toString());
        // The help button opens HpplayCusreActivty, whose text names Wi-Fi, and its back view
        // finishes it.
        view(R.id.hpplay_push_cusre_bt).performClick();
        Intent help = shadowOf(window.get()).getNextStartedActivity();
        assertEquals(HpplayCusreActivty.class.getName(), help.getComponent().getClassName());
        HpplayCusreActivty page = Robolectric.buildActivity(HpplayCusreActivty.class, help).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.hpplay_cusre_tx)).getText().toString().contains("Wi-Fi"));
        page.findViewById(R.id.hpplay_back_view).performClick();
        assertTrue(page.isFinishing());
        window.pause().stop().destroy();

        // On Wi-Fi with an empty list the same no-device view shows, this time because nothing was
        // found.
        network(ConnectivityManager.TYPE_WIFI);
        openWindow(allPush(), false);
        assertEquals(View.VISIBLE, view(R.id.not_seach_device_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.hpplay_window_device_layout).getVisibility());
    }

    @Test
    public void aNullListFromAFreshDiscoveryLeavesTheWindowSearching() {
        // Browsing is off, and a null list goes straight to the window's private service callback;
        // the searching view has to stay up.
        AppListManager.browsing = false;
        openWindow(allPush(), false);
        org.robolectric.util.ReflectionHelpers.<com.hpplay.callback.CastDeviceServiceCallback>getField(window.get(),
                "serviceCallback").onCastDeviceServiceAvailable(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.seaching_device_layout).getVisibility());
    }

    @Test
    public void aDlnaPickInTheVideoTabSwitchesTheRendererAndPushes() throws Exception {
        final CastDeviceInfo dlna = renderer();
        // Turns on tracing so the "castStartMediaPlay" log that pushRequested looks for gets
        // written.
        LeLog.enableTrace(true);
        openWindow(allPush(), true);
        // Taps the renderer by its index in the video tab, since other renderers on the machine
        // may shift the row.
        tap(0, rows(0).indexOf(dlna.getHpplayLinkName()));
        Loopers.idleUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                // Waits for both the success toast with the renderer's name and the push log.
                return ShadowToast.showedToast(dlna.getHpplayLinkName() + "连接成功") && pushRequested();
            }
        });
        assertTrue(ShadowToast.showedToast(dlna.getHpplayLinkName() + "连接成功"));
        assertTrue(rowIcon(0, rows(0).indexOf(dlna.getHpplayLinkName())).isSelected());
        assertTrue("the window hands the URL on", pushRequested());
        // A pick in the video tab leaves the push type at 1.
        assertEquals(1, HpplayLinkControl.getInstance().getPushType());
    }

    @Test
    public void aMirrorPickBehindTheLockedKeyShowsTheFailure() throws Exception {
        // Version 50 and channel "APK", for a pick from the mirror tab.
        AppListManager.getInstance().getCastDevices().add(0, device(tv, 50, "APK"));
        openWindow(allPush(), true);
        // Picking from the mirror tab sets push type 2, and the locked key check makes the play
        // fail.
        tap(1, 1);
        Loopers.idleUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return events.contains("play:false") && rowIcon(1, 1).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(2, HpplayLinkControl.getInstance().getPushType());
        assertEquals("[play:false]", events.toString());
        // The row icon is shown but not selected after the failed mirror.
        assertEquals(View.VISIBLE, rowIcon(1, 1).getVisibility());
        assertFalse(rowIcon(1, 1).isSelected());
        // Every request the receiver recorded came in on its DLNA port, so the failed mirror sent
        // nothing over the link ports.
        for (Receiver.Request r : tv.requests()) assertEquals("nothing goes to the receiver", "dlna", r.port);
    }

    @Test
    public void onlyAReceiverWithoutTheAppGetsTheInstallPopup() throws Exception {
        // Version 20 and channel "TV". The popup comes without the install option, and its single
        // button carries a different text from the install case.
        CastDeviceInfo entry = device(tv, 20, "TV");
        AppListManager.getInstance().getCastDevices().add(0, entry);
        openWindow(allPush(), false);
        tap(0, 1);
        PopupWindow popup = popup();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.hpplay_install_layuot).getVisibility());
        TextView button = (TextView) popup.getContentView().findViewById(R.id.hpplay_dialog_bt_tx);
        assertEquals("我知道了", button.getText());
        button.performClick();
        assertFalse(popup.isShowing());

        // the receiver app is on the TV: no popup, the push goes on
        tv.appsJson = "{\"apps\":[{\"package\":\"" + RECEIVER_APP + "\",\"ver\":50,\"usr\":\"\",\"flag\":\"1\",\"icon\":\"\"}]}";
        tv.clearRequests();
        LeLog.enableTrace(true);
        tapAndAwaitPush(0, 1);
        // Timeout 0 only checks that an app query is already recorded.
        assertNotNull(tv.await("/www.castvendor.example/tv/app/SearchInst", 0));
        // The latest popup is still the earlier one, so this tap showed no new popup.
        assertSame(popup, shadowOf(app).getLatestPopupWindow());

        // a receiver listed with the app's channel is pushed to without asking for its apps
        entry.setChannel("APK");
        tv.clearRequests();
        ShadowLog.clear();
        tapAndAwaitPush(0, 1);
        // No request at all, not even the app query.
        assertTrue(tv.requests().isEmpty());
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
    }

    /**
     * Taps a row and waits until the push log appears.
     */
    private void tapAndAwaitPush(int page, int row) throws InterruptedException {
        tap(page, row);
        Loopers.idleUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return pushRequested();
            }
        });
        assertTrue("the window hands the URL on", pushRequested());
    }

    @Test
    public void dismissingReportsToTheCallbackOrBroadcasts() throws Exception {
        final List<String> broadcasts = new ArrayList<>();
        // Records the dismiss broadcast, which the window sends only when no host callback is
        // stored.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.hpplay.window.dismiss"));

        openWindow(allPush(), true);
        // With a stored callback, dismissHpplayWindow finishes the window, and the dismiss goes to
        // the callback alone with no broadcast.
        HpplayLinkControl.getInstance().dismissHpplayWindow();
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[dismiss]", events.toString());
        assertTrue(broadcasts.isEmpty());

        openWindow(allPush(), false);
        // Without a callback, the back view's dismiss comes as the com.hpplay.window.dismiss
        // broadcast, and the static finishCallback is left null.
        view(R.id.hpplay_back_view).performClick();
        window.pause().stop().destroy();
        window = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.hpplay.window.dismiss]", broadcasts.toString());
        assertNull(HpplayLinkActivity.finishCallback);
    }

    // ---- helpers

    private static Intent allPush() {
        // The all-push extras: playurl, mediaType 4 and pushType -1, the push type the tests start
        // from.
        return new Intent().putExtra("playurl", URL).putExtra("mediaType", 4).putExtra("pushType", -1);
    }

    /** Opens the window with showHpplayWindow's extras; with a host callback stored as showHpplayWindow stores it. */
    private HpplayLinkActivity openWindow(Intent extras, boolean withCallback) {
        try {
            // Stores the host callback, or null, in the private field read by reflection, the same
            // field showHpplayWindow fills.
            setField(HpplayLinkControl.class, HpplayLinkControl.getInstance(), "mHpplayWindowPlayCallBack",
                    withCallback ? new HpplayWindowPlayCallBack() {
                        @Override
                        public void onIsPlaySuccess(boolean success) {
                            events.add("play:" + success);
                        }

                        @Override
                        public void onIsConnect(boolean connected) {
                            events.add("connect:" + connected);
                        }

                        @Override
                        public void onHpplayWindowDismiss() {
                            events.add("dismiss");
                        }
                    } : null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // setup runs create, start and resume; the idle that follows lets tasks the window posted
        // run before assertions.
        window = Robolectric.buildActivity(HpplayLinkActivity.class, extras.setClass(app, HpplayLinkActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return window.get();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected active network of the given type, which decides between the device list
        // and the no-device view.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The TV as discovery lists it (name, address, host name, TXT version/channel/ports). */
    private static CastDeviceInfo device(Receiver r, int version, String channel) {
        // Only the fields the window reads: name, address, host name, version, channel and the
        // three ports; no features or MAC.
        CastDeviceInfo d = new CastDeviceInfo();
        d.setHpplayLinkName(r.name);
        d.setDeviceIp(r.host);
        d.setDomain("standin-127-0-0-2.local.");
        d.setVersion(version);
        d.setChannel(channel);
        d.setRemotePort(r.remotePort);
        d.setLelinkPort(r.lelinkPort);
        d.setRaopPort(r.raopPort);
        return d;
    }

    /** The stand-in's renderer as the SDK's DLNA control point lists it (found once, kept in the fresh list). */
    private CastDeviceInfo renderer() throws InterruptedException {
        // Starts the control point and polls the cast list for up to 8 s for the renderer by name,
        // keeping it in the static field once found.
        DLNACastDevice.getInstance().startDMCService(app);
        long end = System.currentTimeMillis() + 8000;
        while (rendererEntry == null && System.currentTimeMillis() < end) {
            for (CastDeviceInfo d : new ArrayList<>(AppListManager.getInstance().getCastDevices())) {
                if ("Standin Renderer".equals(d.getHpplayLinkName())) rendererEntry = d;
            }
            Thread.sleep(20);
        }
        assertNotNull("renderer found", rendererEntry);
        List<CastDeviceInfo> listed = AppListManager.getInstance().getCastDevices();
        // Each test's list is fresh, so the kept entry is added back whenever it is missing.
        if (!listed.contains(rendererEntry)) listed.add(rendererEntry);
        return rendererEntry;
    }

    private boolean pushRequested() {
        // Scans the logs tagged HpplayLinkControl for that exact message; the tests that wait on
        // it turn tracing on first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HpplayLinkControl")) {
            if ("castStartMediaPlay".equals(item.msg)) return true;
        }
        return false;
    }

    private View view(int id) {
        return window.get().findViewById(id);
    }

    private HpplayWrapContentHeightViewPager pager() {
        return (HpplayWrapContentHeightViewPager) view(R.id.hpplay_listview_viewpager);
    }

    private ListView list(int page) {
        // The fragment at index page holds that tab's list: 0 for video, 1 for mirror.
        return (ListView) window.get().getSupportFragmentManager().getFragments().get(page).getView()
                .findViewById(R.id.hpplay_fragment_listview);
    }

    private List<String> rows(int page) {
        ListView lv = list(page);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row, so the text does not depend on
            // which rows the ListView has laid out.
            texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_textview)).getText().toString());
        }
        return texts;
    }

    private ImageView rowIcon(int page, int row) {
        ListView lv = list(page);
        return (ImageView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_imageview);
    }

    private void tap(int page, int row) {
        ListView lv = list(page);
        // Passes the built row, with its position as both position and id, then idles so that
        // click work posted to the main looper runs.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupWindow popup() throws InterruptedException {
        Loopers.idleUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                PopupWindow p = shadowOf(app).getLatestPopupWindow();
                return p != null && p.isShowing();
            }
        });
        // Returns the latest popup even when the wait gave up, so it may be null or no longer
        // showing.
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Reflection setter for private fields; a null target sets a static field.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
