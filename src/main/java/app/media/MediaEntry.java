package app.media;

import com.google.android.gms.common.internal.Objects;

import java.io.Serializable;

/**
 * Serializable record of a task row. Which fields are set depends on the constructor used.
 */
public final class MediaEntry implements Serializable {
	public final int noTime;
    public final String summary;
    public int category;
    public int done;
    public long alarmTime;
    public final String repeat;
    public long updated;
    public String syncId;
    public final int snoozePeriod;
    public final int snoozeCount;
    public int snoozeTaken;
    public final String notes;
    public final int fullScreen;
    public final int monthBefore;
    public final int weekBefore;
    public final int threeDaysBefore;
    public final int dayBefore;
	public final int hourBefore;
	public final long endTime;
	public final int alarmOn;
    public String toneTitle = "";
    public final String tone;
	public long creationDate = 0L;
	public int id;
    public String listSyncId;
	public int parent = 0;

	/**
	 * Only this constructor sets id and listSyncId. The other two leave id 0 and listSyncId null.
	 */
	public MediaEntry(int id, int category, String summary, int done, int alarmOn,
					  String tone, long alarmTime, String repeat, int parent, int noTime,
					  long updated, String syncId, int snoozePeriod, int snoozeCount, int snoozeTaken,
					  String notes, int fullScreen, String listSyncId, int monthBefore, int weekBefore,
					  int threeDaysBefore, int dayBefore, int hourBefore, long endTime) {
		this.id = id;
		this.category = category;
        this.summary = summary;
        this.done = done;
		this.alarmOn = alarmOn;
        this.tone = tone;
        this.alarmTime = alarmTime;
        this.repeat = repeat;
		this.parent = parent;
		this.noTime = noTime;
        this.updated = updated;
        this.syncId = syncId;
        this.snoozePeriod = snoozePeriod;
        this.snoozeCount = snoozeCount;
        this.snoozeTaken = snoozeTaken;
        this.notes = notes;
        this.fullScreen = fullScreen;
        this.listSyncId = listSyncId;
        this.monthBefore = monthBefore;
        this.weekBefore = weekBefore;
        this.threeDaysBefore = threeDaysBefore;
        this.dayBefore = dayBefore;
		this.hourBefore = hourBefore;
        this.endTime = endTime;
    }

	/**
	 * This constructor leaves parent at 0.
	 */
	public MediaEntry(int category, String summary, int done, int alarmOn, String tone, long alarmTime, String repeat,
					  int noTime, long updated, String syncId, int snoozePeriod, int snoozeCount,
					  int snoozeTaken, String notes, int fullScreen, int monthBefore, int weekBefore, int threeDaysBefore, int dayBefore,
					  int hourBefore, long endTime) {
        this.category = category;
        this.summary = summary;
        this.done = done;
		this.alarmOn = alarmOn;
        this.tone = tone;
        this.alarmTime = alarmTime;
        this.repeat = repeat;
		this.noTime = noTime;
        this.updated = updated;
        this.syncId = syncId;
        this.snoozePeriod = snoozePeriod;
        this.snoozeCount = snoozeCount;
        this.snoozeTaken = snoozeTaken;
        this.notes = notes;
        this.fullScreen = fullScreen;
        this.monthBefore = monthBefore;
        this.weekBefore = weekBefore;
        this.threeDaysBefore = threeDaysBefore;
        this.dayBefore = dayBefore;
		this.hourBefore = hourBefore;
        this.endTime = endTime;
    }

	public MediaEntry(int category, String summary, int done, int alarmOn, String tone, long alarmTime, String repeat,
					  int noTime, long updated, String syncId, int snoozePeriod, int snoozeCount,
					  int snoozeTaken, int parent, String notes, int fullScreen, int monthBefore, int weekBefore, int threeDaysBefore, int dayBefore,
					  int hourBefore, long endTime) {
		this.category = category;
		this.summary = summary;
		this.done = done;
		this.alarmOn = alarmOn;
		this.tone = tone;
		this.alarmTime = alarmTime;
		this.repeat = repeat;
		this.noTime = noTime;
		this.updated = updated;
		this.syncId = syncId;
		this.snoozePeriod = snoozePeriod;
		this.snoozeCount = snoozeCount;
		this.snoozeTaken = snoozeTaken;
		this.parent = parent;
		this.notes = notes;
		this.fullScreen = fullScreen;
		this.monthBefore = monthBefore;
		this.weekBefore = weekBefore;
		this.threeDaysBefore = threeDaysBefore;
		this.dayBefore = dayBefore;
		this.hourBefore = hourBefore;
		this.endTime = endTime;
	}

	/**
	 * Needs isArmable first, which already ensures alarmTime is nonzero. After that, the entry is
	 * valid if alarmTime is at least the argument, or if it repeats. Example: alarmTime 100,
	 * argument 150: no repeat gives false, repeat "a" gives true.
	 */
	public boolean isValidAt(long time) {
        if (!isArmable()) return false;
        return alarmTime >= time || (alarmTime != 0 && hasRepeat());
    }

    public boolean hasRepeat() {
        // A blank repeat such as "  " counts as having no repeat.
        return repeat != null && !repeat.isEmpty() && repeat.trim().length() > 0;
    }

	public boolean isArmable() {
		// All four conditions must hold: noTime not 1, done 0, alarmTime set, and alarmOn equal to 1.
		return noTime != 1 && done == 0 && alarmTime != 0L && alarmOn == 1;
	}

	@Override
	public int hashCode() {
		// With alarmTime 0, only six fields are hashed. A null repeat or notes is hashed as "", so null
		// and empty give the same hash.
		if (alarmTime == 0)
			return Objects.hashCode(category, summary, done, alarmTime, repeat == null ? "" : repeat,
					notes == null ? "" : notes);
		else return Objects.hashCode(category, summary, done, alarmOn, tone == null ? "" : tone,
				alarmTime, repeat == null ? "" : repeat, noTime, notes == null ? "" : notes, fullScreen,
				monthBefore, weekBefore, threeDaysBefore, dayBefore, hourBefore);
	}
}
