/*
 * Sets up log4j through LogConfigurator to write valtaRel.log in a sailgrib folder on external
 * storage, logging every level when the log4jdebug preference is on and only errors otherwise.
 */
package com.valtarel.paid;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class ConfigureLog4J 
{
	public static void configure()
	{
		final LogConfigurator logConfigurator = new LogConfigurator();
		Context appContext = SailGribApp.getAppContext();
       boolean boolLog4j = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("log4jdebug",false);
		logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "sailgrib" + File.separator + "valtaRel.log");
		if (boolLog4j)
		{
			logConfigurator.setRootLevel(Level.ALL);
			logConfigurator.setLevel("org.apache", Level.ALL);			
		}
		else
		{
			logConfigurator.setRootLevel(Level.ERROR);
			logConfigurator.setLevel("org.apache", Level.ERROR);
		}
		// Applies the file name and levels set above, so it must run after them.
		logConfigurator.configure();

	}

}
