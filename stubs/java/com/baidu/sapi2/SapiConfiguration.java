/* Stand-in for the Baidu sign-in SDK (not served): keeps a local account in the app's preferences; no network. */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;

/**
 * What the app configures; the stand-in uses only the context.
 */
public class SapiConfiguration {
    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appSignKey;
    public final Domain environment;
    public final FastLoginFeature[] fastLoginFeatures;
    public final LoginShareStrategy loginShareStrategy;

    private SapiConfiguration(Builder builder) {
        context = builder.context;
        tpl = builder.tpl;
        appId = builder.appId;
        appSignKey = builder.appSignKey;
        environment = builder.environment;
        fastLoginFeatures = builder.fastLoginFeatures;
        loginShareStrategy = builder.loginShareStrategy;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appSignKey;
        private Domain environment = Domain.DOMAIN_ONLINE;
        private FastLoginFeature[] fastLoginFeatures = new FastLoginFeature[0];
        private LoginShareStrategy loginShareStrategy;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appSignKey = appSignKey;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            this.environment = environment;
            return this;
        }

        public Builder fastLoginSupport(FastLoginFeature... features) {
            this.fastLoginFeatures = features;
            return this;
        }

        public Builder initialShareStrategy(LoginShareStrategy strategy) {
            this.loginShareStrategy = strategy;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
