package com.valtarel.paid;

import android.os.Environment;
import android.util.JsonReader;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the GRIB server's model list from sailgrib_grib_server_models.json in the sailgrib folder
 * on external storage (written by SailGribModelListFileDownload), falling back to the copy in the
 * assets.
 * Format: {"SailGrib": [{"model_name": "gfs_050", "name": "GFS 0.5", "premium": false, ...}, ...]}
 * with the keys of GribModel.toString(). The reading with its fallback is GribFilesList_Other's.
 */
public class SailGrib_Models extends GribFilesList_Other {
    private static final String logTag = SailGrib_Models.class.getSimpleName();
    private static final String fileName = "sailgrib_grib_server_models.json";
    private List<GribModel> gribModels;

    /**
     * Any IOException, including malformed JSON, copies the asset and reads once more. If that
     * read fails too, gribModels stays null.
     */
    public SailGrib_Models() {
        super("sailgrib_grib_server_models", fileName);
    }

    public List<GribModel> getGribModels() {
        return gribModels;
    }

    /**
     * Returns the model whose model name matches (case-insensitive), else the first model of the
     * list, or null when the list is empty or was not read.
     */
    public GribModel getGribModel(String modelName) {
        if (gribModels == null || gribModels.isEmpty()) {
            return null;
        }
        for (GribModel model : gribModels) {
            if (model.getModelName() != null && model.getModelName().equalsIgnoreCase(modelName)) {
                return model;
            }
        }
        return gribModels.get(0);
    }

    @Override
    public boolean readJsonGribFileList(String filename) {
        boolean ret = false;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/";
        try {
            InputStream in = new FileInputStream(path + filename);
            gribModels = readJsonModelStream(in);
            ret = true;
        } catch (IOException | IllegalStateException e) {
            Log.e(logTag, "cannot read " + filename + ": " + e.getMessage());
        }
        return ret;
    }

    public List<GribModel> readJsonModelStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readGribModelsArray(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Only the first key is read; its name becomes every model's source. Unknown fields are
     * skipped.
     */
    public List<GribModel> readGribModelsArray(JsonReader reader) throws IOException {
        List<GribModel> models = new ArrayList<GribModel>();
        reader.beginObject();
        String source = reader.nextName();
        reader.beginArray();
        while (reader.hasNext()) {
            GribModel model = new GribModel();
            model.setSource(source);
            model.setPremium(false);
            model.setRequestParameters(new ArrayList<String>());
            model.setVariablesGrib(new ArrayList<String>());
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "model_name": model.setModelName(reader.nextString()); break;
                    case "name": model.setName(reader.nextString()); break;
                    case "premium": model.setPremium(reader.nextBoolean()); break;
                    case "provider": model.setProvider(reader.nextString()); break;
                    case "resolution_lat": model.setResolutionLat(reader.nextDouble()); break;
                    case "resolution_long": model.setResolutionLong(reader.nextDouble()); break;
                    case "step_from": model.setStepFrom(reader.nextInt()); break;
                    case "step_to": model.setStepTo(reader.nextInt()); break;
                    case "step_dt": model.setStepDt(reader.nextInt()); break;
                    case "step_from_ext": model.setStepFromExt(reader.nextInt()); break;
                    case "step_to_ext": model.setStepToExt(reader.nextInt()); break;
                    case "step_dt_ext": model.setStepDtExt(reader.nextInt()); break;
                    case "request_parameters": model.setRequestParameters(readStringsArray(reader)); break;
                    case "variables_grib": model.setVariablesGrib(readStringsArray(reader)); break;
                    case "left_lon": model.setLeftLon(reader.nextDouble()); break;
                    case "top_lat": model.setTopLat(reader.nextDouble()); break;
                    case "right_lon": model.setRightLon(reader.nextDouble()); break;
                    case "bottom_lat": model.setBottomLat(reader.nextDouble()); break;
                    case "script": model.setScript(reader.nextString()); break;
                    case "alternate_script": model.setAlternateScript(reader.nextString()); break;
                    default: reader.skipValue();
                }
            }
            reader.endObject();
            models.add(model);
        }
        reader.endArray();
        return models;
    }

    @Override
    public String toString() {
        return "SailGrib_Models{" + "gribModels=" + gribModels + '}';
    }
}
