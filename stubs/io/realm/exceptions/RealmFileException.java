// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): the store file cannot be read or written.
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
