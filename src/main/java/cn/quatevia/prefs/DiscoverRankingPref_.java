package cn.quatevia.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class DiscoverRankingPref_
    extends SharedPreferencesHelper
{


    public DiscoverRankingPref_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public DiscoverRankingPrefEditor_ edit() {
        return new DiscoverRankingPrefEditor_(getSharedPreferences());
    }

    public StringPrefField personal() {
        return stringField("personal", "");
    }

    public StringPrefField group() {
        return stringField("group", "");
    }

    public static final class DiscoverRankingPrefEditor_
        extends EditorHelper<DiscoverRankingPrefEditor_>
    {


        DiscoverRankingPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<DiscoverRankingPrefEditor_> personal() {
            return stringField("personal");
        }

        public StringPrefEditorField<DiscoverRankingPrefEditor_> group() {
            return stringField("group");
        }

    }

}
