/*
 * Base for Java objects backed by native state: the constructor checks the JNI layer and then
 * calls create on the wrapped object, and finalization calls destroy on it.
 */
package com.brinotor.android.nms.core.ntv;

import com.brinotor.android.nms.core.JNIHelper;

public abstract class NMSDelegateObject<T> {
	protected long mHandle;
	protected final T ref;
	
	protected NMSDelegateObject(T object) {
		ref = object;
		JNIHelper.check();
		create(ref);
	}
 protected long getHandle() {
	return mHandle;
}

 protected void setHandle(long mHandle) {
	this.mHandle = mHandle;
}

protected void finalize() {
   destroy(ref);
 }

 abstract <T> long create(T object);
 abstract <T> void destroy(T object);
}
