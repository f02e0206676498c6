// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2, not served by any registry reached here).
// There is no Baidu passport service here, so nobody is ever signed in: isLogin() is false and
// getSession() answers null. No other Baidu app shares an account with this one, so no share
// listener is ever called.
package com.baidu.sapi2;

public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private final SapiAccountService accountService = new SapiAccountService();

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

    /** No account ever signs in here. */
    public SapiAccount getSession() {
        return null;
    }

    /** A value of the current session; there is none. */
    public String getSession(String key) {
        return null;
    }

    public void logout() {
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }
}
