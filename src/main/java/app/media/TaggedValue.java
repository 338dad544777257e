/*
 * Holds five values set once by the constructor; there is no equals or hashCode, so instances
 * compare by identity.
 */
package app.media;

public final class TaggedValue {
    public final int id;
    public final String label;
    public final long timestamp;
    public final boolean flag;
    public final String tag;

    public TaggedValue(int id, String label, long timestamp, boolean flag, String tag) {
        this.id = id;
        this.label = label;
        this.timestamp = timestamp;
        this.flag = flag;
        this.tag = tag;
    }
}
