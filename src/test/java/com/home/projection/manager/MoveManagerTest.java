package com.home.projection.manager;

import com.home.projection.callback.StatusCallback;
import com.home.projection.entity.MoveEntity;
import com.home.projection.testing.Loopers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoveManagerTest {
    private final int[] status = {-1};

    @Test
    public void loadsCatalogueAndReportsStatus1() throws Exception {
        MoveManager manager = MoveManager.getInstance();
        manager.loadMoves(RuntimeEnvironment.getApplication(), new StatusCallback() {
            @Override
            public void onStatus(int s, String desc) {
                status[0] = s;
            }
        });
        Loopers.idleUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return status[0] != -1;
            }
        });

        assertEquals(1, status[0]);
        List<String> titles = manager.getCategoryTitles();
        assertEquals("常用频道", titles.get(0));
        assertTrue(titles.contains("电视剧"));
        List<MoveEntity> series = manager.getMovesByCategory().get("电视剧");
        assertEquals("电视剧", series.get(0).getCategoryName());
        assertTrue(series.get(0).getStreams().size() > 1);
    }
}
