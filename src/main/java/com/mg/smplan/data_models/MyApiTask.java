/*
 * Plain fields that Gson fills from and writes to the JSON of one task; the times stay as strings
 * and are not parsed here.
 */
package com.mg.smplan.data_models;

/**
 * A Google Tasks task (Gson model). status is "needsAction" or "completed"; due, completed and
 * updated are RFC 3339 instants. Null fields are left out of request bodies.
 */
public class MyApiTask {
    public String id;
    public String title;
    public String notes;
    public String status;
    public String due;
    public String completed;
    public String updated;
    /**
     * deleted is a primitive, so it reads false when the JSON leaves it out.
     */
    public boolean deleted;
}
