/*
 * Immutable holder for the alarm service, the full-screen flag, the offset and the entry, built by
 * AlarmToneCallback for AlarmTask.
 */
package com.mg.smplan;

import app.media.MediaEntry;

public final class AlarmToneParams {
    public final AlarmToneService service;
    public final boolean fullScreen;
    /**
     * The offset exactly as the callback received it, before the backward sign is applied.
     */
    public final int offset;
    public final MediaEntry entry;

    public AlarmToneParams(final AlarmToneService service, boolean fullScreen, int offset, MediaEntry entry) {
        this.service = service;
        this.fullScreen = fullScreen;
        this.offset = offset;
        this.entry = entry;
    }
}
