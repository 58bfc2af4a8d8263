package com.valtarel.chart;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.tilesource.ITileSource;

/**
 * Reads the tiles of the given chart archives (MBTiles or SGTiles files); archive slots left null
 * (missing, not owned or unreadable charts) are skipped.
 */
public class mMapTilefileArchiveProvider extends MapTileFileArchiveProvider {

	public mMapTilefileArchiveProvider(IRegisterReceiver pRegisterReceiver, ITileSource pTileSource,
			IArchiveFile[] pArchives) {
		super(pRegisterReceiver, pTileSource, pArchives);
	}

	public mMapTilefileArchiveProvider(IRegisterReceiver pRegisterReceiver, ITileSource pTileSource) {
		super(pRegisterReceiver, pTileSource);
	}
}
