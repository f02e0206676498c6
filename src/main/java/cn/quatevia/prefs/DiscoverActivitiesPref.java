package cn.quatevia.prefs;

import android.content.Context;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Stored in a file named after this interface and readable across processes.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE, mode = Context.MODE_MULTI_PROCESS)
public interface DiscoverActivitiesPref {

    @DefaultString("")
    String activities();

    @DefaultString("")
    String lastLatestActId();

    /**
     * 用于记录最新的那条数据
     */
    @DefaultString("")
    String latestActId();
}
