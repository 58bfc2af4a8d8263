/*
 * Appends navigation records as comma-separated rows to a file, writing a header row first when
 * the file does not yet exist. Write skips records without a usable position, formats every number
 * with US-locale decimals and leaves paired fields blank when both members of the pair are zero.
 * Each call opens the file in append mode, writes one line and closes it again, so no stream is
 * held open between calls. Annotate does nothing, so rows come only from Write.
 */
package com.valtarel.loggers;

import android.util.Log;

import com.valtarel.anemomind.CSVLogRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class AnemomindCSVFileLogger implements KFileLogger
{
        private static final String TAG = AnemomindCSVFileLogger.class.getSimpleName();
        protected final String name = "TXT";
        
    
        /**
         * Debug output through Log.d stays off unless this flag is set true; it starts false.
         */
        private boolean logEnabled = false;
        
        private File file = null;

        /**
         * The file need not exist yet; the first accepted Write creates it and puts the header in.
         */
        public AnemomindCSVFileLogger(final File file) 
        {      
                this.file = file;
        }
        
        public void Write(CSVLogRecord calculatedPosition) throws IOException {  
                
                // A record is dropped when either latitude or longitude is exactly 0; for example
                // LAT 0 with LON 12.5 is not written, and only the debug message reports it.
                if(calculatedPosition.getLAT() != 0 && calculatedPosition.getLON() != 0)
                {
                //if file doesn't exist, create it and write header
                if(!file.exists()){
                        // The header is written only when the file is missing, so if the file is
                        // deleted between calls, the next row starts a fresh file with its own
                        // header.
                        file.createNewFile();
                        
                        FileOutputStream fos = new FileOutputStream(file, true);
                        BufferedOutputStream buf = new BufferedOutputStream(fos);
                        
                        // Eighteen column names; the data row built below must keep the same count
                        // and order or the columns will no longer line up.
                        String csv_title = "time"+","+"LAT"+","+"LON"+","+"COG"+","+"SOG"+","+"HDG"+","+"STW"+","+
                        "AWS"+","+"AWA"+","+"TWS"+","+"TWA"+","+"TWD"+","+"STW_TGT"+","+"STW_EFF"+","+"VMG"+","+
                        "VMG_TGT"+","+"VMG_TGT_ANGLE"+","+"VMG_EFF"+"\n";
                    
                        try {
                        buf.write(csv_title.getBytes());
                        buf.flush();
                        } finally {
                        buf.close();
                        }
                }
         
                // The true flag opens in append mode, keeping earlier rows; a new stream is opened
                // for every record.
                FileOutputStream fos = new FileOutputStream(file , true);
                BufferedOutputStream buf = new BufferedOutputStream(fos);
                
                String time, LAT, LON, COG, SOG, HDG, STW, AWS, AWA, TWS, TWA, TWD, STW_TGT, STW_EFF, 
                VMG, VMG_TGT,VMG_TGT_ANGLE, VMG_EFF;

                // The timestamp is built from the record's millisecond time through
                // Utilities.GetIsoDateTime.
                time = Utilities.GetIsoDateTime(new Date(calculatedPosition.getTimeMilli()));
                
                // Locale.US forces a dot as the decimal separator, so a locale that uses commas
                // cannot add extra columns; %.8f rounds, so 47.123456789 becomes 47.12345679.
                LAT = String.format(Locale.US, "%.8f", calculatedPosition.getLAT());
                LON = String.format(Locale.US, "%.8f", calculatedPosition.getLON());
                
                //empty fields when COG and SOG are both 0
                COG = (calculatedPosition.getCOG().doubleValue()==0 && calculatedPosition.getSOG()==0)? "" :String.format(Locale.US, "%.1f", (double)calculatedPosition.getCOG()); 
                // COG and SOG are blanked together only when both are 0: COG 0 with SOG 3.5 still
                // gives 0.0 and 3.50.
                SOG = (calculatedPosition.getCOG().doubleValue()==0 && calculatedPosition.getSOG()==0)? "" :String.format(Locale.US, "%.2f", (double)calculatedPosition.getSOG());
                
                // Heading and speed through water use the same both-zero rule, so a heading of 0
                // with STW 4.2 still prints.
                HDG = (calculatedPosition.getHDG().doubleValue()==0 && calculatedPosition.getSTW().doubleValue()==0)? "" :String.format(Locale.US, "%.1f", (double)calculatedPosition.getHDG()); 
                STW = (calculatedPosition.getHDG().doubleValue()==0 && calculatedPosition.getSTW().doubleValue()==0)? "" :String.format(Locale.US, "%.2f", (double)calculatedPosition.getSTW());
                
                // Apparent wind speed and angle are blanked as a pair, independently of the true
                // wind pair below.
                AWS = (calculatedPosition.getAWS().doubleValue() == 0 && calculatedPosition.getAWA().doubleValue() == 0)? "" :String.format(Locale.US, "%.2f", (double)calculatedPosition.getAWS());
                AWA = (calculatedPosition.getAWS().doubleValue() == 0 && calculatedPosition.getAWA().doubleValue() == 0)? "" :String.format(Locale.US, "%.1f", (double)calculatedPosition.getAWA());
                
                TWS = (calculatedPosition.getTWS().doubleValue() == 0 && calculatedPosition.getTWA().doubleValue() == 0)? "" :String.format(Locale.US, "%.2f", (double)calculatedPosition.getTWS());
                TWA = (calculatedPosition.getTWS().doubleValue() == 0 && calculatedPosition.getTWA().doubleValue() == 0)? "" :String.format(Locale.US, "%.1f", (double)calculatedPosition.getTWA());
                
                // TWD is blanked only when HDG, TWA and TWD are all 0, so a true direction of 0
                // with a heading of 10 still prints as 0.0.
                TWD = (calculatedPosition.getHDG().doubleValue()==0 && calculatedPosition.getTWA().doubleValue()==0 && calculatedPosition.getTWD().doubleValue()==0)? "" :String.format(Locale.US, "%.1f", (double)calculatedPosition.getTWD());
                
                // The six target, efficiency and VMG columns share the HDG/STW test, so they are
                // empty exactly when HDG and STW are empty.
                STW_TGT = (calculatedPosition.getHDG().doubleValue()==0 &&  calculatedPosition.getSTW().doubleValue()==0)? "" :String.format(Locale.US, "%.2f", calculatedPosition.getSTW_Target());
                STW_EFF = (calculatedPosition.getHDG().doubleValue()==0 &&  calculatedPosition.getSTW().doubleValue()==0)? "" :String.format(Locale.US, "%.3f", calculatedPosition.getSTW_Efficiency());
                VMG = (calculatedPosition.getHDG().doubleValue()==0 &&  calculatedPosition.getSTW().doubleValue()==0)? "" :String.format(Locale.US, "%.2f", calculatedPosition.getVMG());
                VMG_TGT = (calculatedPosition.getHDG().doubleValue()==0 &&  calculatedPosition.getSTW().doubleValue()==0)? "" :String.format(Locale.US, "%.2f", calculatedPosition.getVMG_Target());
                VMG_TGT_ANGLE = (calculatedPosition.getHDG().doubleValue()==0 &&  calculatedPosition.getSTW().doubleValue()==0)? "" :String.format(Locale.US, "%.2f", calculatedPosition.getVMG_target_Angle());
                VMG_EFF = (calculatedPosition.getHDG().doubleValue()==0 &&  calculatedPosition.getSTW().doubleValue()==0)? "" : String.format(Locale.US, "%.3f", calculatedPosition.getVMG_Target_Efficiency());

                String data = 
                        time+","+ 
                        LAT+","+
                        LON+","+
                        COG+","+
                        SOG+","+
                        HDG+","+
                        STW+","+
                        AWS+","+
                        AWA+","+
                        TWS+","+
                        TWA+","+
                        TWD+","+
                        STW_TGT+","+
                        STW_EFF+","+
                        VMG+","+
                        VMG_TGT+","+
                        VMG_TGT_ANGLE+","+
                        VMG_EFF+
                        "\n";
                

                try {
                // getBytes uses the platform default charset. The finally block closes the stream
                // even if write or flush throws, and that IOException then reaches the caller.
                buf.write(data.getBytes());
                buf.flush();
                } finally {
                buf.close();
                }
                
                if(logEnabled)
                  Log.d(TAG, " Anemomind - logged record: "+data);
                }
                else
                {
                  if(logEnabled)
                    Log.d(TAG, " Anemomind - log not recorded - no valid position");  
                }
        }

        /**
         * Ignores both arguments; this logger has no annotation output.
         */
        @Override
        public void Annotate(String name, CSVLogRecord calculatedPosition) {
        }
        @Override
        public String getName() {
                return this.name;
        }
        
}
