/* Stand-in for Realm's RealmSchema (Realm is not served here): class name -> field names, as stored in the file. */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmSchema {
    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema();
        // Replaces a class of the same name, where Realm throws instead.
        classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    Map<String, Set<String>> toMap() {
        Map<String, Set<String>> map = new LinkedHashMap<>();
        for (Map.Entry<String, RealmObjectSchema> entry : classes.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getFieldNames());
        }
        return map;
    }
}
