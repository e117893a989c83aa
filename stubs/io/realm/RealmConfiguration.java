/* Stand-in for Realm's RealmConfiguration (Realm is not served here): file name, schema version, modules and migration. */
package io.realm;

import io.realm.annotations.RealmModule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final Set<Class<? extends RealmObject>> classes;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.classes = builder.classes;
        this.migration = builder.migration;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    /** The schema the model classes describe: simple class name -> persisted field names. */
    Map<String, Set<String>> schema() {
        Map<String, Set<String>> schema = new LinkedHashMap<>();
        for (Class<? extends RealmObject> modelClass : classes) {
            Set<String> names = new LinkedHashSet<>();
            for (Field field : RealmStore.fields(modelClass)) {
                names.add(field.getName());
            }
            schema.put(modelClass.getSimpleName(), names);
        }
        return schema;
    }

    /**
     * Needs no Realm.init first, whereas Realm's no-argument Builder throws without it.
     */
    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        /**
         * Stays empty unless modules is called, so every class is then outside the schema; Realm
         * instead falls back to its default module of all model classes.
         */
        private final Set<Class<? extends RealmObject>> classes = new LinkedHashSet<>();
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder modules(Object baseModule, Object... additionalModules) {
            Object[] modules = new Object[additionalModules.length + 1];
            modules[0] = baseModule;
            System.arraycopy(additionalModules, 0, modules, 1, additionalModules.length);
            for (Object module : modules) {
                RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module.getClass() + " is not a @RealmModule");
                }
                for (Class<?> modelClass : annotation.classes()) {
                    if (!RealmObject.class.isAssignableFrom(modelClass) || Modifier.isAbstract(modelClass.getModifiers())) {
                        throw new IllegalArgumentException(modelClass + " is not a model class");
                    }
                    classes.add((Class<? extends RealmObject>) modelClass);
                }
            }
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
