package cn.quatevia.prefs;

import android.content.Context;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Unique scope stores these values in a file named after this interface. Multi-process mode lets
 * other processes reread what is written here.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE, mode = Context.MODE_MULTI_PROCESS)
public interface DeviceBindPref {

    @DefaultString("")
    String deviceAddress();

    @DefaultString("")
    String deviceSerial();

    @DefaultLong(0)
    long bindDt();

    @DefaultInt(0)
    int deviceVersion();

    /**
     * An unwritten generation reads as 2, not 0 as deviceVersion does.
     */
    @DefaultInt(2)
    int deviceGeneration();

    @DefaultBoolean(true)
    boolean isShowRed();

    @DefaultBoolean(true)
    boolean isShowBuBu();

    /**
     * Reads -1 until a city type has been written.
     */
    @DefaultInt(-1)
    int deviceCityType();

    @DefaultString("0.0")
    String balance();

    @DefaultString("")
    String serialType();
}
