/*
 * Runnable that sends its sentence to the w4d server host and publish port through the service's
 * w4d publish socket, logging it when AIS recording is on.
 */
package unnamed;

import android.util.Log;

import com.valtarel.nmea.ExternalDataService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Sends one sentence to the w4d server over UDP.
 */
public class SentencePublisher implements Runnable {
    final ExternalDataService service;
    final String sentence;

    public SentencePublisher(ExternalDataService backLink, String sentence) {
        this.service = backLink;
        this.sentence = sentence;

    }

    @Override
    public  void run () {
        // Errors are printed and swallowed, with no retry; the final catch of Exception also
        // absorbs runtime failures such as a null socket from the service.
        try {
            // The host is resolved on each run and the send is socket I/O, so run must execute on
            // a background thread.
            DatagramPacket p = new DatagramPacket(sentence.getBytes(), sentence.length(), InetAddress.getByName(ExternalDataService.getW4dServerIp(service)), ExternalDataService.getW4dPublishPort(service));
            ExternalDataService.getW4dPublishSocket(service).send(p);
            if (ExternalDataService.isAisRecording(service))
                Log.d(ExternalDataService.getTag2(), "w4d_socket_publish - published sentence: " + sentence);
        } catch (UnknownHostException e_uhe) {
            e_uhe.printStackTrace();
        } catch (IOException e_ioe) {
            e_ioe.printStackTrace();
        } catch (Exception e_e) {
            e_e.printStackTrace();
        }
    }
}
