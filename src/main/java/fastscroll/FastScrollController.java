/*
 * Ties a scroll-to-top button to a RecyclerView: a tap scrolls smoothly to row 0, and both scroll
 * events and each global layout of the list call refresh. refresh works out the button's
 * visibility from the scroll offset and its upward shift from the bottom bar. It reads the public
 * fields afresh on every call, so they can be set or cleared between calls; bottomView starts
 * null, so nothing is lifted until it is set.
 */
package fastscroll;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll-to-top button of the task list. It shows while the list is scrolled down by more than
 * its own height and sits above the bottom bar when one is shown. A tap scrolls back to the first
 * row. The handler carries posted refreshes, dropped when the list view goes away.
 */
public final class FastScrollController {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RecyclerView listView;
    public View buttonView;
    public View fabView;
    public View bottomView;
    public ViewTreeObserver.OnGlobalLayoutListener buttonLayoutListener;
    public ViewTreeObserver.OnGlobalLayoutListener listLayoutListener;
    /** The list this controller serves. */
    public RecyclerView host;

    public FastScrollController(RecyclerView list, ImageButton button) {
        listView = list;
        buttonView = button;
        host = list;
        button.setOnClickListener(v -> {
            // A tap after listView was cleared does nothing.
            if (listView != null) listView.smoothScrollToPosition(0);
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refresh();
            }
        });
        // Posting makes refresh run after the current layout pass instead of inside it.
        listLayoutListener = () -> handler.post(this::refresh);
        list.getViewTreeObserver().addOnGlobalLayoutListener(listLayoutListener);
    }

    public void refresh() {
        if (listView == null || buttonView == null) return;
        // Example: with a list 1200 px high, an offset of 1500 shows the button and an offset of
        // 900 hides it.
        boolean show = listView.computeVerticalScrollOffset() > listView.getHeight();
        int visibility = show ? View.VISIBLE : View.GONE;
        // Visibility is written only when it differs, so a refresh that finds nothing changed
        // leaves the view untouched.
        if (buttonView.getVisibility() != visibility) buttonView.setVisibility(visibility);
        float lift = 0f;
        // A hidden or absent bottom bar leaves lift at 0, which also undoes an earlier lift.
        if (bottomView != null && bottomView.getVisibility() == View.VISIBLE) lift = bottomView.getHeight();
        buttonView.setTranslationY(-lift);
    }
}
