/*
 * A Handler that holds its target only through a WeakReference, so queued messages don't keep the
 * target alive.
 */
package cn.com.belterix.clover.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T> extends Handler {
	
    WeakReference<T> refernce;
    
    public WeakReferenceHandler(T t) {
    	refernce = new WeakReference<T>(t);
	}

    /**
     * Returns null once the target has been collected.
     */
    public T get() {
		return refernce.get();
	}

	@Override
    public void handleMessage(Message msg) {
       if (refernce.get() == null) {
    	   
       }
    }
}
