/*
 * Dialog fragment that creates a new category or edits an existing one, letting the user set a
 * name and a colour. onAttach stores the host callbacks and onCreate reads the arguments;
 * initState then derives isNew, isSystemCat and prefsHolder, which onCreateDialog and
 * onViewCreated both depend on. onCreateView binds the views and routes the icon, button and
 * result-card clicks to DialogClickListener. onViewCreated fills the name and colour from the
 * defaults, from the built-in category strings or from a content provider row. checkName compares
 * a name with the built-in names and with stored categories and reports a match through the hint
 * and result card. The picker's last-touched colour is read from the "cat_lst_c_clr" preference
 * and written back in onDetach.
 */
package com.mg.smplan;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

/**
 * Implements SelectionMarker so the dialog can register itself with the colour grid through
 * setOnColorSelectListener in onCreateView.
 */
public class AddCategoryDialog extends AppCompatDialogFragment implements SelectionMarker {
    public TextView titleView;
    public SwitchMaterial toggleSwitch;
    public Uri catUri;
    public EditResultCallback resultCallback;
    public MyColorPicker colorPicker;
    public AppCompatImageView expandIcon, collapseIcon;
    public EditText nameEdit;
    public TextView hintText;
    public MaterialCardView resultCard;
    public TextView resultName;
    public TextView subtitleText;
    /**
     * Name of the category being edited, set in onViewCreated from a string resource for the
     * system category or from the "_n" column otherwise.
     */
    public String catName;
    /**
     * A value of 0 means no preset colour; initialOrder is read only when a colour argument is
     * present, so otherwise it stays -1.
     */
    public int initialColor = 0, initialOrder = -1;
    /**
     * Recomputed in initState as catUri == null, so it is true until an argument or refresh
     * supplies a Uri.
     */
    public boolean isNew = true;
    /**
     * True only when catUri's last path segment yields 0 through TaskUtils.parseIntOr(0, ...).
     */
    public boolean isSystemCat = false;
    public boolean isTablet = false;
    /**
     * Stored "_c_clr" string of the edited category; null, empty or "0" counts as no colour when
     * the picker is filled.
     */
    public String defaultColor = null;
    public PrefsHelper prefsHolder = null;
    public int selectedColor = 0;
    public int displayColor = 0;
    /**
     * Bound to this dialog; showHint removes it and adds it again so that it is registered once.
     */
    public final CategoryNameWatcher watcher = new CategoryNameWatcher(this);
    /** The colour panel's collapse icon and the main panel's expand icon (DialogClickListener). */
    public View colorPanel, mainPanel;
    /** The box around nameEdit; its hint is tinted with the picked colour (ListPostRunnable 16). */
    public TextInputLayout inputLayout;
    /**
     * Stays null unless the host implements CatChangeListener. When it is null, checkName only
     * shows the hint; otherwise checkName also fills the result card.
     */
    public CatChangeListener changeListener = null;

    /**
     * Removes all whitespace and compares case-insensitively in the default locale, so "All
     * Lists" matches "all lists". A null first name returns false; name2 must be non-null whenever
     * name is.
     */
    public static boolean namesMatch(String name, String name2) {
        if (name != null) {
            name = name.replaceAll("(\\s+)", "");
            name2 = name2.replaceAll("(\\s+)", "");
            return TextUtils.equals(name.toLowerCase(Locale.getDefault()), name2.toLowerCase(Locale.getDefault()));
        } else return false;
    }

    /**
     * Removing the watcher before adding it prevents repeated calls from stacking duplicate
     * listeners, and the finally block re-adds it even if the removal throws.
     */
    public final void showHint() {
        hintText.setVisibility(View.VISIBLE);

        try {
            nameEdit.removeTextChangedListener(watcher);
        } catch (Exception ignored) {
        } finally {
            nameEdit.addTextChangedListener(watcher);
        }
    }

    /**
     * A negative status means no match: it returns false and leaves the card untouched. Otherwise
     * the card is tagged with the id and resultName with the undarkened colour, and the card and
     * switch thumb are tinted. A colour of 0 keeps the previous tint. A status other than 1
     * darkens the colour by 0.6 and leaves the switch unchecked.
     */
    public final boolean showResult(int id, int status, String cat, int catColor) {
        if (status >= 0) {
            showHint();
            resultCard.setTag(id);
            if (catColor != 0) {
                resultName.setTag(catColor);
                if (status != 1) catColor = TaskUtils.darkenColor(catColor, 0.6f);
                resultCard.setCardBackgroundColor(catColor);
                toggleSwitch.setThumbTintList(ColorStateList.valueOf(catColor));
            }
            resultName.setText(cat);
            toggleSwitch.setChecked(status == 1);
            toggleSwitch.setText(status == 1 ? 2131886619 : 2131886618);
            resultCard.setVisibility(View.VISIBLE);
            return true;
        } else return false;
    }

