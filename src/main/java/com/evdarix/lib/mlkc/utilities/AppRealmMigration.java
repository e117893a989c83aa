/*
 * Upgrades an older Realm schema to version 2 one step at a time: version 1 adds the Tag class and
 * version 2 adds a boolean mIsFavorite field to KCTitle. Each step first checks whether its change
 * already exists, so running it on a schema that already has the change does nothing.
 */
package com.evdarix.lib.mlkc.utilities;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class AppRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // migrate to version 1: add Tag class
        if (oldVersion < 1) {
            createTagTable(schema);
            // Advancing oldVersion lets a file at version 0 pass through both steps in one call:
            // it gets Tag, becomes 1, then gets mIsFavorite.
            oldVersion++;
        }

        // migrate to version 2: add the mIsFavorite field
        if (oldVersion < 2) {
            addIsFavoriteField(schema);
            oldVersion++;
        }
    }

    private void createTagTable(RealmSchema schema) {
        if (!schema.contains("Tag")) {
            schema.create("Tag")
                    .addField("mMid", String.class, FieldAttribute.REQUIRED, FieldAttribute.PRIMARY_KEY)
                    .addField("mTitleMid", String.class, FieldAttribute.REQUIRED)
                    .addField("mNumeo", String.class, FieldAttribute.REQUIRED);
        }
    }

    private void addIsFavoriteField(RealmSchema schema) {
        if (!schema.get("KCTitle").getFieldNames().contains("mIsFavorite")) {
            schema.get("KCTitle")
                    .addField("mIsFavorite", boolean.class);
        }
    }
}
