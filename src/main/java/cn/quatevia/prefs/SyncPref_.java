package cn.quatevia.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SyncPref_
    extends SharedPreferencesHelper
{


    public SyncPref_(Context context) {
        super(context.getSharedPreferences("SyncPref", 0));
    }

    public SyncPrefEditor_ edit() {
        return new SyncPrefEditor_(getSharedPreferences());
    }

    public StringPrefField lastSyncDate() {
        return stringField("lastSyncDate", "");
    }

    public StringPrefField autoSyncDate() {
        return stringField("autoSyncDate", "");
    }

    public StringPrefField lastSyncBalanceDate() {
        return stringField("lastSyncBalanceDate", "");
    }

    public static final class SyncPrefEditor_
        extends EditorHelper<SyncPrefEditor_>
    {


        SyncPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<SyncPrefEditor_> lastSyncDate() {
            return stringField("lastSyncDate");
        }

        public StringPrefEditorField<SyncPrefEditor_> autoSyncDate() {
            return stringField("autoSyncDate");
        }

        public StringPrefEditorField<SyncPrefEditor_> lastSyncBalanceDate() {
            return stringField("lastSyncBalanceDate");
        }

    }

}
