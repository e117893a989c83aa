/* Stand-in for Realm's RealmObjectSchema (Realm is not served here). */
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final Set<String> fieldNames = new LinkedHashSet<>();

    /**
     * The type and the attributes are ignored; only the name is kept.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fieldNames.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        return this;
    }

    public Set<String> getFieldNames() {
        return fieldNames;
    }
}
