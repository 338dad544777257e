/*
 * Click handler for AddCategoryDialog. Mode 0 serves the edit panel, and any other mode reports a
 * chosen category. In mode 0 the collapse icon goes back from the color panel to the main panel
 * and commits the highlighted color. The save button validates the name, then writes the default
 * color preference, inserts a new category or updates the existing one through the content
 * provider. Results reach the dialog's resultCallback or changeListener, and most paths end by
 * dismissing the dialog.
 */
package com.mg.smplan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final AddCategoryDialog dialog;

    public DialogClickListener(AddCategoryDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                AddCategoryDialog dialog = this.dialog;
                int viewId = v.getId();
                // The expand icon hands the whole finishing step to the dialog's onDoneClicked.
                if (viewId == R.id.expandIcon) {
                    dialog.onDoneClicked();
                } else if (viewId == R.id.collapseIcon) {
                    dialog.colorPanel.setVisibility(View.GONE);
                    dialog.mainPanel.setVisibility(View.VISIBLE);
                    dialog.colorPicker.setExpandable(false);
                    MyColorPicker colorPicker = dialog.colorPicker;
                    // A highlighted cell becomes the picker's selected color; with no cell
                    // highlighted, the previous selectedColor stays.
                    ColorCell selectedCell = colorPicker.selectedCell;
                    if (selectedCell != null) {
                        colorPicker.selectedColor = selectedCell.color;
                    }
                    colorPicker.selectedCell = null;
                    colorPicker.requestLayout();
                } else {
                    if (viewId == R.id.save_button) {
                        // Blank or missing text yields an empty name; otherwise inner newlines
                        // become spaces, so the text "  Work", newline, "Home " becomes "Work
                        // Home".
                        String trim = (dialog.nameEdit.getText() == null || dialog.nameEdit.getText().toString().trim().isEmpty())
                                ? "" : dialog.nameEdit.getText().toString().trim();
                        if (trim != null && !trim.isEmpty()) trim = trim.replace("\n", " ").trim();

                        // An empty name keeps the dialog open, marks the hint color and shows a
                        // toast.
                        if (trim.isEmpty()) {
                            dialog.nameEdit.setHintTextColor(ContextCompat.getColor(dialog.requireContext(), 2131099729));
                            Toast.makeText(dialog.requireContext(), 2131886250, Toast.LENGTH_LONG).show();
                            return;
                        }

                        boolean isNameChanged = false;
                        if (!dialog.isNew) {
                            String currentName = dialog.catName;
                            if (currentName != null && !currentName.isEmpty())
                                currentName = currentName.replace("\n", " ").trim();

                            // The stored name is normalized the same way before comparing, so a
                            // difference of newlines only does not count as a change.
                            isNameChanged = !TextUtils.equals(currentName, trim);
                            // An unchanged name and color closes the dialog without writing; a
                            // missing, empty or "0" default color compares as white (#ffffff).
                            if (!isNameChanged && dialog.selectedColor == Color.parseColor((dialog.defaultColor == null || dialog.defaultColor.isEmpty() || "0".equals(dialog.defaultColor)) ? "#ffffff" : dialog.defaultColor)) {
                                dialog.dismiss();
                                return;
                            }
                        }

                        // The system category stores only its color, in preferences and in the
                        // static TaskUtils.defaultColorValue, then reports id 0.
                        if (dialog.isSystemCat) {
                            PrefsHelper prefsHolder = dialog.prefsHolder;
                            int color = dialog.selectedColor;
                            String colorValue = "0";
                            // Color 0 and -1 (opaque white as an int) are both stored as "0"; any
                            // other color is stored as hex.
                            if (color != 0 && -1 != color) {
                                colorValue = TaskUtils.toHexColor(color);
                            }
                            TaskUtils.defaultColorValue = colorValue;
                            ((SharedPreferences) prefsHolder.prefs).edit().putString("def_l_clr", colorValue).apply();
                            dialog.resultCallback.onSelected(0);
                            if (dialog.getDialog() != null) {
                                dialog.getDialog().dismiss();
                            }
                            return;
                        } else if (dialog.isNew) {
                            // When checkName returns true the save stops and the dialog stays
                            // open.
                            if (dialog.checkName(trim)) {
                                return;
                            }

                            String hexColor = TaskUtils.toHexColor(dialog.selectedColor);
                            int newId = -1, maxOrder = dialog.initialOrder;
                            // A negative initial order falls back to 9999, so the new category
                            // gets order initialOrder + 1, or 10000.
                            if (maxOrder < 0) {
                                maxOrder = 9999;
                            }
                            // Only the stored name is cut to 2000 characters.
                            String name = trim.length() > 2000 ? trim.substring(0, 2000) : trim;

                            ContentResolver resolver = dialog.requireContext().getContentResolver();
                            Uri categoriesUri = AppContProvider.catUri;
                            String hsv = TaskUtils.toHsvString(dialog.requireContext(), hexColor);
                            ContentValues values = new ContentValues();
                            values.put("_n", name);
                            values.put("_c_clr", hexColor);
                            values.put("_c_hsv", hsv);
                            values.put("_c_hsv", hsv);
                            values.put("_cd", Long.valueOf(System.currentTimeMillis()));
                            values.put("_c_ord", Integer.valueOf(maxOrder + 1));
                            values.put("_c_upd_dt", Long.valueOf(System.currentTimeMillis()));
                            Uri insertedUri = resolver.insert(categoriesUri, values);

                            // The new id comes from the last path segment of the returned URI; a
                            // null URI gives -1 and an unparsable segment gives the fallback 0,
                            // and neither passes the check below.
                            newId = (insertedUri != null && insertedUri.getLastPathSegment() != null)
                                    ? TaskUtils.parseIntOr(0, insertedUri.getLastPathSegment()) : -1;

                            if (newId > 0) {
                                Toast.makeText(dialog.requireActivity(), 2131886356, Toast.LENGTH_LONG).show();

                                // A zero initial color is replaced by the color parsed from the
                                // saved hex value for the current night mode.
                                int categoryColor = dialog.initialColor;
                                if (categoryColor == 0) {
                                    categoryColor = TaskUtils.parseColor(dialog.requireActivity(), hexColor, TaskUtils.nightMode);
                                }

                                EditResultCallback callback = dialog.resultCallback;
                                callback.onSaved(newId, categoryColor, trim);
                            }
                        } else if (!TextUtils.equals(dialog.catName, trim) && dialog.checkName(trim)) {
                            return;
                        } else {
                            Uri targetUri = dialog.catUri;
                            String finalColor = TaskUtils.toHexColor(dialog.selectedColor);
                            String originalName = dialog.catName;
                            ContentResolver resolver = dialog.requireContext().getContentResolver();
                            String hsv = TaskUtils.toHsvString(dialog.requireContext(), finalColor);
                            boolean nameChanged = !TextUtils.equals(trim, originalName);
                            ContentValues values = new ContentValues();
                            values.put("_n", trim);
                            values.put("_c_clr", finalColor);
                            values.put("_c_hsv", hsv);
                            // A rename also refreshes the update time and clears _c_min_upd; an
                            // edit of the color alone leaves both untouched.
                            if (nameChanged) {
                                values.put("_c_upd_dt", Long.valueOf(System.currentTimeMillis()));
                                values.putNull("_c_min_upd");
                            }
                            resolver.update(targetUri, values, null, null);

                            // The id is read from the category URI; a null URI or the -1 fallback
                            // skips the callback.
                            int entityId = targetUri == null
                                    ? -1
                                    : TaskUtils.parseIntOr(-1, targetUri.getLastPathSegment());

                            if (entityId != -1) {
                                dialog.resultCallback.onSelected(entityId);
                            }
                        }
                    } else if (viewId == R.id.cancel_button && dialog.getDialog() != null) {
                        dialog.getDialog().dismiss();
                    }

                    // Every mode 0 click that reaches this point closes the dialog, including
                    // unknown view ids and completed saves.
                    if (dialog.getDialog() != null) {
                        dialog.getDialog().dismiss();
                    }
                }
                break;
            default:
                // When no change listener is set nothing happens, not even dismissal.
                if (this.dialog.changeListener != null) {
                    // The selected view's tag holds its position, -1 when unset
                    int position = this.dialog.resultCard.getTag() == null
                            ? -1 : (Integer) this.dialog.resultCard.getTag();
                    if (position != 0) {
                        // Negative positions report nothing but still close the dialog.
                        if (position >= 0) {
                            // The name view's tag must hold the category color as an Integer.
                            int color = (Integer) this.dialog.resultName.getTag();
                            String label = this.dialog.resultName.getText().toString();
                            if (this.dialog.toggleSwitch.isChecked()) {
                                this.dialog.changeListener.onCategoryClick(position, color, label);
                            } else {
                                // Enable the category before reporting it
                                this.dialog.toggleSwitch.setChecked(true);
                                TaskUtils.setCategoryEnabled(1, position, this.dialog.requireContext());
                                CatListActivity.launchCategory(this.dialog.requireContext(), position);
                                Toast.makeText(this.dialog.requireActivity(), 2131886619, Toast.LENGTH_SHORT).show();
                                this.dialog.changeListener.onCategoryOpen(position, color, label);
                            }
                        }
                    } else {
                        // Position 0 uses the default color and a fixed label
                        this.dialog.changeListener.onCategoryClick(
                                position,
                                TaskUtils.parseColor(this.dialog.requireContext(), TaskUtils.defaultColorValue, TaskUtils.nightMode),
                                this.dialog.getString(2131886469)
                        );
                    }

                    if (this.dialog.getDialog() != null) {
                        this.dialog.getDialog().dismiss();
                    }
                }
                break;
        }
    }
}
