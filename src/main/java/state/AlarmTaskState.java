/*
 * Plain mutable holder: callers write and read the fields directly, and nothing here checks them.
 */
package state;

/**
 * State of one task row handed to DbUpdateCallback: the row's view holder and whether the row was
 * enabled; dismissed tells that the row was already faded out.
 */
public final class AlarmTaskState {
    public Object holder;
    public boolean enabled;
    public boolean dismissed;
}
