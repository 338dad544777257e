package com.mg.smplan;

/**
 * Host callbacks for opening or clicking a category by id.
 */
public interface CatChangeListener {
    void onCategoryOpen(int catId, int defInvertCheckList, String def);

    void onCategoryClick(int catId, int defInvertCheckList, String def);
}
