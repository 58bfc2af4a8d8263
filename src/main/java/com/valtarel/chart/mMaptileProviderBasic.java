/*
 * Assembles a tile provider that tries four sources in the order they are added: bundled assets, a
 * local tile cache, archive files, then network download. The cache and the default tile writer
 * depend on the Android version: file-based before API level GINGERBREAD_MR1, SQLite-based from it
 * on. Tiles fetched by the downloader are stored through the same writer, which detach releases
 * before the base class detaches.
 */
package com.valtarel.chart;

import android.content.Context;
import android.os.Build;

import org.osmdroid.tileprovider.IMapTileProviderCallback;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileAssetsProvider;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileSqlCacheProvider;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * Default tile provider. It consists of these tiling components:
 *
 * 1. Asset tile provider: retrieves tiles from application assets 2. Cache
 * tiles provider: retrieves cache tiles from internal or external memory,
 * depending on the version of the Android OS 3. Archive tile provider:
 * retrieves tiles from archive files 4. Network tile provider:
 * retrieves tiles from the Internet
 */
public class mMaptileProviderBasic extends MapTileProviderArray implements IMapTileProviderCallback {
	/**
	 * Shared by the downloader, which stores fetched tiles through it, and by getTileWriter; null
	 * after detach.
	 */
	IFilesystemCache tileWriter;

	/**
	 * Uses the default tile source. You can choose the tile source later using {@link #setTileSource(ITileSource)}
	 */
	public mMaptileProviderBasic(final Context aContext) {
		this(aContext, TileSourceFactory.DEFAULT_TILE_SOURCE);
	}

	/**
	 * Passes a null writer, so the version-based default is chosen.
	 */
	public mMaptileProviderBasic(final Context aContext, final ITileSource aTileSource) {
		this(new SimpleRegisterReceiver(aContext),
		     new NetworkAvailabliltyCheck(aContext), aTileSource, aContext, null);
	}

	public mMaptileProviderBasic(final Context aContext, final ITileSource aTileSource, IFilesystemCache tileWriter) {
		this(new SimpleRegisterReceiver(aContext),
		     new NetworkAvailabliltyCheck(aContext), aTileSource, aContext, tileWriter);
	}

	public mMaptileProviderBasic(final IRegisterReceiver aRegisterReceiver,
	                             final INetworkAvailablityCheck aNetworkAvailablityCheck,
	                             final ITileSource aTileSource, final Context aContext, IFilesystemCache tileWriter) {
		// Modules are appended to mTileProviderList below, and that order sets lookup priority:
		// assets first, network last.
		super(aTileSource, aRegisterReceiver);

		// A writer passed by the caller always wins over the version-based default.
		if (tileWriter != null) {
			this.tileWriter = tileWriter;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.tileWriter = new TileWriter();
		} else {
			this.tileWriter = new SqlTileWriter();
		}

		final MapTileAssetsProvider assetsProvider = new MapTileAssetsProvider(aRegisterReceiver,
		        aContext.getAssets(), aTileSource);
		mTileProviderList.add(assetsProvider);

		// Picks the cache reader with the same version test as the writer, so tiles are read from
		// the store that the downloader writes to.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(
			    aRegisterReceiver, aTileSource);
			mTileProviderList.add(fileSystemProvider);
		} else {
			final MapTileSqlCacheProvider fileSystemProvider = new MapTileSqlCacheProvider(
			    aRegisterReceiver, aTileSource);
			mTileProviderList.add(fileSystemProvider);
		}

		final mMapTilefileArchiveProvider archiveProvider = new mMapTilefileArchiveProvider(aRegisterReceiver, aTileSource);
		mTileProviderList.add(archiveProvider);

		// Built last so the network is used only after assets, cache and archives have no tile.
		final MapTileDownloader downloaderProvider = new MapTileDownloader(aTileSource, this.tileWriter, aNetworkAvailablityCheck);
		mTileProviderList.add(downloaderProvider);
	}

	@Override
	public IFilesystemCache getTileWriter() {
		return this.tileWriter;
	}

	@Override
	public void detach() {
		// Releases the writer first and clears the field so getTileWriter returns null afterwards;
		// calling detach again skips onDetach because of the null check.
		if (this.tileWriter != null) {
			this.tileWriter.onDetach();
		}
		this.tileWriter = null;

		super.detach();
	}
}
