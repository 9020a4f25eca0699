// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): the store as a migration sees it (schema access only).
package io.realm;

public class DynamicRealm {
    private final RealmSchema mSchema;

    DynamicRealm(RealmSchema schema) {
        mSchema = schema;
    }

    public RealmSchema getSchema() {
        return mSchema;
    }
}
