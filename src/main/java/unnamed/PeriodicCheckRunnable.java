package unnamed;

import com.valtarel.nmea.ExternalDataService;

/**
 * Runs the alarm check at most every five seconds and reschedules the service's pending runnable.
 */
public class PeriodicCheckRunnable implements Runnable {
    final ExternalDataService service;

    public PeriodicCheckRunnable(ExternalDataService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The timestamp is set after the check, so the 5 s gap counts from when it finished.
        if (System.currentTimeMillis() - ExternalDataService.getLastAlarmCheckTime(service) >= 5 * 1000) {
            ExternalDataService.runAlarmCheck(service);
            ExternalDataService.setLastAlarmCheckTime(service, System.currentTimeMillis());
        }
        // Reposted on every run, even when the check was skipped.
        ExternalDataService.getHandler(service).postDelayed(ExternalDataService.getPendingRunnable(service), 5 * 1000);

    }
}
