package com.mg.smplan;

import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.textview.MaterialTextView;

/**
 * ITEM VIEW HOLDER - WRAPPER FOR MESSAGE ROW VIEWS
 */
public final class MessageViewHolder {                                          // ITEM VIEW HOLDER CLASS
    public final ImageView iconAltView;
    public final ImageView iconView;
    public final MaterialTextView titleText;
    public final MaterialTextView subtitleText;
    public final MaterialTextView badgeText;
    public final MaterialTextView detailText;
    public final View container;
    public final View divider;

    public MessageViewHolder(View rowView) {                                    // CONSTRUCTOR
        titleText = rowView.findViewById(R.id.title_text);                      // BIND TITLE TEXT VIEW
        subtitleText = rowView.findViewById(R.id.subtitle_text);                // BIND SUBTITLE TEXT VIEW
        badgeText = rowView.findViewById(R.id.badge_text);                      // BIND BADGE TEXT VIEW
        detailText = rowView.findViewById(R.id.detail_text);                    // BIND DETAIL TEXT VIEW
        container = rowView.findViewById(R.id.mainbg_layout);                   // BIND MAIN BACKGROUND CONTAINER LAYOUT VIEW
        iconView = rowView.findViewById(R.id.icon_view);                        // BIND ICON VIEW
        iconAltView = rowView.findViewById(R.id.icon_middle_view);              // BIND MIDDLE ICON VIEW
        divider = rowView.findViewById(R.id.divider_view);                      // BIND DIVIDER VIEW
    }                                                                           // CONSTRUCTOR END

    public final void showMessage(int iconResId, String subtitle, SpannableString detail) {  // DISPLAY MESSAGE ROW
        divider.setVisibility(View.VISIBLE);                                    // SHOW DIVIDER LINE
        iconAltView.setVisibility(View.GONE);                                   // HIDE MIDDLE ICON
        titleText.setVisibility(View.GONE);                                     // HIDE TITLE TEXT
        badgeText.setVisibility(View.GONE);                                     // HIDE BADGE TEXT
        detailText.setVisibility(View.VISIBLE);                                 // SHOW DETAIL TEXT
        subtitleText.setVisibility(View.VISIBLE);                               // SHOW SUBTITLE TEXT
        subtitleText.setText(subtitle);                                         // SET SUBTITLE TEXT
        detailText.setText(detail);                                             // SET DETAIL TEXT
        // Only row types 0 and 6 get an icon. Other types use INVISIBLE, not GONE, so the text
        // stays aligned.
        if (iconResId == 0 || iconResId == 6) {                                 // CHECK IF ROW TYPE HAS AN ICON
            iconView.setVisibility(View.VISIBLE);                               // SHOW ICON VIEW
            int iconResourceId = (iconResId == 0 ? R.drawable.ic_clear_all_fill : R.drawable.ic_info_fill); // CHOOSE ICON BASED ON FLAG
            iconView.setImageResource(iconResourceId);                          // SET ICON RESOURCE
        } else {                                                                // ELSE NO ICON
            iconView.setVisibility(View.INVISIBLE);                             // HIDE ICON VIEW
        }                                                                       // IF-ELSE END
    }                                                                           // DISPLAY METHOD END
}                                                                               // VIEW HOLDER CLASS END
