// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2): the account manager's configuration.
// The passport service it would name cannot be reached here, so the builder keeps none of the
// product-line keys it is given.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;

public class SapiConfiguration {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            return this;
        }

        public Builder fastLoginSupport() {
            return this;
        }

        public Builder wxAppID(String wxAppId) {
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration();
        }
    }
}
