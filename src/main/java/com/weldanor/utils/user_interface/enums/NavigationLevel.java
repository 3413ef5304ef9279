/*
 * Lists navigation depths 0 to 5 in plain and full-screen forms, and maps a depth and full-screen
 * flag back to a constant. A static block fills two lookup maps when the class loads, and parse
 * reads them.
 */
package com.weldanor.utils.user_interface.enums;

import java.util.Map;
import java.util.TreeMap;

public enum NavigationLevel {
    FIRST(0, false),
    FIRST_BACKABLE(0, false),
    SECOND(1, false),
    SECOND_FULL_SCREEN(1, true),
    THIRD(2, false),
    THIRD_FULL_SCREEN(2, true),
    FOURTH(3, false),
    FOURTH_FULL_SCREEN(3, true),
    FIFTH(4, false),
    FIFTH_FULL_SCREEN(4, true),
    SIXTH(5, false),
    SIXTH_FULL_SCREEN(5, true);

    private static final Map<Integer, NavigationLevel> levelMapping;
    private static final Map<Integer, NavigationLevel> levelFullScreenMapping;

    static {
        levelMapping = new TreeMap<>();
        levelFullScreenMapping = new TreeMap<>();
        // values() runs in declaration order, so when two constants share a key the later one
        // wins: FIRST_BACKABLE replaces FIRST at key 0, and parse(0, false) returns
        // FIRST_BACKABLE.
        for (NavigationLevel l : NavigationLevel.values()) {
            if (l.isWithFullScreen()) {
                levelFullScreenMapping.put(l.getLevel(), l);
            } else {
                levelMapping.put(l.getLevel(), l);
            }
        }
    }

    /**
     * Returns null for a pair with no constant, such as parse(0, true) or parse(6, false).
     */
    public static NavigationLevel parse(int level, boolean full) {
        if (full) {
            return levelFullScreenMapping.get(level);
        }
        return levelMapping.get(level);
    }

    int level;
    boolean withFullScreen;

    NavigationLevel(int level, boolean withFullScreen) {
        this.level = level;
        this.withFullScreen = withFullScreen;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithFullScreen() {
        return withFullScreen;
    }
}
