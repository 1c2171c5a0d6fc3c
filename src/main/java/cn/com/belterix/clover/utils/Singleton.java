package cn.com.belterix.clover.utils;

/**
 * Lazily created, process-wide instance; create() runs once, on the first get().
 */
public abstract class Singleton<T> {
    private T mInstance;

    protected abstract T create();

    public final synchronized T get() {
        if (mInstance == null) {
            mInstance = create();
        }
        return mInstance;
    }
}
