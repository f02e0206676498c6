package cn.quatevia.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Keys must match the DiscoverActivitiesPref method names. Values saved under a renamed key are no
 * longer read.
 */
public final class DiscoverActivitiesPref_ extends SharedPreferencesHelper {

    public DiscoverActivitiesPref_(Context context) {
        // This uses the same file name and multi-process mode as the annotated interface, so other
        // processes see these values.
        super(context.getSharedPreferences("DiscoverActivitiesPref", Context.MODE_MULTI_PROCESS));
    }

    /**
     * Edits stay pending until the returned editor is applied.
     */
    public DiscoverActivitiesPrefEditor_ edit() {
        return new DiscoverActivitiesPrefEditor_(getSharedPreferences());
    }

    public StringPrefField activities() {
        return stringField("activities", "");
    }

    public StringPrefField lastLatestActId() {
        // lastLatestActId and latestActId are separate keys. Both read "" before the first write.
        return stringField("lastLatestActId", "");
    }

    public StringPrefField latestActId() {
        return stringField("latestActId", "");
    }

    public static final class DiscoverActivitiesPrefEditor_ extends EditorHelper<DiscoverActivitiesPrefEditor_> {

        DiscoverActivitiesPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<DiscoverActivitiesPrefEditor_> activities() {
            return stringField("activities");
        }

        public StringPrefEditorField<DiscoverActivitiesPrefEditor_> lastLatestActId() {
            return stringField("lastLatestActId");
        }

        public StringPrefEditorField<DiscoverActivitiesPrefEditor_> latestActId() {
            return stringField("latestActId");
        }

    }
}
