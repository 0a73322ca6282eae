/*
 * Plain data holder for one music-list row, where each field is set through its setter and nothing
 * keeps durationMs and the duration text in step.
 */
package com.valdelix.macrochip.mode;

/**
 * One entry of the music list: a track file (no path for the "no music" entry), its cover and length.
 */
public class MusicBean {

    private String name;
    private String path;
    private int backgroundId;
    /**
     * Whether this row is the current choice; nothing here clears the flag on other rows.
     */
    private boolean selected;
    private long durationMs;
    private String duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * mm:ss
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Stored as given, with no check against the mm:ss form.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }
}
