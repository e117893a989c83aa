/*
 * A single getTitle method, given a Context for resolving strings.
 */
package com.evdarix.mlks.module.base;

import android.content.Context;

/**
 * What a screen module tells its host: the title the host shows for it.
 */
public interface ModuleCallbacks {
  String getTitle(Context context);
}
