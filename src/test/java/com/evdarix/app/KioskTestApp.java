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

    @Override
    protected AppConfig createConfig() {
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
            public boolean isAlternateTitleLayout() {
                return alternateTitleLayout;
            }

            @Override
            public String getCarouselSourceUrl() {
                return carouselPath == null ? null : System.getProperty("mlkc.api.root") + carouselPath;
            }
        };
    }
}
