package app.tasksync;

/**
 * Told when a sync ends. Implemented by MainActivity, which TaskSyncTask casts it back to.
 */
public interface SyncCallback {
}
