// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// the SDK's folders under the app's external files folder: <files>/<package>/brinotor/{basemap,plani,rpd,
// bitmaps,textures,fonts,langDB,charts}/ (each path ends with a separator).
package com.brinotor.android.nms.core;

import android.content.Context;

import java.io.File;

public class NMSApplicationPath {
    private static NMSApplicationPath instance;

    public final String root;
    public final String basemap;
    public final String plani;
    public final String rpd;
    public final String bitmaps;
    public final String textures;
    public final String fonts;
    public final String langDB;
    public final String charts;

    private NMSApplicationPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        root = new File(base, context.getPackageName() + "/brinotor").getAbsolutePath() + File.separator;
        basemap = root + "basemap" + File.separator;
        plani = root + "plani" + File.separator;
        rpd = root + "rpd" + File.separator;
        bitmaps = root + "bitmaps" + File.separator;
        textures = root + "textures" + File.separator;
        fonts = root + "fonts" + File.separator;
        langDB = root + "langDB" + File.separator;
        charts = root + "charts" + File.separator;
    }

    public static synchronized NMSApplicationPath getInstance() {
        if (instance == null) instance = new NMSApplicationPath(JNIHelper.getContext());
        return instance;
    }

    public void checkAndCreateAppDirs() {
        for (String dir : new String[] {basemap, plani, rpd, bitmaps, textures, fonts, langDB, charts}) {
            new File(dir).mkdirs();
        }
    }
}
