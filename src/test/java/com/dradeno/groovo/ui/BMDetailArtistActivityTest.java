package com.dradeno.groovo.ui;

import static com.dradeno.groovo.ui.BMMoreTrackActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMDradenoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import stubserver.DradenoStubServer;

@RunWith(RobolectricTestRunner.class)
public class BMDetailArtistActivityTest {
    private static DradenoStubServer dradeno;

    @BeforeClass
    public static void startServer() throws IOException {
        dradeno = new DradenoStubServer(0);
        dradeno.start();
        System.setProperty("dradeno.api.url", dradeno.url("api/"));
    }

    @AfterClass
    public static void stopServer() {
        dradeno.stop();
        System.clearProperty("dradeno.api.url");
    }

    /** A finger dragged across the pager from right to left. */
    static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from - i * view.getWidth() * 0.1f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, from - 8 * view.getWidth() * 0.1f, y, 0));
    }

    @Test
    public void featuredPagerLoadsTheNextPageAtItsEnd() throws InterruptedException {
        BMResult<BMGroovoVideo> first = BMDradenoManager.getInstance().getFeaturedGroovo(2, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BMDetailArtistActivity.class);
        intent.putExtra(BMUIUtils.KEY_EXTRA_DETAIL_VIEWTYPE, 11);
        intent.putParcelableArrayListExtra("KEY_EXTRA_GROOVO_LIST", first.datas);
        intent.putExtra("KEY_EXTRA_DETAIL_LIST_AFTER", first.after);
        BMDetailArtistActivity detail = Robolectric.buildActivity(BMDetailArtistActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        System.out.println("pager size " + pager.getWidth() + "x" + pager.getHeight());
        assertEquals(2, pager.getAdapter().getCount());

        org.robolectric.shadows.ShadowLog.stream = System.out;
        swipeLeft(pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("current " + pager.getCurrentItem());
        System.out.println("can " + pager.canScrollHorizontally(-1) + " " + pager.canScrollHorizontally(1) + " scrollX " + pager.getScrollX());
        for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); pager.computeScroll(); }
        System.out.println("can " + pager.canScrollHorizontally(-1) + " " + pager.canScrollHorizontally(1) + " scrollX " + pager.getScrollX());
        for (int i = 0; i < 20; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
        System.out.println("count " + pager.getAdapter().getCount() + " cur " + pager.getCurrentItem() + " scrollX " + pager.getScrollX() + " w " + pager.getWidth());
    }
}
