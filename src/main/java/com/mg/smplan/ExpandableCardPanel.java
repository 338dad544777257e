package com.mg.smplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Card panel with a content view and a row of buttons. Collapsed, the content takes a fixed width
 * and only the first button shows; ExpandClickListener expands it again.
 */
public class ExpandableCardPanel extends FrameLayout {
    public ViewGroup contentView;
    public ViewGroup buttonRow;

    public ExpandableCardPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollapsedWidth(int width) {
        if (contentView != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = width;
            contentView.setLayoutParams(layoutParams);
        }
        for (int i = 1; i < buttonRow.getChildCount(); i++) {
            buttonRow.getChildAt(i).setVisibility(View.GONE);
        }
    }
}
