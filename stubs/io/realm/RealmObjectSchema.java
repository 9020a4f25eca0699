// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): the stored fields of one class. Objects are plain Java objects, so adding a field only records
// it in the schema; the objects get the field's Java default value until they are written.
package io.realm;

import java.util.Set;

public class RealmObjectSchema {
    private final String mClassName;
    private final Set<String> mFields;

    RealmObjectSchema(String className, Set<String> fields) {
        mClassName = className;
        mFields = fields;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (!mFields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + mClassName + "': " + fieldName);
        }
        return this;
    }
}
