// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2, not served by any registry reached here).
// There is no Baidu passport service here, so nobody is ever signed in: isLogin() is false and
// getSession() answers null. Only a test may sign an account in (signInForTest: its session values,
// such as uid, displayname, bduss and ptoken); logout() ends it. No other Baidu app shares an
// account with this one, so no share listener is ever called.
package com.baidu.sapi2;

import java.util.HashMap;
import java.util.Map;

public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private final SapiAccountService accountService = new SapiAccountService();

    private static Map<String, String> session;

    /** For tests only: the account with these session values is signed in. */
    public static void signInForTest(Map<String, String> values) {
        session = new HashMap<String, String>(values);
    }

    public interface SilentShareListener {
        void onSilentShare();
    }

    public interface ReceiveShareListener {
        void onReceiveShare();
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
    }

    public static void unregisterSilentShareListener() {
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
    }

    public void init(SapiConfiguration configuration) {
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    /** No account signs in here but a test's. */
    public SapiAccount getSession() {
        if (session == null) {
            return null;
        }
        SapiAccount account = new SapiAccount();
        account.displayname = session.get("displayname");
        return account;
    }

    /** A value of the current session, if any. */
    public String getSession(String key) {
        return session == null ? null : session.get(key);
    }

    public void logout() {
        session = null;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }
}
