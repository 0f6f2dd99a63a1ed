/*
 * Builds one shared list of glasses from a JSON array in the app's assets and answers lookups on
 * it. getInstance can create the instance without a context; the asset is read on the first call
 * that brings one. Loading and all lookups synchronize on the instance, so they never overlap.
 * resolveGlassesId maps an id to that glasses' key, falling back to DEFAULT_MODE, and
 * getGlassesByMode finds the glasses whose key equals a mode.
 */
package com.jalvarix.sdk.settings;

import android.content.Context;

import com.jalvarix.sdk.glasses.GlassesItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of VR glasses, read from the glasses.json asset, and finds glasses by id or mode.
 */
public class GlassesLoader {

    public static final String DEFAULT_MODE = "default";
    public static final String MODE_ONE = "mode_one";
    public static final String MODE_TWO = "mode_two";
    public static final String MODE_THREE = "mode_three";

    private static GlassesLoader instance;
    private final List<GlassesItem> glassesList = new ArrayList<GlassesItem>();

    public static synchronized GlassesLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GlassesLoader();
        }
        // Callers may pass a null context (App's before the SDK is set up); the list is read once one comes.
        if (context != null) {
            instance.load(context);
        }
        return instance;
    }

    private synchronized void load(Context context) {
        // A filled list is never read again. A failed read leaves it empty, so the next call with
        // a context tries again; entries added before a failing one stay and stop any retry.
        if (!glassesList.isEmpty()) {
            return;
        }
        try {
            InputStream in = context.getAssets().open("glasses.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                GlassesItem item = new GlassesItem();
                // getString throws when a field is missing, which ends the loop through the catch
                // below.
                item.setGlassesId(o.getString("glassesId"));
                item.setProductId(o.getString("productId"));
                item.setGlassesName(o.getString("glassesName"));
                item.setGlassesKey(o.getString("glassesKey"));
                item.setGlassesModel(o.getString("glassesModel"));
                glassesList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<GlassesItem> getGlassesList() {
        // A copy, so callers can change the returned list without touching the shared one.
        return new ArrayList<GlassesItem>(glassesList);
    }

    public synchronized String resolveGlassesId(String glassesIds) {
        for (GlassesItem item : glassesList) {
            // The first match wins, so later entries with the same id are never reached; a null id
            // matches nothing and gives DEFAULT_MODE.
            if (item.getGlassesId() != null && item.getGlassesId().equals(glassesIds)) {
                return item.getGlassesKey();
            }
        }
        return DEFAULT_MODE;
    }

    /** The glasses whose key is the given mode, or null. */
    public synchronized GlassesItem getGlassesByMode(String mode) {
        for (GlassesItem item : glassesList) {
            if (item.getGlassesKey() != null && item.getGlassesKey().equals(mode)) {
                return item;
            }
        }
        return null;
    }

    public int getLightValue(String mode) {
        return LightDefaults.getDefaultValue();
    }
}
