// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): sort order of RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
