package com.home.projection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;


import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.FileServer;

/** Runs the app the way a user does: from the launcher, by taps on the views on screen. */
public final class AppRun {
    private static SimpleWebServer server;
    /** The catalogue names its files on this port. */
    private static final int BACKEND_PORT = 8000;

    /** Phone on Wi-Fi at 127.0.0.1; the settings point at the file-server stand-in on loopback. */
    public static void network() throws Exception {
        try {
            if (server == null) server = FileServer.start(new File(AppRun.class.getResource("/backend").toURI()), BACKEND_PORT);
        } catch (java.net.BindException served) { // by this run's other sandbox (another graphics mode)
        }
        String base = "http://127.0.0.1:" + BACKEND_PORT;
        System.setProperty("projection.channel.url", base + "/api/config/channel.json");
        System.setProperty("hpplay.config.url", base + "/phoneapi/andconf");
        System.setProperty("hpplay.apps.url", base + "/apps");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("\"loopback\"");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** A photo file (a red PNG, padded) of the given size in a folder, put in the media store. */
    public static void photo(String folder, String name, int bytes) throws Exception {
        File f = file(folder, name, bytes);
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(bytes); }
        ContentValues v = new ContentValues();
        v.put("bucket_id", folder); v.put("bucket_display_name", folder); v.put("_data", f.getPath());
        v.put("_size", bytes); v.put("date_modified", f.lastModified());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    public static void song(String title, long ms, int bytes) throws Exception {
        File f = file("Music", title + ".mp3", bytes);
        ContentValues v = new ContentValues();
        v.put("title", title); v.put("artist", "歌手"); v.put("_data", f.getPath()); v.put("duration", ms); v.put("_size", bytes);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static File file(String folder, String name, int bytes) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(bytes); }
        return f;
    }

    /** Launches the manifest's launcher activity and runs it until the main screen shows. */
    public static FragmentActivity start() throws Exception {
        network();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = (Activity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(splash).getLastRequestedPermission();
        if (ask != null) { // the user allows
            shadowOf(app).grantPermissions(ask.requestedPermissions);
            int[] granted = new int[ask.requestedPermissions.length];
            splash.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        }
        for (int i = 0; i < 200; i++) {
            idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return (FragmentActivity) open(next);
        }
        throw new AssertionError("main screen never shown");
    }

    /** Starts the activity an intent names (as the system does after startActivity). */
    public static Activity open(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle(50);
        return a;
    }

    /** Lets the main looper and its timers run for ms, and background threads post to it. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A tap: the nearest view that takes clicks gets it (a list or grid cell: the item click). */
    public static void click(View v) throws InterruptedException {
        if (!v.isShown()) throw new AssertionError("not on screen: " + v);
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int pos = list.getPositionForView(at);
                list.performItemClick(at, pos, list.getItemIdAtPosition(pos));
                break;
            }
            if (at.hasOnClickListeners()) {
                at.performClick();
                break;
            }
        }
        idle(300);
    }

    /** A finger tap at the view's place on screen: whatever the window shows there takes it. */
    public static void tap(View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** A long press on a list row: finger down, held past the long-press time, up. */
    public static void longPress(View row) throws InterruptedException {
        View list = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    public static void click(View root, String s) throws InterruptedException {
        click(text(root, s));
    }

    /** Runs the app until the text shows under root (background loads post back), at most 5 s. */
    public static TextView await(View root, String s) throws InterruptedException {
        return text(root, s);
    }

    /** The shown view under root whose text is the given one, waited for at most 5 s. */
    public static TextView text(View root, String s) throws InterruptedException {
        for (int i = 0; i <= 100; i++) {
            for (TextView t : texts(root)) if (s.contentEquals(t.getText())) return t;
            if (i < 100) idle(50);
        }
        throw new AssertionError("no \"" + s + "\" on screen: " + shownTexts(root));
    }

    public static List<TextView> texts(View v) {
        List<TextView> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    public static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView t : texts(root)) out.add(t.getText().toString());
        return out;
    }

    /** The fragment on top that the user sees (its shown children followed down). */
    public static Fragment shown(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f.isVisible()) {
                Fragment child = shown(f.getChildFragmentManager());
                return child != null ? child : f;
            }
        }
        return null;
    }

    /** The window on top (a popup or dialog when one shows, else the activity's). */
    @SuppressWarnings("unchecked")
    public static View top() {
        List<View> views = (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    /** The back key (to the dialog or popup on top, when one shows). */
    public static void back(Activity a) throws InterruptedException {
        View over = top();
        if (over == a.getWindow().getDecorView()) {
            a.onBackPressed();
        } else {
            over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            over.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        idle(300);
    }

    /** Activity, shown fragment and the texts on screen; a PNG of it under target/. */
    public static String screen(FragmentActivity a, String png) throws Exception {
        View root = a.getWindow().getDecorView();
        View over = top();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File file = new File("target/" + png);
        try (FileOutputStream out = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Fragment f = shown(a.getSupportFragmentManager());
        return "activity: " + a.getClass().getSimpleName() + "\nfragment: " + (f == null ? "-" : f.getClass().getSimpleName())
                + "\ntexts: " + shownTexts(root)
                + (over != root ? "\non top: " + over.getClass().getSimpleName() + " " + shownTexts(over) : "") + "\npng: " + file.getAbsolutePath();
    }
}
