/* Stand-in for Realm's RealmMigrationNeededException (Realm is not served here). */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    /**
     * The path is appended to the message, and there is no getPath(), unlike Realm's.
     */
    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
