/*
 * Click handler that toggles a card panel between expanded and collapsed. The current state is
 * kept as a Boolean tag on the clicked view and flipped on each click, so the tag must hold a
 * Boolean before the first click.
 */
package com.mg.smplan;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ExpandClickListener implements View.OnClickListener {
	public final         ExpandableCardPanel row;
	public final         ImageView           arrowIcon;
	/**
	 * mTargetExpanded is the arrow icon shown when collapsing and mTargetCollapsed the width
	 * handed to setCollapsedWidth; mTargetCollapsedDimmed is the icon shown when expanding.
	 */
	public final         int                 mTargetExpanded;
	public final         int                 mTargetCollapsed;
	public final         int                 mTargetCollapsedDimmed;

	public ExpandClickListener(ExpandableCardPanel lExtTextView, ImageView lIndicator,
	                           int pTargetExpanded, int pTargetCollapsed, int pTargetCollapsedDimmed) {
		row = lExtTextView;
		arrowIcon = lIndicator;
		mTargetExpanded = pTargetExpanded;
		mTargetCollapsed = pTargetCollapsed;
		mTargetCollapsedDimmed = pTargetCollapsedDimmed;
	}

	@Override
	public final void onClick(View pView) {
		ExpandableCardPanel lExtTextView = row;
		boolean lExpanded = (Boolean) pView.getTag();
		if (lExpanded) {
			arrowIcon.setImageResource(mTargetExpanded);
			lExtTextView.setCollapsedWidth(mTargetCollapsed);
		} else {
			arrowIcon.setImageResource(mTargetCollapsedDimmed);

			// The delayed transition must begin before the layout change so that the widening to
			// wrap_content is animated.
			TransitionManager.beginDelayedTransition(lExtTextView.contentView);
			View contentView = lExtTextView.contentView;
			ViewGroup.LayoutParams layoutParams;

			if (contentView != null) {
				layoutParams = contentView.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				lExtTextView.contentView.setLayoutParams(layoutParams);
			}
			// Children 1 to 3 of the button row are shown, so the row needs at least four
			// children.
			lExtTextView.buttonRow.getChildAt(1).setVisibility(View.VISIBLE);
			lExtTextView.buttonRow.getChildAt(2).setVisibility(View.VISIBLE);
			lExtTextView.buttonRow.getChildAt(3).setVisibility(View.VISIBLE);
		}

		pView.setTag(!lExpanded);
	}
}
