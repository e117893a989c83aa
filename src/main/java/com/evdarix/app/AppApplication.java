package com.evdarix.app;

import com.evdarix.mlks.core.CoreApplication;

/**
 * Application class for this app; all behaviour comes from CoreApplication.
 */
public final class AppApplication extends CoreApplication {
}
