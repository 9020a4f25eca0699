package com.ixretia.tagphoto.mvp.view.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.Cache;

import org.junit.BeforeClass;
import org.junit.Test;

/** The app started with no backend reachable. */
public class MainActivityOfflineTest extends AppTest {

    @BeforeClass
    public static void noServer() {
        // Port 1 on this machine: nothing answers there.
        System.setProperty("tagphoto.server", "http://127.0.0.1:1/");
    }

    /** G2: without a server the shipped appConfig.json is the config. */
    @Test
    public void appConfigFallsBackToTheAsset() {
        start(MainActivity.class);
        settle();
        settle();
        settle();

        assertNull(Cache.readString("appConfig", null));
        assertEquals(750, Utils.getAppConfig().modals.getBean(0).size.width);
        assertEquals(100, Utils.getAppConfig().modals.getBean(4).exitRect.height);
    }
}
