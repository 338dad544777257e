/*
 * Gson model of one response page; a present nextPageToken asks for the following page.
 */
package com.mg.smplan.data_models;

import java.util.List;

/**
 * One page of the tasks of a list; the etag changes when the list's tasks change.
 */
public class MyApiTasks {
    public String kind;
    public String etag;
    public String nextPageToken;
    /**
     * This stays null when the JSON has no items field.
     */
    public List<MyApiTask> items;
}
