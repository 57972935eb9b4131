/*
 * Keeps the client device models offered for selection together with the id of the chosen one, and
 * persists both through Hawk. The list is turned into two parallel arrays, titles and ids, for a
 * preference list. Changing the selection writes the model list and the id back at once. The
 * static restore() rebuilds an instance from the stored values, so a fresh instance reflects the
 * last save().
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.os.Build;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * The client device models with the selected one, stored in Hawk.
 */
public class TvGuideDeviceModelSetting {

    /**
     * Each stored key is the canonical class name, then "$", then a key name, e.g. the models go
     * under the class name followed by "$MODELS".
     */
    private static final String STORAGE_KEY_PREFIX = TvGuideDeviceModelSetting.class
            .getCanonicalName() + "$";

    private static final String STORAGE_KEY_MODELS = "MODELS";
    private static final String STORAGE_KEY_SELECTED_MODEL_ID = "SELECTED_MODEL_ID";

    private List<TvGuideDeviceModelItem> models;
    private Long selectedModelId;

    public TvGuideDeviceModelSetting(List<TvGuideDeviceModelItem> models, Long selectedModelId) {
        // A null list, as restore() passes when nothing was stored yet, becomes an empty list, so
        // the array builders and lookups never see null.
        this.models = models != null ? models : new ArrayList<>();
        this.selectedModelId = selectedModelId;
    }

    /**
     * @return the model name of this device, e.g. "Nexus Player"
     */
    public static String getThisDeviceModelName() {
        return Build.MODEL;
    }

    public boolean isEmpty() {
        return models.isEmpty();
    }

    /**
     * The titles line up with getPreferenceIdsArray() index by index, so entry i and value i
     * describe the same model.
     */
    public String[] getPreferenceTitlesArray() {
        String[] titles = new String[models.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = models.get(i).getName();
        return titles;
    }

    public String[] getPreferenceIdsArray() {
        String[] ids = new String[models.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = String.valueOf(models.get(i).getId());
        return ids;
    }

    public Long getSelectedDeviceModelId() {
        return selectedModelId;
    }

    /**
     * Saving here also rewrites the model list, not only the id.
     */
    public void setSelectedDeviceModelId(long selectedModelId) {
        this.selectedModelId = selectedModelId;
        save();
    }

    /**
     * @return the name of the selected model, or null when no listed model is selected
     */
    public String getSelectedDeviceModelName() {
        // Also null when the stored id matches no model in the list.
        return selectedModelId != null ? getModelNameById(selectedModelId) : null;
    }

    public String getModelNameById(long id) {
        for (TvGuideDeviceModelItem model : models)
            if (model.getId() == id)
                return model.getName();
        return null;
    }

    public void save() {
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_MODELS, models);
        Hawk.put(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_MODEL_ID, selectedModelId);
    }

    /**
     * The selected id comes back null when none was ever stored.
     */
    public static TvGuideDeviceModelSetting restore() {
        return new TvGuideDeviceModelSetting(
                Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_MODELS),
                Hawk.get(STORAGE_KEY_PREFIX + STORAGE_KEY_SELECTED_MODEL_ID));
    }
}
