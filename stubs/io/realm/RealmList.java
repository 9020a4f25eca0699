// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): a to-many link field of a model object, a plain list of the linked objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
