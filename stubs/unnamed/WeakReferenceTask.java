// Stand-in for Facebook Audience Network internals: a task holding its target weakly.
package unnamed;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceTask<T> implements Runnable {
    private final WeakReference<T> reference;

    public WeakReferenceTask(T referent) {
        this.reference = new WeakReference<>(referent);
    }

    public T getReferent() {
        return reference.get();
    }
}
