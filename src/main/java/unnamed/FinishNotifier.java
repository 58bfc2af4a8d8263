/*
 * Passes a DeviceInfoTask's stored result and exception to its callback in a single onFinished
 * call, on the thread of the handler it is posted to.
 */
package unnamed;

class FinishNotifier implements Runnable {
        final DeviceInfoTask task;

        FinishNotifier(DeviceInfoTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.callback.onFinished(task.deviceInfo, task.error);
        }
    }
