/*
 * Configures an inflated card row: sets its height, picks which pair of text views to show, and
 * rounds the icon background's corners. The two constructor blocks run in order on the same view,
 * and the resulting text and icon references are kept for later binding.
 */
package com.mg.smplan;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textview.MaterialTextView;

public final class CardViewHolder {
    public final TextView secondaryText;
    public final ImageView iconView;

    public final MaterialTextView primaryText;

    public CardViewHolder(View fone, boolean useRichText, int cardHeightPx) {
        // Apply height to main card
        ViewGroup.LayoutParams layoutParams = fone.getLayoutParams();
        // Assumes the view already carries layout params; the height is written back through
        // setLayoutParams so the change is applied.
        layoutParams.height = cardHeightPx;
        fone.setLayoutParams(layoutParams);

        {
            TextView primaryPlain = fone.findViewById(R.id.txt_con1);
            TextView secondaryPlain = fone.findViewById(R.id.txt_con2);

            MaterialTextView primaryRich = fone.findViewById(R.id.rt_txt_con1);
            MaterialTextView secondaryRich = fone.findViewById(R.id.rt_txt_con2);

            // In rich mode the views whose ids end in 2 are used and those ending in 1 are hidden;
            // otherwise it is the reverse, so exactly one rich and one plain view stay visible.
            if (useRichText) {
                primaryRich.setVisibility(View.GONE);

                primaryText = secondaryRich;
                secondaryText = secondaryPlain;

                primaryPlain.setVisibility(View.GONE);

                secondaryRich.setVisibility(View.VISIBLE);
            } else {
                primaryText = primaryRich;
                secondaryText = primaryPlain;

                secondaryPlain.setVisibility(View.GONE);

                secondaryRich.setVisibility(View.GONE);

                primaryRich.setVisibility(View.VISIBLE);
            }

            secondaryText.setVisibility(View.VISIBLE);
        }

        {
            iconView = fone.findViewById(R.id.action_bar);

            ViewGroup.LayoutParams lpIcon = iconView.getLayoutParams();
            // Corner radii scale with the icon height: a 50px icon gives r = 10 and r1 = 5.
            float r = lpIcon.height / 5.0f;
            float r1 = r / 2.0f;

            float[] radii;
            // The eight values run top-left, top-right, bottom-right, bottom-left as x,y pairs, so
            // the larger radius goes on the two corners on the side where icons sit.
            if (TaskUtils.iconsOnLeft)
                radii = new float[]{r, r, r1, r1, r1, r1, r, r};
            else
                radii = new float[]{r1, r1, r, r, r, r, r1, r1};

            ((GradientDrawable) iconView.getBackground().mutate()).setCornerRadii(radii);
        }
    }
}
