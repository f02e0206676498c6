package cn.quatevia.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Application default scope keeps these keys in the app's default preferences file.
 */
@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface DiscoverGroupPref {

    @DefaultString("")
    String groups();

    @DefaultString("")
    String my_teams();
}
