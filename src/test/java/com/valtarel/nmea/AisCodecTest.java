/*
 * Checks the AIS six-bit payload round trip from both directions. Messages 8 and 18 are built by
 * AISMessage08Factory and AISMessage18Factory, and message 8 and 14 payloads are assembled bit by
 * bit with NmeaStubServer.Bits and wrapped by NmeaStubServer.aivdm. All of them are fed back
 * through the marineapi sentence and message factories by decode. The app's parsers must be
 * registered once before any decode so that the factory returns AISMessage08 and AISMessage14
 * instances that the tests can cast to.
 */
package com.valtarel.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.marineapi.ais.message.AISMessage08;
import net.sf.marineapi.ais.message.AISMessage14;
import net.sf.marineapi.ais.parser.AISParsers;
import net.sf.marineapi.ais.message.AISMessage;
import net.sf.marineapi.ais.message.AISMessage18;
import net.sf.marineapi.ais.parser.AISMessageFactory;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.AISSentence;

import org.junit.BeforeClass;
import org.junit.Test;

import server.NmeaStubServer;
import server.NmeaStubServer.Bits;

/**
 * The six-bit AIS payloads: messages 8 and 18 built by the app's factories and read back by the
 * parsers, and the app's parsers of messages 8 and 14 registered with the marineapi factory.
 */
public class AisCodecTest {

    @BeforeClass
    public static void register() {
        // Runs once for the class, before any test, so every decode call already uses the
        // registered parsers.
        AISParsers.register();
    }

    private static AISMessage decode(String... sentences) {
        AISSentence[] s = new AISSentence[sentences.length];
        for (int i = 0; i < sentences.length; i++) {
            // Each string must parse to an AISSentence, or the cast throws a ClassCastException.
            s[i] = (AISSentence) SentenceFactory.getInstance().createParser(sentences[i]);
        }
        // All parts of a multi-sentence message are passed together, so the factory can join their
        // payloads before parsing.
        return AISMessageFactory.getInstance().create(s);
    }

    @Test
    public void message08FromFactoryDecodesWithSignedPosition() {
        // The position is given longitude first, so the negative first value becomes the west
        // longitude asserted below.
        AISMessage08Factory factory = new AISMessage08Factory("VDM", 227123456, -4.6053, 48.3021,
                15.0, 270, 18.0, 265, 2047.0, 511, 1.3, 90, 1023.0, 1718000000000L);
        String sentence = factory.getSentence();
        assertTrue(sentence, sentence.startsWith("!AIVDM,1,1,,A,"));
        // 352 bits: 59 characters, 2 fill bits
        assertEquals("2", sentence.substring(sentence.lastIndexOf(',') + 1, sentence.indexOf('*')));

        AISMessage08 m = (AISMessage08) decode(sentence);
        assertEquals(227123456, m.getMMSI());
        assertEquals(48.3021, m.getLatitudeInDegrees(), 1e-4);
        assertEquals(-4.6053, m.getLongitudeInDegrees(), 1e-4);
        assertEquals(15, m.getWindSpeed());
        assertEquals(270, m.getWindDirection());
        assertEquals(18, m.getWindGustSpeed());
        // The factory's 1.3 kn current comes back as 13, so the speed is stored in tenths of a
        // knot.
        assertEquals(13, m.getSurfaceCurrentSpeed());
        assertEquals(90, m.getSurfaceCurrentDirection());
        // 2047 and 1023 were passed to the factory as raw numbers and come back unchanged, not
        // converted into units.
        assertEquals(2047, m.getAirTemperature());
        assertEquals(1023, m.getWaterTemperature());
    }

