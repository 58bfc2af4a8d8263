/*
 * Supplies the threads for NMSCompass's single-thread executor, naming each thread after
 * NMSCompass so compass work can be identified.
 */
package com.brinotor.android.nms.core;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

final class CompassThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(r);
        thread.setName(NMSCompass.class.getSimpleName());
        return thread;
    }
}
