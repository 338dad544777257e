/*
 * A labeled category picker row with a label and an optional add button. The constructor reads the
 * XML attributes first, so showAddBtn and noAllListItem are known before the layout is inflated
 * and the starting selection is chosen. It then asks TaskUtils to load the selected category's
 * info through a callback. Taps are forwarded to the SelectionListener, and select updates the
 * stored id, color and label.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings({ "SameParameterValue", "unused" })
public class MyCatSpinnerView extends LinearLayout implements View.OnClickListener{
  // Hex string from the last select call; null until then.
  public String colorStr;
  // Starts at 0 when noAllListItem is set, else at -2; isDefaultColor treats any negative value as
  // the default color.
  public int selectedValue = -2;
  // Defaults to the new-category string when no prompt was set before inflation.
  public String prompt = null;
  public final TextView labelView;
  public final FrameLayout addButton;
  public boolean showAddBtn = true;
  public boolean noAllListItem = true;
  public boolean dependsNightMode = true;
  public SelectionListener listener;

  public MyCatSpinnerView(Context ct, AttributeSet attrs){
    super(ct, attrs);
    setViewAttrs(attrs);
    if(prompt == null) prompt = getContext().getString(R.string.NewCategory);
    final View root = LayoutInflater.from(getContext()).inflate(R.layout.spi_recept, (ViewGroup) getRootView(), true);
    labelView = root.findViewById(R.id.text1);
    addButton = root.findViewById(R.id.faul);
    if(!showAddBtn) addButton.setVisibility(View.GONE);
    labelView.setOnClickListener(this);
    addButton.setOnClickListener(this);
    // Chooses the first selection from the attribute read above and loads its info.
    if(noAllListItem) selectedValue = 0;
    else selectedValue = -2;
    if(!showAddBtn) addButton.setVisibility(View.GONE);
    TaskUtils.loadCategoryInfo(getContext(), selectedValue, new CategoryInfoCallback(this, 10));
  }
  private void setViewAttrs(AttributeSet attrs){
    TypedArray typedArray = null;
    try{
      typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MyCatSpinnerView);
      // Attribute index 1 is showAddBtn and index 0 is noAllListItem, both defaulting to true;
      // recycle runs in finally so the array is released even if a read throws.
      showAddBtn = typedArray.getBoolean(1, true);
      noAllListItem = typedArray.getBoolean(0, true);
    }finally{
      if (null != typedArray)
        typedArray.recycle();
    }
  }
  // Returns false only for a real selection (0 or above) with a non-null color that is not empty,
  // "#fafafa", "#ffffff" or "0". For example, id 3 with "#ff0000" gives false.
  public final boolean isDefaultColor(){
    if(selectedValue >= 0) {
      if (colorStr != null) {
        boolean default_color = colorStr.isEmpty() ||
                TextUtils.equals("#fafafa", colorStr) ||
                TextUtils.equals("#ffffff", colorStr) ||
                TextUtils.equals("0", colorStr);
        return default_color;
      }
    }
    return true;
  }
  // Stores the id, the color as a hex string and the label, then notifies the listener with the
  // raw color and title.
  public final void select(int id, int color, String title){
    selectedValue = id;
    colorStr = TaskUtils.toHexColor(color);
    labelView.setText(title);
    if (listener != null) listener.onTitleChanged(color, title);
  }
  public String getColor_str(){
    return colorStr;
  }
  public int getSelected_val(){
    return selectedValue;
  }
  @Override
  final public void onClick(View v){
    // With no listener attached, taps do nothing.
    if(listener == null) return;
    final int vid = v.getId();
    if(vid == R.id.text1) listener.onColorAdded(prompt, selectedValue, noAllListItem);
    else if(vid == R.id.faul) listener.onConfirm();
  }
  public void setDepends_night_mode(boolean m){
    dependsNightMode = m;
  }
  public void setNoAllListItem(boolean y){
    noAllListItem = y;
  }
  public void setOnCatSelectedListener(SelectionListener listener){
    this.listener = listener;
  }
  public void setPrompt(String p){
    this.prompt = p;
  }
  // Sets the id and reloads the category info the same way the constructor does.
  public void setSelected_valI(int id){
    this.selectedValue = id;
    TaskUtils.loadCategoryInfo(getContext(), selectedValue, new CategoryInfoCallback(this, 10));
  }
  public void setShowAddBtn(boolean y){
    showAddBtn = y;
    // Hides or shows the button at once, on top of storing the flag.
    if(addButton != null) addButton.setVisibility(y ? View.VISIBLE : View.GONE);
  }
}