    @Test
    public void message08Fid11KeepsRawTemperaturesForTheListener() {
        // DAC 1 FID 11 with air temperature raw 850 (25.0 C), pressure raw 213 (1013 hPa) and
        // water temperature raw 250 (15.0 C); south-west position
        Bits b = new Bits().add(8, 6).add(0, 2).add(244000001, 30).add(0, 2).add(1, 10).add(11, 6)
                .add(Math.round(-33.5 * 60000), 24).add(Math.round(-70.25 * 60000), 25)
                .add(16, 5).add(12, 5).add(30, 6).add(10, 7).add(14, 7).add(180, 9).add(190, 9)
                .add(850, 11).add(127, 7).add(1023, 10).add(213, 9).add(3, 2).add(255, 8).add(511, 9).add(3, 2)
                .add(255, 8).add(511, 9).add(255, 8).add(511, 9).add(31, 5).add(255, 8).add(511, 9).add(31, 5)
                .add(255, 8).add(63, 6).add(511, 9).add(255, 8).add(63, 6).add(511, 9).add(14, 4)
                .add(250, 10).add(7, 3).add(511, 9).add(3, 2).add(0, 6);
        // 352 bits make 58 full six-bit characters plus 4 bits, so aivdm has to pad the last
        // character.
        assertEquals(352, b.length());
        AISMessage08 m = (AISMessage08) decode(NmeaStubServer.aivdm(b));
        // Math.round(-33.5 * 60000) = -2010000 is written in 24 bits, so the parser must
        // sign-extend it to get back a south latitude.
        assertEquals(-33.5, m.getLatitudeInDegrees(), 1e-6);
        assertEquals(-70.25, m.getLongitudeInDegrees(), 1e-6);
        assertEquals(16, m.getUtcDay());
        // ExternalDataService$AISListenerMessage08 turns the raw values into units
        assertEquals(25.0, (m.getAirTemperature() - 600) * 0.1, 1e-9);
        assertEquals(1013, m.getAirPressure() + 800);
        assertEquals(15.0, -10 + m.getWaterTemperature() * 0.1, 1e-9);
    }

    @Test
    public void message08Fid31ReadsGustAndSurfaceCurrent() {
        // DAC 1 FID 31 (360 bits, longitude first): wind 12 kn gusting 18 kn from 250,
        // surface current 1.3 kn setting 090
        Bits b = new Bits().add(8, 6).add(0, 2).add(244000002, 30).add(0, 2).add(1, 10).add(31, 6)
                .add(Math.round(-70.25 * 60000), 25).add(Math.round(-33.5 * 60000), 24).add(0, 1)
                .add(16, 5).add(12, 5).add(30, 6).add(12, 7).add(18, 7).add(240, 9).add(250, 9)
                .add(850, 11).add(101, 7).add(501, 10).add(213, 9).add(3, 2).add(127, 8).add(4001, 12).add(3, 2)
                .add(13, 8).add(90, 9).add(251, 8).add(360, 9).add(31, 5).add(251, 8).add(360, 9).add(31, 5)
                .add(31, 8).add(63, 6).add(360, 9).add(31, 8).add(63, 6).add(360, 9).add(13, 4)
                .add(250, 10).add(7, 3).add(0, 9).add(3, 2).add(0, 10);
        // 360 bits is exactly 60 six-bit characters, so no fill bits are needed. The
        // longitude-first order tests that FID 31 is laid out differently from FID 11.
        assertEquals(360, b.length());
        AISMessage08 m = (AISMessage08) decode(NmeaStubServer.aivdm(b));
        assertEquals(-33.5, m.getLatitudeInDegrees(), 1e-6);
        assertEquals(12, m.getWindSpeed());
        assertEquals(18, m.getWindGustSpeed());
        // The 250 read back is the gust direction, and 240 is the wind direction written just
        // before it.
        assertEquals(250, m.getWindGustDirection());
        assertEquals(13, m.getSurfaceCurrentSpeed());
        assertEquals(90, m.getSurfaceCurrentDirection());
    }

    @Test
    public void message14TextIsReadToTheEndOfTheMessage() {
        // The 40 header bits are followed only by the text, so the parser has to take the text
        // from the rest of the payload, however long it is.
        Bits b = new Bits().add(14, 6).add(0, 2).add(970123456, 30).add(0, 2).text("SART TEST", 9);
        AISMessage m = decode(NmeaStubServer.aivdm(b));
        assertEquals(970123456, m.getMMSI());
        assertEquals("SART TEST", ((AISMessage14) m).getSafetyRelatedMessage());
    }

    @Test
    public void message18FromFactoryDecodes() {
        AISMessage18Factory factory = new AISMessage18Factory("VDO", 227999999, -4.6, 48.3, 6.4, 275, 273, 1718000000000L);
        AISMessage18 m = (AISMessage18) decode(factory.getSentence());
        assertEquals(227999999, m.getMMSI());
        // SOG 6.4 kn comes back as 64 and COG 275 as 2750 (tenths), while the heading of 273 stays
        // in whole degrees.
        assertEquals(64, m.getSpeedOverGround());
        assertEquals(2750, m.getCourseOverGround());
        assertEquals(273, m.getTrueHeading());
        assertEquals(48.3, m.getLatitudeInDegrees(), 1e-6);
        assertEquals(-4.6, m.getLongitudeInDegrees(), 1e-6);
    }
}
