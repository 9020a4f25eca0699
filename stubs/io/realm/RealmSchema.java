// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): the stored schema (class name -> field names) of a file being migrated.
package io.realm;

import java.util.Map;
import java.util.Set;

public class RealmSchema {
    private final Map<String, Set<String>> mClasses;

    RealmSchema(Map<String, Set<String>> classes) {
        mClasses = classes;
    }

    /**
     * The schema of the class with this simple name, or null if the file has no such class.
     */
    public RealmObjectSchema get(String className) {
        Set<String> fields = mClasses.get(className);
        return fields == null ? null : new RealmObjectSchema(className, fields);
    }
}
