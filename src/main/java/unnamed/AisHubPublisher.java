/*
 * Sends one text sentence as a single UDP datagram to the AIS hub host and port read from the
 * service, through the service's hub publish socket, and logs it when AIS recording is on.
 */
package unnamed;

import android.util.Log;

import com.valtarel.nmea.ExternalDataService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class AisHubPublisher implements Runnable {
    final ExternalDataService service;
    final String sentence;

    public AisHubPublisher(ExternalDataService service, String sentence) {
        this.service = service;
        this.sentence = sentence;
    }
    @Override
    public  void run () {
        // Errors are printed and swallowed, with no retry; the final catch of Exception also
        // absorbs runtime failures such as a null socket from the service, so the executing thread
        // survives a failed send.
        try {
            // The host name is resolved on every run and the send is socket I/O, so run must
            // execute on a background thread; Android rejects network calls on the main thread.
            DatagramPacket p = new DatagramPacket(sentence.getBytes(), sentence.length(),
                    InetAddress.getByName(ExternalDataService.getW4dAishubIp(service)),
                    ExternalDataService.getW4dAishubPort(service));
            ExternalDataService.getW4dAishubPublishSocket(service).send(p);
            if (ExternalDataService.isAisRecording(service))
                Log.d(ExternalDataService.getTag2(), "w4d_aishub_socket_publish - published sentence: " + sentence);
        } catch (UnknownHostException e_uhe) {
            e_uhe.printStackTrace();
        } catch (IOException e_ioe) {
            e_ioe.printStackTrace();
        } catch (Exception e_e) {
            e_e.printStackTrace();
        }
    }
}
