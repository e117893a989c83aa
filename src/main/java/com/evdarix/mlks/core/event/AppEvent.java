/*
 * An immutable message sent between the app's parts: a type that the receiver switches on and an
 * untyped map that carries that type's arguments. Receivers read values from the map by string key
 * and cast them, so a sender and its receiver must agree on the keys and the value types for each
 * event type.
 */
package com.evdarix.mlks.core.event;

import java.util.Map;

/**
 * An event of the app, sent on the activity's event subject: its type and its payload (may be
 * null).
 */
public class AppEvent {

  public enum AppEventType {
    CORE_PRESENT_ABOUT,
    CORE_PRESENT_ACCOUNT,
    CORE_PRESENT_LOGIN,
    CORE_PRESENT_READER,
    CORE_PRESENT_SETTINGS,
    CORE_FAIL_LOGIN,
    CORE_FINISH_LOGIN,
    CORE_FINISH_LOGOUT,
    CORE_FINISH_PURCHASE_ISSUE,
    CORE_FINISH_PURCHASE_TERM,
    CORE_START_DOWNLOAD,
    DEEPLINK_TITLE,
    KIOSK_PRESENT_CATEGORY,
    KIOSK_PRESENT_ISSUE,
    KIOSK_PRESENT_TITLE,
    KIOSK_PRESENT_VERSION,
    LIBRARY_DELETE_ISSUE,
    LIBRARY_PRESENT_LOCAL,
    LIBRARY_PRESENT_REMOTE,
    SEARCH_TITLE_ON_CLICK_TITLE,
    SETTINGS_ADD_AUTODOWNLOAD_TITLE,
    SETTINGS_REMOVE_AUTODOWNLOAD_TITLE,
    TITLE_ON_CLICK_FRONT_ISSUE_VIEW,
    TITLE_ON_CLICK_OTHER_ISSUE,
    TITLE_ON_CLICK_PREVIEW,
    TITLE_ON_CLICK_SUMMARY,
    TITLE_V2_ON_CLICK_FAVORITE,
    TITLE_V2_ON_CLICK_ZOOM,
    TITLE_V2_OTHER_ISSUE
  }

  private final AppEventType type;
  /**
   * Values are plain Objects, so a wrong key or type only fails when a receiver casts it; null for
   * events that need no arguments.
   */
  private final Map<String, Object> payload;

  public AppEvent(AppEventType type, Map<String, Object> payload) {
    this.type = type;
    this.payload = payload;
  }

  public AppEventType getType() {
    return type;
  }

  public Map<String, Object> getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    // A null payload prints as "null", e.g. "CORE_FINISH_LOGOUT null".
    return type + " " + payload;
  }
}
