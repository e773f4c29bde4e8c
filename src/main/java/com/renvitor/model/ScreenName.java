package com.renvitor.model;

/**
 * Screens that MainActivity can open first, named by the ARG_SCREEN_TO_OPEN extra.
 */
public enum ScreenName {
    APPOINTMENTS("appointments"),
    CONTACTS("contacts"),
    DIRECTORY("directory");

    private String name;

    ScreenName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
