/*
 * Gson fills these public fields by matching JSON names; a field missing from the response stays
 * null.
 */
package com.mg.smplan.data_models;

/**
 * A Google Tasks task list as the Tasks REST API sends it (Gson model). "updated" is an RFC 3339
 * instant such as 2024-03-05T10:15:30.123Z.
 */
public class MyTaskList {
    public String kind;
    public String id;
    public String etag;
    public String title;
    public String updated;
    public String selfLink;
}
