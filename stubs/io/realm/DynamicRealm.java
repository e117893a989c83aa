/* Stand-in for Realm's DynamicRealm (Realm is not served here): gives a migration the schema stored in the file. */
package io.realm;

/**
 * Schema only, unlike Realm's DynamicRealm.
 */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
