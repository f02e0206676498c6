package cn.quatevia.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(mode = 4,value=SharedPref.Scope.UNIQUE)
public interface IntroPref {
    @DefaultBoolean(false)
    boolean isShowIntroMainPage();
    @DefaultBoolean(false)
    boolean isShowIntroTarget();
    @DefaultBoolean(false)
    boolean isShowIntroRanking();
    @DefaultBoolean(false)
    boolean isShowIntroDiscover();
    @DefaultBoolean(false)
    boolean isShowIntroDiscoverActivity();
    @DefaultBoolean(false)
    boolean isShowIntroMine();
    @DefaultBoolean(false)
    boolean isShowIntroMain();
}
