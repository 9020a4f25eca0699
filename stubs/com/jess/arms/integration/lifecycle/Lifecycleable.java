// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): a screen that
// reports its lifecycle events through a subject, so that streams can be bound to it.
package com.jess.arms.integration.lifecycle;

import androidx.annotation.NonNull;

import io.reactivex.subjects.Subject;

public interface Lifecycleable<E> {
    @NonNull
    Subject<E> provideLifecycleSubject();
}
