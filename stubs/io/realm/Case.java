/* Stand-in for Realm's Case enum (Realm is not served here). */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
