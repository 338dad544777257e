/*
 * Wraps a list of log requests as a value whose equality and hash depend only on that list's
 * contents.
 */
package app.telemetry;

import java.util.ArrayList;
import java.util.List;

public final class BatchedLogRequest extends LogRequest {
    public final List logRequests;

    /**
     * Keeps the given list itself, so later changes to it change equals and hashCode.
     */
    public BatchedLogRequest(ArrayList arrayList) {
        this.logRequests = arrayList;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LogRequest)) {
            return false;
        }
        return this.logRequests.equals(((BatchedLogRequest) ((LogRequest) obj)).logRequests);
    }

    public final int hashCode() {
        // An empty ArrayList hashes to 1, so an empty batch hashes to 1 ^ 1000003 = 1000002.
        return this.logRequests.hashCode() ^ 1000003;
    }

    public final String toString() {
        return "BatchedLogRequest{logRequests=" + this.logRequests + "}";
    }
}
