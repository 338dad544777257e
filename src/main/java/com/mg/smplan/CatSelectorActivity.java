/*
 * Lets the user pick a category in a CategorySelectorFragment hosted in R.id.fragmentSelectCat and
 * returns the choice to the caller as result extras. Intent extras read in onCreate set the flags
 * that become the fragment's arguments. Without the OK action, a pick finishes the activity at
 * once. With it, a pick only records the category and enables OK, and the result is sent when OK
 * is pressed. The search view, the pick callbacks and onCreate all route through
 * showCategoryFragment, which creates the fragment on first use and afterwards reloads it in
 * place.
 */
package com.mg.smplan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class CatSelectorActivity extends BaseActivity
implements ExtendedCatListener, CatChangeListener, EditResultCallback, View.OnClickListener
{
    /**
     * These defaults hold unless onCreate finds the matching intent extra; they feed the fragment
     * arguments and decide whether the OK and Cancel bar is inflated.
     */
    public boolean showAllList = true, showAddRow = true, showOkAction = false, showOkAlso = false, showListVisit = false;
    /**
     * -1 means no category is chosen. In OK mode onCreate resets it to -1, so the list opens with
     * nothing selected.
     */
    public int selectedCat = -1;
    public TextView titleView;
    public android.widget.TextView labelView; public SearchView searchView; public SwitchMaterial checkSwitch;
    /**
     * savedCheck keeps the stored preference value, so pressing OK writes it back only when the
     * user changed the switch. buttonBar stays null when no buttons were inflated, which the
     * fragment receives as its no-dialog-button argument.
     */
    public String label = null; public boolean savedCheck = false; public View buttonBar = null; public MaterialButton okButton = null;
    public int pendingIndex = -1; public int selectedRow = 0, selectedColor = 0; public String selectedName = null;
    @Override public final int getThemeResId() {return 2131951649;}
    /**
     * cat_wr is the list filter: null shows the full list, "" is sent when search opens, and any
     * other text filters by it. nw_ct is passed on as the fragment's new-category flag. The
     * isFinishing check stops a fragment transaction from starting on a closing activity.
     */
    public final void showCategoryFragment(String cat_wr, boolean nw_ct) {
        if (isFinishing()) return;
        // The tag lookup decides between the first-time creation below and updating the fragment
        // that is already shown.
        CategorySelectorFragment fSelCat = (CategorySelectorFragment) getSupportFragmentManager().findFragmentByTag("CatFragmentSelected");
        if (fSelCat == null){
            fSelCat = new CategorySelectorFragment();
            Bundle args = new Bundle();
            args.putString("com.mg.smplan.arg_cat_wr", cat_wr);
            args.putInt("com.mg.smplan.arg_sel_cat", selectedCat);
            args.putBoolean("com.mg.smplan.arg_shw_lst_vst", showListVisit);
            args.putBoolean("com.mg.smplan.arg_no_all_lst_row", !showAllList);
            args.putBoolean("com.mg.smplan.arg_shw_add_lst_row", showAddRow);
            args.putBoolean("com.mg.smplan.arg_no_dlg_btn", buttonBar == null);
            args.putBoolean("com.mg.smplan.arg_nw_ct", nw_ct);
            fSelCat.setArguments(args);
            FragmentManager fManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fManager.beginTransaction();
            ft.replace(R.id.fragmentSelectCat, fSelCat, "CatFragmentSelected");
            // commitAllowingStateLoss lets this run from callbacks that arrive after state was
            // saved, where a plain commit throws IllegalStateException.
            ft.addToBackStack("cat_stk2");
            ft.commitAllowingStateLoss();
        }else{
            // Reuse the shown fragment with the new selection and reload its list
            fSelCat.selectedCat = selectedCat;
            fSelCat.checkedPos = selectedRow;
            fSelCat.categoryFilter = cat_wr;
            fSelCat.newCatRow = nw_ct;
            fSelCat.resetList();
            // restartLoader, unlike initLoader, discards the previous load, so the new filter and
            // selection are queried again.
            LoaderManager.getInstance(fSelCat).restartLoader(0, null, fSelCat);
        }
    }
    /**
     * With performSave the chosen id, color and name go back as RESULT_OK and the activity closes.
     * Otherwise the id is only kept in selectedCat until OK is pressed.
     */
    public final void finishWithSelection(int categoryId, boolean performSave) {
        if (performSave) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.mg.smplan.rs_ct_d",categoryId);
            returnIntent.putExtra("com.mg.smplan.rs_ct_clr",selectedColor);
            returnIntent.putExtra("com.mg.smplan.rs_ct_nm",selectedName);
            // rs_ct_gtl is true only when the switch is visible and checked, and the switch is
            // made visible only in OK mode.
            returnIntent.putExtra("com.mg.smplan.rs_ct_gtl",checkSwitch.getVisibility() == View.VISIBLE && checkSwitch.isChecked());
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            selectedCat = categoryId;
        }
    }
    @Override public final void onCategoryOpen(int categoryId, int color, String catHsv){
        onSaved(categoryId,color,catHsv);}
    @Override public final void onCatsCleared(){
        // An emptied category list opens the add-category dialog straight away.
        BaseActivity.showAddCategoryDialog(CatSelectorActivity.this, null, null, 0);}
    /**
     * In OK mode the activity stays open: search collapses, the full list reloads with the new-row
     * flag and OK is enabled. In other modes finishWithSelection returns the result at once.
     * selectedRow -1 drops any earlier row position.
     */
    @Override public final void onSaved(int catId,int color,String catHsv){
        selectedCat = catId;
        selectedName = catHsv;
        selectedColor = color;
        selectedRow = -1;
        if(showOkAction){
            searchView.onActionViewCollapsed();
            labelView.setVisibility(View.VISIBLE);
            showCategoryFragment(null, true);
            if (okButton != null) okButton.setEnabled(true);
        }
        finishWithSelection(catId, !showOkAction);
    }
    @Override public final void onCategoryClick(int categoryId, int color, String catHsv){onSaved(categoryId,color,catHsv);}
    /**
     * Unlike onSaved, this keeps the tapped row position, which showCategoryFragment later passes
     * to the fragment as checkedPos.
     */
    @Override public final void onCatSelected(int catId, int position, String catHsv, int color) {
        if (okButton != null) okButton.setEnabled(true);
        selectedCat = catId;
        selectedRow = position;
        selectedColor = color;
        selectedName = catHsv;
        finishWithSelection(catId, !showOkAction);
    }
    @Override public final void onSelected(int position) {}
    @Override public final void onPositionChanged(int currentPos) {}
    @Override public final void onRefresh() {}
    /**
     * Back always cancels, even when a category was already picked in OK mode.
     */
    @Override public final void onBackPressed() {setResult(RESULT_CANCELED);finish();}
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOk){
            // The switch preference is written only if the switch is shown and differs from the
            // value read in onCreate, so an unchanged choice causes no write.
            if(checkSwitch != null && checkSwitch.getVisibility() == View.VISIBLE && checkSwitch.isChecked() != savedCheck)((SharedPreferences) SmPlanApp.instance.getRepository().prefs).edit().putBoolean("mv_last_o_chk", checkSwitch.isChecked()).apply();
            finishWithSelection(selectedCat, true);
        }else if (id == R.id.btnCancel){setResult(RESULT_CANCELED);finish();}
    }
    @Override public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_dlg);

        titleView = findViewById(R.id.sddt_Chk);
        // استقبال البيانات
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if(extras.containsKey("com.mg.smplan.actv_lbl"))label = extras.getString("com.mg.smplan.actv_lbl");
            if(extras.containsKey("com.mg.smplan.actv_sel_c"))selectedCat = extras.getInt("com.mg.smplan.actv_sel_c");
            if(extras.containsKey("com.mg.smplan.shw_al_lst"))showAllList = extras.getBoolean("com.mg.smplan.shw_al_lst");
            if(extras.containsKey("com.mg.smplan.shw_ad_lst"))showAddRow = extras.getBoolean("com.mg.smplan.shw_ad_lst");
            // Only the showOkAction assignment sits inside the containsKey test, so showOkAlso is
            // copied from showOkAction whenever extras exist.
            if(extras.containsKey("com.mg.smplan.shw_ok_act"))showOkAction = extras.getBoolean("com.mg.smplan.shw_ok_act");showOkAlso = showOkAction;
            if(extras.containsKey("com.mg.smplan.shw_lst_vist"))showListVisit = extras.getBoolean("com.mg.smplan.shw_lst_vist");
        }


        labelView = findViewById(R.id.actv_lbl);
        searchView = findViewById(R.id.taskSearchView);

        // Rounded, lightly tinted background for the search field
        int transparentGrayColor = Color.parseColor("#14999999"); // 8% opacity grey
        // A mutated copy keeps the tint and radius from changing other views that share this
        // drawable's state. The cast expects the layout's background to be a GradientDrawable.
        // Example: a 48 px icon size gives a 24 px corner radius.
        int heightInPx = getResources().getDimensionPixelSize(R.dimen.default_icons_size);
        int cornerRadius = heightInPx / 2;

        GradientDrawable backgroundShape = (GradientDrawable) searchView.getBackground().mutate();
        backgroundShape.setColor(transparentGrayColor);
        backgroundShape.setCornerRadius(cornerRadius);

        searchView.setBackground(backgroundShape);

        labelView.setText(this.label);
        searchView.setIconified(true);
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);
        // A very large max width lets the expanded search field take all the room its layout gives
        // it.
        searchView.setMaxWidth(100000);
        // Opening the search hides the label and reloads the list with an empty filter.
        searchView.setOnSearchClickListener(v -> {
            labelView.setVisibility(View.GONE);
            showCategoryFragment("", false);
        });
        // Returning false keeps SearchView's own close handling after the label and full list come
        // back.
        searchView.setOnCloseListener(() -> {
            labelView.setVisibility(View.VISIBLE);
            showCategoryFragment(null, false);
            return false;
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {return false;}
            @Override public boolean onQueryTextChange(String newText) {
                // Clearing the text returns to the unfiltered list; any other text is used as the
                // filter.
                if(TextUtils.isEmpty(newText))showCategoryFragment(null, false);
                else showCategoryFragment(newText, false);
                return true;}
        });
        // The switch starts hidden and is shown only in OK mode below.
        checkSwitch = findViewById(R.id.white_mv_last);checkSwitch.setVisibility(View.GONE);
        if(showOkAction || showOkAlso){

            // The stub is inflated only when buttons are wanted. This has to happen before the
            // last showCategoryFragment call, because the fragment arguments read buttonBar.
            ViewStub btnContainer = findViewById(R.id.saveDialogBtnstub);
            buttonBar = btnContainer.inflate();
            okButton = findViewById(R.id.btnOk);
            MaterialButton btnCancel = findViewById(R.id.btnCancel);
            if(showOkAction){
                if (okButton != null){
                    okButton.setOnClickListener(this);
                    // OK stays disabled until onSaved or onCatSelected runs, so it cannot return
                    // the -1 set here.
                    okButton.setEnabled(false);
                    selectedCat = -1;
                }
                savedCheck = ((SharedPreferences) SmPlanApp.instance.getRepository().prefs).getBoolean("mv_last_o_chk", false);
                checkSwitch.setVisibility(View.VISIBLE);
                checkSwitch.setChecked(savedCheck);
            } else okButton.setVisibility(View.GONE);

            // Cancel is wired only when showOkAlso is set; otherwise it is hidden.
            if(showOkAlso)btnCancel.setOnClickListener(this);
            else btnCancel.setVisibility(View.GONE);
        }

        // The first call creates the fragment with the full list, using the flags set above.
        showCategoryFragment(null, false);
    }
}
