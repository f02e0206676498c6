package cn.quatevia.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Keys and defaults here must match DeviceBindPref. Renaming a key leaves values saved under the
 * old name unread.
 */
public final class DeviceBindPref_ extends SharedPreferencesHelper {

    public DeviceBindPref_(Context context) {
        // Other processes must open "DeviceBindPref" with the same name and mode to see these
        // values.
        super(context.getSharedPreferences("DeviceBindPref", Context.MODE_MULTI_PROCESS));
    }

    /**
     * Each call returns a new editor over the same preferences. Changes are stored only when that
     * editor is applied.
     */
    public DeviceBindPrefEditor_ edit() {
        return new DeviceBindPrefEditor_(getSharedPreferences());
    }

    public StringPrefField deviceAddress() {
        return stringField("deviceAddress", "");
    }

    public StringPrefField deviceSerial() {
        return stringField("deviceSerial", "");
    }

    public LongPrefField bindDt() {
        return longField("bindDt", 0);
    }

    public IntPrefField deviceVersion() {
        return intField("deviceVersion", 0);
    }

    public IntPrefField deviceGeneration() {
        // Default 2 must stay in step with @DefaultInt(2). Reads before any write return 2.
        return intField("deviceGeneration", 2);
    }

    public BooleanPrefField isShowRed() {
        return booleanField("isShowRed", true);
    }

    public BooleanPrefField isShowBuBu() {
        return booleanField("isShowBuBu", true);
    }

    public IntPrefField deviceCityType() {
        // Default -1 must stay in step with the annotation.
        return intField("deviceCityType", -1);
    }

    public StringPrefField balance() {
        // Balance is kept as text, so callers must parse it. "0.0" is returned before the first
        // write.
        return stringField("balance", "0.0");
    }

    public StringPrefField serialType() {
        return stringField("serialType", "");
    }

    /**
     * Editor keys must equal the reader keys above, or writes land under names nothing reads.
     */
    public static final class DeviceBindPrefEditor_ extends EditorHelper<DeviceBindPrefEditor_> {

        DeviceBindPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<DeviceBindPrefEditor_> deviceAddress() {
            return stringField("deviceAddress");
        }

        public StringPrefEditorField<DeviceBindPrefEditor_> deviceSerial() {
            return stringField("deviceSerial");
        }

        public LongPrefEditorField<DeviceBindPrefEditor_> bindDt() {
            return longField("bindDt");
        }

        public IntPrefEditorField<DeviceBindPrefEditor_> deviceVersion() {
            return intField("deviceVersion");
        }

        public IntPrefEditorField<DeviceBindPrefEditor_> deviceGeneration() {
            return intField("deviceGeneration");
        }

        public BooleanPrefEditorField<DeviceBindPrefEditor_> isShowRed() {
            return booleanField("isShowRed");
        }

        public BooleanPrefEditorField<DeviceBindPrefEditor_> isShowBuBu() {
            return booleanField("isShowBuBu");
        }

        public IntPrefEditorField<DeviceBindPrefEditor_> deviceCityType() {
            return intField("deviceCityType");
        }

        public StringPrefEditorField<DeviceBindPrefEditor_> balance() {
            return stringField("balance");
        }

        public StringPrefEditorField<DeviceBindPrefEditor_> serialType() {
            return stringField("serialType");
        }
    }
}
