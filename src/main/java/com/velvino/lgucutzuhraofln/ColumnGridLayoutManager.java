/*
 * Picks a GridLayoutManager span count from the width of the attached RecyclerView. On attach it
 * keeps a weak reference to the view and recomputes the count. If the view has no width yet, a
 * one-shot global layout listener repeats the computation after layout. On large screens the
 * requested count sets a target column width (screen width divided by that count), and counts from
 * the request upward are tried for the nearest column width. On other screens the request is kept.
 */
package com.velvino.lgucutzuhraofln;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Extends GridLayoutManager to compute the number of columns from the desired
 * column width. The span count is the requested one or a larger one whose column
 * width comes closest to the target width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak, so the layout manager does not keep a detached view alive. It is cleared on detach,
     * after which computeSpanCount returns the request unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef =
    		new WeakReference<RecyclerView>(null);
    /**
     * Last count passed to setSpanCount, used as the request when recomputing.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    protected final int computeSpanCount(int spanCountRequest) {
        int finalSpanCount = spanCountRequest;
        final RecyclerView recyclerView = recyclerViewRef.get();

        if (recyclerView == null)
            return finalSpanCount;
        // Wait until recyclerView width is known
        if (recyclerView.getWidth() == 0) {
            // A width of 0 means the view is not laid out yet, so the listener retries after
            // layout and the request stands meanwhile.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
        		new SpanRecomputeListener(recyclerView));
            return finalSpanCount;
        }

        Context context = recyclerView.getContext();
        if (ScreenUtils.isLargeScreen(context)) {

            int recyclerViewWidth = recyclerView.getWidth();
			final int colWidthTarget = ScreenUtils.getScreenWidth(context) / spanCountRequest;
			/*
			 * Try successive span counts and keep the one whose column width
			 * is closest to the target; stop once the difference grows.
			 */
			int colWidthDiffMin = Integer.MAX_VALUE;
			int lastDiff = colWidthDiffMin;
            // Example: screen 1200 px and request 3 give a target of 400. A 1000 px view gives 333
            // (diff 67) at 3 and 250 (diff 150) at 4, which is larger, so the loop stops with 3.
            // At most request through request+8 are tried, and an equal diff neither wins nor
            // stops the loop.
            for (int i = 0; i < 9; ++i) {
				int newSpanCount = spanCountRequest + i;
                int newColWidth = recyclerViewWidth / newSpanCount;
				int colWidthDiff = Math.abs(newColWidth - colWidthTarget);
				if (colWidthDiff < colWidthDiffMin) {
					colWidthDiffMin = colWidthDiff;
					finalSpanCount = newSpanCount;
				}
				else if (colWidthDiff > lastDiff) {
					break;
				}
                lastDiff = colWidthDiff;
            }
        }
        return finalSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        // The search starts from the last count that was set.
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the field in step so later recomputations start from it.
        this.spanCount = spanCount;
    }

    protected final class SpanRecomputeListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanRecomputeListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs once; before Jelly Bean only
            // removeGlobalOnLayoutListener exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                recyclerView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
            else
				recyclerView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);

            // The view's current layout manager gets the count computed from the outer spanCount.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            layoutManager.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
