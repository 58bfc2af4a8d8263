package com.valtarel.chart;

import java.io.File;
import java.util.Arrays;

import unnamed.ChartTilesFileComparator;
import unnamed.ChartTilesFilenameFilter;

/**
 * The offline chart files (*.mbtiles and *.sgtiles) of a chart folder, sorted by name
 * ("alphabetical") or newest first ("lastModified").
 */
public class ChartTilesFileList {

	// sort order of the last listing, read by the file comparators (two names, one meaning)
	public static String sortOrder = "alphabetical";
	public static String tilesSource = "alphabetical";

	private ChartTilesFileList() {
	}

	/**
	 * @return the chart files of the folder, sorted; null when the folder holds none or is not
	 *         readable
	 */
	public static File[] getChartTilesFiles(String directory, String order) {
		sortOrder = order;
		tilesSource = order;
		File dir = new File(directory);
		File[] files = dir.listFiles(new ChartTilesFilenameFilter());
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files, new ChartTilesFileComparator());
		return files;
	}

	/**
	 * @return the file names of the chart files of the folder, sorted; null when there are none
	 */
	public static String[] getChartTilesList(String directory, String order) {
		File[] files = getChartTilesFiles(directory, order);
		if (files == null) {
			return null;
		}
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		return names;
	}
}
