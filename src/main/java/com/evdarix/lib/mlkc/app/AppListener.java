package com.evdarix.lib.mlkc.app;

/**
 * An object that follows the client's work, registered with AppClient.addListener. Requests tell
 * those that also implement ApiRequest.ApiRequestListener when they start and finish.
 */
public interface AppListener {
}
