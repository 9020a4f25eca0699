// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): the base class of stored model objects.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null while unmanaged or after deletion. */
    transient RealmStore store;

    /**
     * Removes the object from its store and from every link to it. Needs a write transaction on
     * the calling thread.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm or was already deleted");
        }
        store.delete(this);
    }
}
