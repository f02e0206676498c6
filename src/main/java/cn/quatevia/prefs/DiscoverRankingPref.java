package cn.quatevia.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.APPLICATION_DEFAULT)
public interface DiscoverRankingPref {
  //personal个人  group团队
  @DefaultString("")
  public String personal();

  @DefaultString("")
  public String group();
}
