/*
 * Monitors the internet AIS sentence stream for the service. The reading callbacks log state
 * changes to both the Android log and the service logger. Each received sentence is counted in the
 * service's subscribeRetries field and, when w4dEnabled is set, logged with throttling.
 * readingStarted resets that count, so each new reading session logs its first sentences again.
 * Sentences are only counted and logged here.
 */
package com.valtarel.nmea;

import android.util.Log;

import net.sf.marineapi.nmea.event.SentenceEvent;
import net.sf.marineapi.nmea.event.SentenceListener;

/**
 * AIS msgs come over a multi sentence listener.
 *
 */
public class ExternalDataService$AISOverInternetMultiSentenceListener implements SentenceListener {
    final ExternalDataService service;

    public ExternalDataService$AISOverInternetMultiSentenceListener(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void readingPaused() {
        Log.d(ExternalDataService.getTag2(), "protocol: " + service.protocol
                + " - w4d_socket_subscribe - AISOverInternet Listener -- Paused --");
        ExternalDataService.logger.debug(ExternalDataService.getTag2() + " protocol: " + service.protocol
                + " - w4d_socket_subscribe - AISOverInternet Listener -- Paused --");
    }

    @Override
    public void readingStarted() {
        Log.v(ExternalDataService.getTag2(), "protocol: " + service.protocol
                + " - w4d_socket_subscribe - AISOverInternet Listener -- Started --");
        ExternalDataService.logger.debug(ExternalDataService.getTag2() + " protocol: " + service.protocol
                + " - 4d_socket_subscribe - AISOverInternet Listener -- Started --");
        // Resetting here restarts both the sentence numbering and the log throttling in
        // sentenceRead.
        service.subscribeRetries = 0;
    }

    @Override
    public void readingStopped() {
        Log.v(ExternalDataService.getTag2(), service.protocol
                + "w4d_socket_subscribe - AISOverInternet Listener -- Stopped --");
        ExternalDataService.logger.debug(ExternalDataService.getTag2() + " " + service.protocol
                + "w4d_socket_subscribe - AISOverInternet Listener -- Stopped --");
    }

    @Override
    public void sentenceRead(SentenceEvent event) {
        // The count rises on every sentence, even when w4dEnabled is false and nothing is logged.
        service.subscribeRetries++;

        // log every sentence up to 100, then one out of 100
        if (service.w4dEnabled) {
            // Sentences 1 to 99 are all logged; after that only multiples of 100 are, so 100, 200
            // and 300 appear but 101 does not.
            if ((service.subscribeRetries < 100) || (service.subscribeRetries % 100 == 0)) {
                // A null protocol is printed as a single space.
                Log.v(ExternalDataService.getTag2(), (service.protocol != null ? service.protocol:" ")
                        + " w4d_socket_subscribe - AISOverInternet Listener received at "
                        + " | sentence #: " + service.subscribeRetries + " | "
                        + event.getTimeStamp() + " | "
                        + event.getSentence().toString());
                ExternalDataService.logger.debug(ExternalDataService.getTag2() + " " + (service.protocol != null ? service.protocol:" ")
                        + " w4d_socket_subscribe - AISOverInternet Listener received at "
                        + " | sentence #: " + service.subscribeRetries + " | "
                        + event.getTimeStamp() + " | "
                        + event.getSentence().toString());
            }
            // This notice fires once per reading session, when the count reaches exactly 100,
            // alongside the log entry for sentence 100 itself.
            if (service.subscribeRetries == 100) {
                Log.d(ExternalDataService.getTag2(), " " + (service.protocol != null ? service.protocol:" ")
                        + " w4d_socket_subscribe - AISOverInternet Listener received 100 sentences - printing 1 out of 100");
                ExternalDataService.logger.debug(ExternalDataService.getTag2() + " " + (service.protocol != null ? service.protocol:" ")
                        + " w4d_socket_subscribe - AISOverInternet Listener received 100 sentences - printing 1 ot of 100");
            }
        }
    }

}
