package app.media;

import com.google.android.gms.common.internal.Objects;

import java.io.Serializable;

/**
 * Serializable record of a media item. Which fields are set depends on the constructor used.
 */
public final class MediaEntry implements Serializable {
	public final int type;
    public final String key;
    public int category;
    public int state;
    public long expiry;
    public final String url;
    public long created;
    public String description;
    public final int count;
    public final int size;
    public int retries;
    public final String source;
    public final int width;
    public final int height;
    public final int quality;
    public final int bitrate;
    public final int channels;
	public final int sampleRate;
	public final long lastModified;
	public final int enabled;
    public String title = "";
    public final String secondaryKey;
	public long startTime = 0L;
	public int status;
    public String note;
	public int rank = 0;

	/**
	 * Only this constructor sets status and note. The other two leave status 0 and note null.
	 */
	public MediaEntry(int status, int category, String key, int state, int enabled,
					  String secondaryKey, long expiry, String url, int rank, int type,
					  long created, String description, int count, int size, int retries,
					  String source, int width, String note, int height, int quality,
					  int bitrate, int channels, int sampleRate, long lastModified) {
		this.status = status;
		this.category = category;
        this.key = key;
        this.state = state;
		this.enabled = enabled;
        this.secondaryKey = secondaryKey;
        this.expiry = expiry;
        this.url = url;
		this.rank = rank;
		this.type = type;
        this.created = created;
        this.description = description;
        this.count = count;
        this.size = size;
        this.retries = retries;
        this.source = source;
        this.width = width;
        this.note = note;
        this.height = height;
        this.quality = quality;
        this.bitrate = bitrate;
        this.channels = channels;
		this.sampleRate = sampleRate;
        this.lastModified = lastModified;
    }

	/**
	 * This constructor leaves rank at 0.
	 */
	public MediaEntry(int category, String key, int state, int enabled, String secondaryKey, long expiry, String url,
					  int type, long created, String description, int count, int size,
					  int retries, String source, int width, int height, int quality, int bitrate, int channels,
					  int sampleRate, long lastModified) {
        this.category = category;
        this.key = key;
        this.state = state;
		this.enabled = enabled;
        this.secondaryKey = secondaryKey;
        this.expiry = expiry;
        this.url = url;
		this.type = type;
        this.created = created;
        this.description = description;
        this.count = count;
        this.size = size;
        this.retries = retries;
        this.source = source;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.bitrate = bitrate;
        this.channels = channels;
		this.sampleRate = sampleRate;
        this.lastModified = lastModified;
    }

	public MediaEntry(int category, String key, int state, int enabled, String secondaryKey, long expiry, String url,
					  int type, long created, String description, int count, int size,
					  int retries, int rank, String source, int width, int height, int quality, int bitrate, int channels,
					  int sampleRate, long lastModified) {
		this.category = category;
		this.key = key;
		this.state = state;
		this.enabled = enabled;
		this.secondaryKey = secondaryKey;
		this.expiry = expiry;
		this.url = url;
		this.type = type;
		this.created = created;
		this.description = description;
		this.count = count;
		this.size = size;
		this.retries = retries;
		this.rank = rank;
		this.source = source;
		this.width = width;
		this.height = height;
		this.quality = quality;
		this.bitrate = bitrate;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.lastModified = lastModified;
	}

	/**
	 * Needs isCacheable first, which already ensures expiry is nonzero. After that, the entry is
	 * valid if expiry is at least the argument, or if it has a URL. Example: expiry 100, argument
	 * 150: no URL gives false, URL "a" gives true.
	 */
	public boolean isValidAt(long newExpiry) {
        if (!isCacheable()) return false;
        return expiry >= newExpiry || (expiry != 0 && hasUrl());
    }

    public boolean hasUrl() {
        // A blank URL such as "  " counts as having no URL.
        return url != null && !url.isEmpty() && url.trim().length() > 0;
    }

	public boolean isCacheable() {
		// All four conditions must hold: type not 1, state 0, expiry set, and enabled equal to 1.
		return type != 1 && state == 0 && expiry != 0L && enabled == 1;
	}

	@Override
	public int hashCode() {
		// With expiry 0, only six fields are hashed. A null url or source is hashed as "", so null
		// and empty give the same hash.
		if (expiry == 0)
			return Objects.hashCode(category, key, state, expiry, url == null ? "" : url,
					source == null ? "" : source);
		else return Objects.hashCode(category, key, state, enabled, secondaryKey == null ? "" : secondaryKey,
				expiry, url == null ? "" : url, type, source == null ? "" : source, width,
				height, quality, bitrate, channels, sampleRate);
	}
}
