package com.evdarix.app;

import com.evdarix.app.base.BaseApplication;

/**
 * Application class for this app; all behaviour comes from BaseApplication.
 */
public final class AppApplication extends BaseApplication {
}
