/*
 * Enumerates chat message kinds. CMDMessage matches its stored type string to getType ignoring
 * case, and falls back to TEXT when nothing matches.
 */
package com.renvitor.model;

import java.io.Serializable;

/**
 * Message types
 */
public enum CMDMessageType implements Serializable {
    TEXT("text"),
    IMAGE("image"),
    VIDEO("video"),
    AUDIO("audio"),
    CALL("call");

    private String type;

    CMDMessageType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
