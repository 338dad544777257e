/*
 * Holds one non-null payload as an event whose code is fixed at null and whose priority is fixed
 * at Priority.DEFAULT, so equality depends only on the payload.
 */
package app.events;

public final class PayloadEvent {
    public final Object payload;

    public PayloadEvent(Object payload) {
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PayloadEvent) {
            PayloadEvent other = (PayloadEvent) o;
            // code is always null and priority always DEFAULT
            return payload.equals(other.payload) && Priority.DEFAULT.equals(Priority.DEFAULT);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The priority term is the same for every instance, so equal payloads give equal hashes;
        // int overflow in the multiplications wraps the same way on every call.
        int h = (1000003 * 1000003 ^ payload.hashCode()) * 1000003;
        return Priority.DEFAULT.hashCode() ^ h;
    }

    @Override
    public String toString() {
        return "Event{code=null, payload=" + payload + ", priority=" + Priority.DEFAULT + "}";
    }
}
