package qsbk.app.core.net;

import android.text.TextUtils;

import qsbk.app.core.utils.PreferenceUtils;

public class UrlConstants {
    public static final String DOMAIN = "https://catchapi.doll.example";
    public static final String MOBILE_SIGNIN = DOMAIN + "/v1/doll/mobile/signin";

    /**
     * The domain saved in the network settings, else the built-in one.
     */
    public static String getDollApiDomain() {
        // Read on every call, so a changed setting applies from the next request on. An empty
        // value falls back to DOMAIN.
        String domain = PreferenceUtils.instance().getString("doll_api_domain", "");
        return TextUtils.isEmpty(domain) ? DOMAIN : domain;
    }
}
