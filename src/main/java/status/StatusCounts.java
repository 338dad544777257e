/*
 * Mutable counter pair, both zero until the reader fills them in.
 */
package status;

/**
 * Counts shown by the status-bar summary: open tasks that are overdue and open tasks due later
 * today (rows 1 and 2 of AppContProvider.STATUS_URI, read by TaskUtils.readStatusCounts).
 */
public final class StatusCounts {
    public int overdueCount;
    public int todayCount;
}
