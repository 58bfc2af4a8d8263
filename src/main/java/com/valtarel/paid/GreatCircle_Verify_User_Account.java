/*
 * Answers questions about a user account from an XML file on disk. Every public method rereads the
 * file through readFromFile and walks it with a new XmlPullParser. Account-wide facts come from
 * attributes of the account element. Model lists come from source and area elements. Per-model
 * settings are found in two passes: the first maps an area's model_name to the name of the source
 * element that came before it, and the second finds that source and reads its data. An
 * XmlPullParserException is logged and the method returns its default value. IOException is
 * declared but readFromFile catches its own read errors.
 */
package com.valtarel.paid;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GreatCircle_Verify_User_Account {
    private static final String logTag = GreatCircle_Verify_User_Account.class.getSimpleName();
    /**
     * Static, so one log4j logger serves every static method, alongside the Android Log calls made
     * with logTag.
     */
    private static Logger logger = Logger.getLogger(GreatCircle_Verify_User_Account.class);

    /**
     * Reads the validity through getUserAccountValidityDate and treats parse failures as an
     * invalid account rather than passing the exception on.
     */
    public static boolean isUserAccountValid(String path) {
        boolean validity = false;

        try {
            // The validity is compared with the current time in whole seconds, so it is read as
            // seconds since the epoch. For example, with validity 1000 and now 999 the difference
            // is 1 and the result is true. At 1000 the difference is 0 and the result is false.
            // The -1 default is always false.
            if (getUserAccountValidityDate(path) - System.currentTimeMillis() / 1000L > 0L)
                validity = true;
        } catch (NumberFormatException e) {
            // Long.parseLong in getUserAccountValidityDate does not catch its
            // NumberFormatException, so a non-numeric or absent validity attribute ends here and
            // the result stays false.
            Log.e(logTag, " NumberFormatException " + e.getMessage());
            logger.error("GreatCircle_Verify_User_Accout isUserAccountValid, NumberFormatException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, " IOException " + e.getMessage());
            logger.error("GreatCircle_Verify_User_Accout isUserAccountValid, IOException: " + e.getMessage());
        }

        return validity;
    }

    /**
     * Returns -1 when no account element is found. If several account elements appear, the loop
     * keeps going and the last one's validity wins.
     */
    public static long getUserAccountValidityDate(String path) throws IOException {
        long validity = -1L;

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            // The first next() moves past the start of the document, so the loop sees real events
            // only; every scan in this class starts the same way.
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("account")) {
                            validity = Long.parseLong(parser.getAttributeValue(null, "validity"));
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, " XmlPullParserException " + e.getMessage());
            logger.error("GreatCircle_Verify_User_Accout getUserAccountValidityDate, XmlPullParserException: " + e.getMessage());
        }

        return validity;
    }

    /**
     * Returns "" when there is no account element, or the attribute value from the last account
     * element seen. That value is null when the attribute is absent.
     */
    public static String getUserAccountSubscriptionType(String path) throws IOException {
        String subscription = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("account")) {
                            subscription = parser.getAttributeValue(null, "subscription");
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, " XmlPullParserException " + e.getMessage());
            logger.error("GreatCircle_Verify_User_Accout getUserAccountSubscriptionType, XmlPullParserException: " + e.getMessage());
        }

        return subscription;
    }

    /**
     * Collects the name attribute of every source element in document order and keeps duplicates.
     * It skips any name containing "gefs" in any letter case. For example, sources GFS and
     * GEFS_ENS give [GFS].
     */
    public static CharSequence[] getUserAccountModels(String path) throws IOException {
        List<CharSequence> models = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("source")) {
                            String models_names = parser.getAttributeValue(null, "name");
                            // toLowerCase makes the test case-insensitive, so "Gefs" and "GEFS"
                            // are both dropped.
                            if (!models_names.toLowerCase().contains("gefs")) // don't display ensemble models
                                models.add(parser.getAttributeValue(null, "name"));
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getUserAccountModelCheck, XmlPullParserException: " + e.getMessage());
        }

        return models.toArray(new CharSequence[models.size()]);
    }

    /**
     * Lists the model_name of each area element rather than source names. A name is dropped if it
     * contains "gefs" or equals "jpl", both ignoring case. For example, "JPL" is dropped but
     * "JPL_X" is kept, because only an exact match is excluded.
     */
    public static CharSequence[] getUserAccountModelNames(String path) throws IOException {
        List<CharSequence> models = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("area")) {
                            if (!parser.getAttributeValue(null, "model_name").toLowerCase().contains("gefs")  // don't display ensemble models
                                    && !parser.getAttributeValue(null, "model_name").toLowerCase().equals("jpl")) // don't display JPL
                                models.add(parser.getAttributeValue(null, "model_name"));
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getUserAccountModelCheck, XmlPullParserException: " + e.getMessage());
        }

        return models.toArray(new CharSequence[models.size()]);
    }

    /**
     * Looks for an area whose model_name equals modelName exactly and case-sensitively. Unlike
     * getUserAccountModelNames, it applies no gefs or jpl filtering, so a model hidden from that
     * list can still return true here.
     */
    public static boolean getUserAccountModelCheck(String path, String modelName) throws IOException {
        boolean canDownloadModel = false;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {
                    if (parser.getAttributeValue(null, "model_name").equals(modelName)) {
                        canDownloadModel = true;
                        // No switch surrounds this break, so it leaves the while loop and stops
                        // the scan at the first match.
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getUserAccountModelCheck, XmlPullParserException: " + e.getMessage());
        }

        return canDownloadModel;
    }

    /**
     * limit names the attribute to read from the first area matching modelName. When no area
     * matches, the "0" default gives 0.0.
     */
    public static double getmodelLimit(String path, String modelName, String limit) throws IOException {
        String modelLimit = "0";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {
                    if (parser.getAttributeValue(null, "model_name").equals(modelName)) {
                        modelLimit = parser.getAttributeValue(null, limit);
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getmodelLimit, XmlPullParserException: " + e.getMessage());
        }

        return Double.parseDouble(modelLimit);
    }

    /**
     * step names the attribute to read from a steps element. It uses the two-pass lookup: area to
     * source name first, then the source's steps.
     */
    public static int getmodelStep(String path, String modelName, String step) throws IOException {
        String sourceName = "";
        String sourceNameTemp = "";
        String modelStep = "0";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // sourceNameTemp always holds the name of the most recent source start tag. An
                // area is therefore credited to the source element that comes before it in
                // document order.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {
                    sourceNameTemp = parser.getAttributeValue(null, "name");
                }
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {
                    // There is no break here, so if several areas share modelName, the source
                    // before the last of them wins. getModelSourceName, which stops at the first,
                    // can give a different answer.
                    if (parser.getAttributeValue(null, "model_name").equals(modelName)) {
                        sourceName = sourceNameTemp;
                    }
                }
                eventType = parser.next();
            }

            // get the step for the source name
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {
                    if (parser.getAttributeValue(null, "name").equals(sourceName)) {
                        eventType = parser.next();
                        // The inner scan runs forward from the matching source start tag to the
                        // first steps start tag, and is not limited by the source's end tag. The
                        // "0" check stops it from running again for a later source of the same
                        // name once a non-"0" value has been read.
                        while (eventType != XmlPullParser.END_DOCUMENT && modelStep.equals("0")) {
                            if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("steps")) {
                                modelStep = parser.getAttributeValue(null, step);
                                // This break leaves only the inner loop; the outer loop then moves
                                // on and continues until the end of the document.
                                break;
                            }
                            eventType = parser.next();
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getmodelStep, XmlPullParserException: " + e.getMessage());
        }

        // When no steps value is found the "0" default parses to 0.
        return Integer.parseInt(modelStep);
    }

    /**
     * Uses the same two-pass lookup as getmodelStep, but reads the resolution attribute from the
     * source element itself. The "0" default gives 0.0 when nothing matches.
     */
    public static double getmodelResolution(String path, String modelName) throws IOException {
        String sourceName = "";
        String sourceNameTemp = "";
        String modelResolution = "0";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {
                    sourceNameTemp = parser.getAttributeValue(null, "name");
                }
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {
                    if (parser.getAttributeValue(null, "model_name").equals(modelName)) {
                        sourceName = sourceNameTemp;
                    }
                }
                eventType = parser.next();
            }

            // get the resolution for the source name
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            eventType = parser.next();
            findsourceloop:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {
                    if (parser.getAttributeValue(null, "name").equals(sourceName)) {
                        modelResolution = parser.getAttributeValue(null, "resolution");
                        // The label makes this leave the outer while loop directly, so the first
                        // source whose name matches gives the result.
                        break findsourceloop;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getmodelResolution, XmlPullParserException: " + e.getMessage());
        }

        return Double.parseDouble(modelResolution);
    }

    /**
     * Single pass that stops at the first matching area, so the first match wins. For example, if
     * source A contains area M and a later source B also contains M, this returns A, while
     * getmodelStep, getmodelResolution and getModelParameters use B.
     */
    public static String getModelSourceName(String path, String modelName) throws IOException {
        String sourceName = "";
        String sourceNameTemp = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {
                    sourceNameTemp = parser.getAttributeValue(null, "name");
                }
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {
                    if (parser.getAttributeValue(null, "model_name").equals(modelName)) {
                        sourceName = sourceNameTemp;
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getmodelStep, XmlPullParserException: " + e.getMessage());
        }

        return sourceName;
    }

    /**
     * Two-pass lookup that takes the text just after the first variables start tag following the
     * matching source, and splits it into a list.
     */
    public static ArrayList<String> getModelParameters (String path, String modelName) throws IOException {
        String sourceName = "";
        String sourceNameTemp = "";
        String modelParameter = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {
                    sourceNameTemp = parser.getAttributeValue(null, "name");
                }
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("area")) {
                    if (parser.getAttributeValue(null, "model_name").equals(modelName)) {
                        sourceName = sourceNameTemp;
                    }
                }
                eventType = parser.next();
            }

            // get the variables for the source name
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(readFromFile(path)));

            eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("source")) {
                    if (parser.getAttributeValue(null, "name").equals(sourceName)) {
                        eventType = parser.next();
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("variables")) {
                                // Moves one event past the variables start tag so that getText
                                // reads the element's text content.
                                eventType = parser.next();
                                modelParameter = parser.getText();
                                // Only the inner loop ends here. A later source with the same name
                                // would be scanned again and would replace modelParameter.
                                break;
                            }

                            eventType = parser.next();
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(logTag, "XmlPullParserException: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout getmodelStep, XmlPullParserException: " + e.getMessage());
        }

        // split the string of parameters
        String[] parameters = modelParameter.trim().isEmpty() ? new String[0] : modelParameter.trim().split("\\s+");

        // Wraps the array in a new ArrayList so the caller gets a list it can resize. Blank or
        // missing text gives an empty list, and "UGRD VGRD" gives [UGRD, VGRD].
        return new ArrayList<String>(Arrays.asList(parameters));
    }

    /**
     * Reads the whole file with the platform default charset and returns "" when the file is
     * missing or cannot be read; both cases are logged.
     */
    private static String readFromFile(String path) {

        String ret = "";

        try {
            FileInputStream inputStream = new FileInputStream(path);


            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and nothing is put back, so lines are joined
                // with no separator. For example, lines "a" and "b" become "ab". Variable names
                // must therefore be separated by spaces on the same line.
                stringBuilder.append(receiveString);
            }

            inputStream.close();
            ret = stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.e(logTag, "File not found: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout readFromFile, FileNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "Can not read file: " + e.toString());
            logger.error("GreatCircle_Verify_User_Accout readFromFile, IOException: " + e.getMessage());
        }

        return ret;
    }
}
