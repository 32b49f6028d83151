package com.home.projection.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Init order of the bases, the visible hook after init, start/pop and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseNavigationTest {

    static final List<String> log = new ArrayList<>();

    public static class HostActivity extends BaseActivity {
        @Override
        public void setupLayout() {
            log.add("setupLayout");
            loadRootFragment(android.R.id.content, new Page());
        }

        @Override
        public void initView() {
            log.add("initView");
        }

        @Override
        public void initData() {
            log.add("initData");
        }
    }

    public static class Page extends BaseFragment {
        @Override
        protected void initViews() {
            assertNotNull(context);
            log.add("initViews " + getTag());
        }

        @Override
        protected void initData() {
            log.add("initData " + getTag());
        }

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onVisible() {
            super.onVisible();
            log.add("visible " + getTag());
        }
    }

    public static class Top extends Page {
    }

    @Test
    public void initRunsInOrderAndStartPopAndBackShowTheRightPage() {
        log.clear();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String page = Page.class.getName();
        String top = Top.class.getName();

        Page root = controller.get().findFragment(Page.class);
        root.start(new Top());
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("setupLayout", "initView", "initData",
                "initViews " + page, "initData " + page, "visible " + page,
                "initViews " + top, "initData " + top, "visible " + top,
                "visible " + page), log);
    }
}
