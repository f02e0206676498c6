package cn.quatevia.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface SyncPref {
  //上次同步数据
  @DefaultString("")
  String lastSyncDate();
  //上次自动同步数据
  @DefaultString("")
  String autoSyncDate();
  //上次同步返软币数据
  @DefaultString("")
  String lastSyncBalanceDate();
}