    /**
     * Swaps the icons and makes the grid expandable. The selected cell's colour is copied into
     * selectedColor before the cell reference is cleared and the grid is laid out again. The last
     * touched colour is then restored from preferences, defaulting to 0.
     */
    public final void expandPicker() {
        expandIcon.setVisibility(View.GONE);
        collapseIcon.setVisibility(View.VISIBLE);
        colorPicker.setExpandable(true);
        if (colorPicker.selectedCell != null) colorPicker.selectedColor =
                colorPicker.selectedCell.color;
        colorPicker.selectedCell = null;
        colorPicker.requestLayout();
        colorPicker.setLastTouchedColor(((SharedPreferences) prefsHolder.prefs).getInt("cat_lst_c_clr", 0));
    }

    /**
     * Returns true when the name is already taken, checking the built-in names first and the
     * stored categories second.
     */
    public final boolean checkName(String name) {
        String catName2 = getString(2131886469);
        // A match against the first resource or "Default" keeps catName2 as that string. A match
        // against the second resource or "All lists" replaces it with the second resource, so "
        // all lists " shows the localized name. Anything else sets catName2 to null.
        if (!namesMatch(catName2, name) && !namesMatch(name, "Default")) {
            if (namesMatch(getString(2131886468), name) || namesMatch(name, "All lists"))
                catName2 = getString(2131886468);
            else
                catName2 = null;
        }
        int color = 0;
        // A built-in name counts as taken: hint only without a listener, otherwise a card with id
        // 0, enabled status and the default colour, with the switch hidden.
        if (catName2 != null) {
            if (changeListener == null) {
                showHint();
                return true;
            }
            toggleSwitch.setVisibility(View.INVISIBLE);
            return showResult(0, 1, catName2, TaskUtils.parseColor(requireContext(), TaskUtils.defColor, TaskUtils.darkMode));
        }
        // Counts case-insensitive name matches in the category table; doubling single quotes keeps
        // a name such as O'Brien a single SQL literal ('O''Brien').
        if (changeListener == null) {
            if (TodoQueryBuilder.queryScalar(requireContext(), AppContProvider.realCatUri,
                    "count(case when lower(_n) = lower('" + name.replace("'", "''") + "') then 1 else null end)",
                    null, null) > 0) {
                showHint();
                return true;
            }
            return false;
        }
        // Loads the first matching row; when there is no row, state stays -1 and showResult
        // returns false. A null cursor also returns false.
        toggleSwitch.setVisibility(View.VISIBLE);
        int id = -1, state = -1;
        Cursor cursor = requireContext().getContentResolver().query(
                AppContProvider.realCatUri, new String[]{"_c_enbl", "_n", "_id", "_c_clr"},
                "lower(_n) = lower('" + name.replace("'", "''") + "')", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    state = cursor.getInt(0);
                    id = cursor.getInt(2);
                    catName2 = cursor.getString(1);
                    color =
                            TaskUtils.parseColor(requireContext(), cursor.getString(3), TaskUtils.darkMode);
                }
            } finally {
                cursor.close();
            }
            return showResult(id, state, catName2, color);
        }
        return false;
    }

    /**
     * The host must implement EditResultCallback or attaching throws; CatChangeListener is
     * optional and decides checkName's mode.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditResultCallback) {
            resultCallback = (EditResultCallback) context;
        } else
            throw new RuntimeException(context + " must implement OnNewCatAddedListener");
        if (context instanceof CatChangeListener) {
            changeListener = (CatChangeListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device-type flag: it keeps the keyboard from opening automatically in onCreateDialog and
        // keeps the hidden name field's space in onViewCreated.
        isTablet = getResources().getBoolean(2131034121);
        Bundle arguments = getArguments();
        if (arguments != null) {
            catUri = arguments.getParcelable("com.mg.smplan.CAT_URI");
            // The colour and the order arrive together, and both are read only when the colour key
            // exists.
            if (getArguments().containsKey("com.mg.smplan.CAT_CLR")) {
                initialColor =
                        TaskUtils.parseColorSafe(getArguments().getString("com.mg.smplan.CAT_CLR"));
                initialOrder = getArguments().getInt("com.mg.smplan.CAT_ORD");
            }
        }
        // Must run here, because onCreateDialog reads isNew and onViewCreated reads prefsHolder.
        initState();
    }

    /**
     * Uses a second title string for a new category. On phones, the keyboard is opened only when
     * no preset colour was passed, because a preset colour leads onViewCreated to expand the
     * picker.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AppCompatDialog(requireActivity(), 2131951640);
        String name = getString(2131886636);
        if (isNew && dialog.getWindow() != null) {
            name = getString(2131886638);
            if (!isTablet && initialColor == 0)
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.setTitle(name);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hint, result card, collapse icon and switch start hidden; checkName, showResult and
        // expandPicker reveal them later.
        View view = inflater.inflate(2131492954, container, false);
        hintText = view.findViewById(R.id.hint_text);
        hintText.setVisibility(View.GONE);
        resultName = view.findViewById(R.id.result_name);
        resultCard = view.findViewById(R.id.result_card);
        resultCard.setVisibility(View.GONE);
        colorPicker = view.findViewById(R.id.color_grid);
        titleView = view.findViewById(R.id.dialog_title_cat);
        colorPicker.setOnColorSelectListener(this);
        Button btnNegative = view.findViewById(R.id.cancel_button);
        subtitleText = view.findViewById(R.id.category_subtitle);
        subtitleText.setText(2131886276);
        Button btnPositive = view.findViewById(R.id.save_button);
        expandIcon = view.findViewById(R.id.expandIcon);
        collapseIcon = view.findViewById(R.id.collapseIcon);
        collapseIcon.setVisibility(View.GONE);
        mainPanel = expandIcon;
        colorPanel = collapseIcon;
        // One listener in mode 0 serves both icons and both buttons; the result card gets its own
        // listener in mode 1.
        View.OnClickListener listener = new DialogClickListener(this, 0);
        expandIcon.setOnClickListener(listener);
        collapseIcon.setOnClickListener(listener);
        btnNegative.setOnClickListener(listener);
        btnPositive.setOnClickListener(listener);
        nameEdit = view.findViewById(R.id.category_name);
        inputLayout = view.findViewById(R.id.category_name_layout);
        resultCard.setOnClickListener(new DialogClickListener(this, 1));
        toggleSwitch = view.findViewById(R.id.enable_switch);
        toggleSwitch.setVisibility(View.GONE);
        return view;
    }

    /**
     * Saves the picker's last touched colour for the next opening before dropping the host
     * callbacks.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        ((SharedPreferences) prefsHolder.prefs).edit().putInt("cat_lst_c_clr", colorPicker.getLastTouchedColor()).apply();
        resultCallback = null;
        changeListener = null;
    }

    /**
     * NumberFormatException from parsing the Uri segment just leaves isSystemCat false; the Uri
     * itself decides isNew.
     */
    public final void initState() {
        try {
            isSystemCat = catUri != null && catUri.getLastPathSegment() != null &&
                    TaskUtils.parseIntOr(0, catUri.getLastPathSegment()) == 0;
        } catch (NumberFormatException e) {
            isSystemCat = false;
        }
        prefsHolder = new PrefsHelper(requireContext().getApplicationContext());
        isNew = catUri == null;
    }

    /**
     * Has three branches. A new category preselects initialColor, expanding the picker, or selects
     * 0. The system category uses TaskUtils.defColor. Any other category loads its row through
     * catUri.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        colorPicker.setLastTouchedColor(((SharedPreferences) prefsHolder.prefs).getInt("cat_lst_c_clr", 0));
        if (isNew) {
            nameEdit.requestFocus();
            if (initialColor != 0) {
                expandPicker();
                colorPicker.setSelectedColor(initialColor);
            } else colorPicker.setSelectedColor(0);

        } else {
            titleView.setText(2131886636);
            if (isSystemCat) {
                expandPicker();
                catName = getString(2131886469);
                defaultColor = TaskUtils.defColor;
                // Tablets keep the hidden field's space with INVISIBLE, while phones collapse it
                // with GONE.
                nameEdit.setVisibility(isTablet ? View.INVISIBLE : View.GONE);
                nameEdit.setText(catName);
                subtitleText.setVisibility(View.VISIBLE);
                // Appends the name to the current subtitle text, giving "<subtitle> <name>".
                subtitleText.setText(String.format("%s %s",
                        subtitleText.getText(), catName));

                // An unset default colour falls back to white, so Color.parseColor always receives
                // a valid string.
                colorPicker.setSelectedColor(Color.parseColor(defaultColor == null || defaultColor.isEmpty() || "0".equals(defaultColor) ?
                        "#ffffff" : defaultColor));
            } else {
                nameEdit.setVisibility(View.VISIBLE);
                Cursor cursor = requireContext().getContentResolver().query(catUri,
                        new String[]{"_n", "_c_clr"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            catName = cursor.getString(0);
                            defaultColor = cursor.getString(1);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                expandPicker();
                // A stored colour of "0", "#ffffff" or empty is shown as no selection (0) rather
                // than as white.
                if (defaultColor != null && !defaultColor.isEmpty() && !TextUtils.equals("0", defaultColor) && !TextUtils.equals("#ffffff", defaultColor))
                    colorPicker.setSelectedColor(Color.parseColor(defaultColor));
                else colorPicker.setSelectedColor(0);
                nameEdit.setText(catName);
            }
        }
    }

    /** The expand icon: opens the full colour picker (DialogClickListener). */
    public final void onDoneClicked() {
        expandPicker();
    }

    /** Reloads the state after BaseActivity changed catUri, initialColor or initialOrder. */
    public final void refresh() {
        initState();
        // Re-runs the view setup with a null state only when the view exists; before that,
        // onViewCreated will pick up the new state itself.
        if (getView() != null) onViewCreated(getView(), null);
    }
}
