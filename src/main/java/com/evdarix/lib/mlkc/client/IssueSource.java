package com.evdarix.lib.mlkc.client;

/**
 * Where an issue was opened or downloaded from (a screen's code), handed on to the download and
 * reader callbacks.
 */
public final class IssueSource {

    /**
     * One shared instance with code 0, returned by every getDefault call.
     */
    private static final IssueSource DEFAULT = new IssueSource(0);

    private final int code;

    public IssueSource(int code) {
        this.code = code;
    }

    public static IssueSource getDefault() {
        return DEFAULT;
    }

    @Override
    public String toString() {
        // Used for logs; the code is the only state.
        return "source " + code;
    }
}
