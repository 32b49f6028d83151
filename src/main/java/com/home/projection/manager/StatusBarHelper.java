/*
 * Wraps window and decor-view flag changes behind API-level checks, so callers can use them on any
 * device. On devices too old for a feature, each method does nothing or falls back to an older
 * flag.
 */
package com.home.projection.manager;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, translucency and the light (dark icons) mode.
 */
public class StatusBarHelper {
    private static StatusBarHelper instance;

    private StatusBarHelper() {
    }

    public static synchronized StatusBarHelper getInstance() {
        if (instance == null) instance = new StatusBarHelper();
        return instance;
    }

    public void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT < 21) return;
        // Colouring needs the translucent flag cleared and the window drawing the system bar
        // background; without both, setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Lets the content draw under the status bar.
     */
    public void setTranslucentStatus(Window window) {
        if (Build.VERSION.SDK_INT >= 21) {
            View decor = window.getDecorView();
            // OR-ing into the current flags keeps bits set elsewhere, such as the light-mode bit.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // Before API 21 the translucent window flag is the only way shown here to draw under
            // the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * light: dark icons for a light status bar; otherwise light icons.
     */
    public void setStatusBarLightMode(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < 23) return;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clearing just this bit leaves the layout flags set by setTranslucentStatus in place.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
