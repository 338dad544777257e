/*
 * Gson fills the fields by JSON name; items holds this page's lists, and any field absent from the
 * response stays null.
 */
package com.mg.smplan.data_models;

import java.util.List;

/**
 * One page of task lists; the etag changes whenever a list is created, renamed or deleted.
 */
public class MyTaskLists {
    public String kind;
    public String etag;
    public String nextPageToken;
    public List<MyTaskList> items;
}
