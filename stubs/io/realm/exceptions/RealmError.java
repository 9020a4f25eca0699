// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): an unrecoverable store error.
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String detailMessage) {
        super(detailMessage);
    }
}
