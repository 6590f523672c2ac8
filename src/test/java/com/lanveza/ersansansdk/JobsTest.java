package com.lanveza.ersansansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Test
    public void startUpReadsTheManifestMetaData() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnionApplication);
        assertEquals("com.lanveza.chuanshanjiasdklib", UnionApplication.game_package_name);
        assertEquals("mpg20261101", UnionApplication.game_app_id);
        assertEquals(1001, UnionApplication.game_adId_video);
        assertEquals(1002, UnionApplication.game_adId_fullvideo);
        assertEquals("2026-11-01", UnionApplication.game_active_time);
        assertTrue(UnionApplication.isCheckLocation);
    }
}
