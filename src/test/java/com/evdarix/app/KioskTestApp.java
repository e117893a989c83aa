/*
 * Supplies CoreApplication's AppConfig: the API key, secret and catalog id come from
 * AppInfoProvider, and every kiosk option comes from a package-private static field. The anonymous
 * config returns each field's current value on every call instead of capturing it. A test
 * therefore changes behaviour by assigning the fields before it builds the activity, and reset()
 * puts back the defaults between tests.
 */
package com.evdarix.app;

import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.CoreApplication;

/**
 * The app under a configuration whose kiosk options a test sets before it builds the activity
 * (the screens read them as they are built); the backend keys are those of AppInfoProvider.
 */
public class KioskTestApp extends CoreApplication {
    static int layoutMode;
    static boolean searchEnabled;
    static String carouselPath;
    static boolean alternateTitleLayout;
    static boolean autoDownloadByTitle;
    static String loginUrl;
    static String promoText;
    static String registerUrl;

    /** The options of a plain configuration, for the next test. */
    static void reset() {
        layoutMode = 0;
        searchEnabled = false;
        carouselPath = null;
        alternateTitleLayout = false;
        autoDownloadByTitle = false;
        loginUrl = null;
        promoText = null;
        registerUrl = null;
    }

    @Override
    protected AppConfig createConfig() {
        // One AppInfoProvider serves the three backend values for the life of the config.
        final AppInfoProvider app = new AppInfoProvider();
        return new AppConfig() {
            @Override
            public String getApiKey() {
                return app.getApiKey();
            }

            @Override
            public String getApiSecret() {
                return app.getApiSecret();
            }

            @Override
            public String getCatalogId() {
                return app.getCatalogId();
            }

            @Override
            public int getLayoutMode() {
                return layoutMode;
            }

            @Override
            public boolean isSearchEnabled() {
                return searchEnabled;
            }

            @Override
            public boolean isAutoDownloadEnabled() {
                // Auto-download and notifications both follow autoDownloadByTitle, so setting that
                // one flag turns both on.
                return autoDownloadByTitle;
            }

            @Override
            public boolean isNotificationsEnabled() {
                return autoDownloadByTitle;
            }

            @Override
            public String getLoginUrl() {
                return loginUrl;
            }

            @Override
            public String getPromoText() {
                return promoText;
            }

            @Override
            public String getRegisterUrl() {
                return registerUrl;
            }

            @Override
            public String getLoginLinkText(android.content.Context context) {
                // The link text is returned only while a register URL is set; otherwise the link
                // is absent.
                return registerUrl == null ? null : "Créer un compte";
            }

            @Override
            public boolean isAlternateTitleLayout() {
                return alternateTitleLayout;
            }

            @Override
            public String getCarouselSourceUrl() {
                // A null path means no carousel; otherwise the path is appended to the
                // mlkc.api.root system property by plain concatenation, with no separator added.
                return carouselPath == null ? null : System.getProperty("mlkc.api.root") + carouselPath;
            }
        };
    }
}
