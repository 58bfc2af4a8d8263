/*
 * Base for native-backed objects without a wrapped reference: construction checks the JNI layer,
 * then calls create; finalization calls destroy.
 */
package com.brinotor.android.nms.core.ntv;

import com.brinotor.android.nms.core.JNIHelper;

public abstract class NMSObject {
	protected long mHandle;

 public long getHandle() {
	return mHandle;
}

 protected void setHandle(long mHandle) {
	this.mHandle = mHandle;
}

protected NMSObject() {
     JNIHelper.check();
     create();
 }

 protected void finalize() {
   destroy();
 }

 protected abstract long create();
 protected abstract void destroy();
}
