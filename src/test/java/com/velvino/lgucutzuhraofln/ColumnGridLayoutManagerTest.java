/*
 * Checks which span count ColumnGridLayoutManager settles on after a real layout pass, depending
 * on screen size. spanCountFor puts a fixed-width RecyclerView into a fresh activity, idles the
 * main looper and reads the count back.
 */
package com.velvino.lgucutzuhraofln;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    /** Shows a list 1600 px wide on an 800 px screen and returns the span count it ends with. */
    private static int spanCountFor(int requested) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, requested);
        list.setLayoutManager(layoutManager);
        // The list is 1600 px wide and 100 px high; at mdpi one dp is one pixel, so the screen is
        // 800 px wide.
        root.addView(list, new FrameLayout.LayoutParams(1600, 100));
        activity.setContentView(root);
        // Runs the pending layout, during which the manager may change its span count.
        ShadowLooper.idleMainLooper();
        return layoutManager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-large-mdpi")
    public void largeScreenPicksTheCountClosestToTheTargetColumnWidth() {
        // target 800 / 2 = 400 px: 2 columns give 800, 3 give 533, 4 give 400, 5 give 320
        assertEquals(4, spanCountFor(2));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-normal-mdpi")
    public void otherScreensKeepTheRequestedCount() {
        // A normal-size screen keeps the requested 2.
        assertEquals(2, spanCountFor(2));
    }
}
