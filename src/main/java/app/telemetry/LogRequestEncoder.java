/*
 * Hands a BatchedLogRequest's whole list to the context under the single key "logRequest", so the
 * list is passed as one value.
 */
package app.telemetry;

import java.io.IOException;

public final class LogRequestEncoder implements P1.d_2 {
    public static final LogRequestEncoder INSTANCE = new LogRequestEncoder();
    public static final P1.c_2 LOG_REQUEST_KEY = P1.c_2.a("logRequest");

    @Override
    public final void a(Object obj, Object obj2) throws IOException {
        BatchedLogRequest batchedLogRequest = (BatchedLogRequest) ((LogRequest) obj);
        ((P1.e_2) obj2).d(LOG_REQUEST_KEY, batchedLogRequest.logRequests);
    }
}
