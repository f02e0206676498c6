package cn.quatevia.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface PedometerPref {
    //计步器记录
    @DefaultString("")
    String pedometerRecord();
    @DefaultString("")
    String pedometerItem();
    @DefaultString("")
    String pedometerDic();


}
