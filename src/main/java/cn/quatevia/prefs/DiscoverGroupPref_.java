package cn.quatevia.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class DiscoverGroupPref_
    extends SharedPreferencesHelper
{


    public DiscoverGroupPref_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public DiscoverGroupPrefEditor_ edit() {
        return new DiscoverGroupPrefEditor_(getSharedPreferences());
    }

    public StringPrefField groups() {
        return stringField("groups", "");
    }

    public StringPrefField my_teams() {
        return stringField("my_teams", "");
    }

    public static final class DiscoverGroupPrefEditor_
        extends EditorHelper<DiscoverGroupPrefEditor_>
    {


        DiscoverGroupPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<DiscoverGroupPrefEditor_> groups() {
            return stringField("groups");
        }

        public StringPrefEditorField<DiscoverGroupPrefEditor_> my_teams() {
            return stringField("my_teams");
        }

    }

}
