package com.evdarix.lib.mlkc.client;

/**
 * Where an issue was opened or downloaded from, handed on to the download and reader callbacks.
 */
public final class IssueSource {

    private static final IssueSource DEFAULT = new IssueSource("kiosk");

    private final String name;

    public IssueSource(String name) {
        this.name = name;
    }

    public static IssueSource getDefault() {
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
