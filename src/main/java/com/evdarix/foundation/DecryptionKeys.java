/*
 * Carries the owner name a content package is opened for, set once when it is built.
 */
package com.evdarix.foundation;

/**
 * The keys a content package is opened with. Packages are stored in clear, so this only holds
 * the identifier of the app that owns them.
 */
public final class DecryptionKeys {

    private final String owner;

    public DecryptionKeys(String owner) {
        this.owner = owner;
    }
}
