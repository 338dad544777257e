package com.mg.smplan;

/**
 * Host of the list rows of the list manager (CatListActivity): the row listeners get it and cast
 * it to CatListActivity.
 */
public interface TaskActionCallback {
}
