// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): a schema migration, run when the stored schema version is lower than the configured one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
