/*
 * Main kiosk screen that turns app events into WonderPush analytics and shows pushed messages. In
 * onCreate it subscribes to the base class's event subject. Each handled event builds base
 * properties through buildAnalyticsProperties, adds issue or term details from the payload,
 * usually stamps a last-action date on the installation, and tracks a named event. onCreate also
 * schedules AppRegistrationIntentService ten seconds later. showKioskMessage runs from onCreate on
 * a fresh launch, and from onNewIntent when a running instance gets an intent, such as one built
 * by AppGcmListenerService.
 */
package com.evdarix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.utilities.helpers.DateUtils;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.standalone.app.lequipe.R;
import com.wonderpush.sdk.WonderPush;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppActivity extends BaseKioskActivity {
	private static final String TAG = AppActivity.class.getSimpleName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Event types without a case here track nothing.
		getEventSubject().subscribe(new Consumer<AppEvent>() {
			// One formatter is reused for every event; Locale.US keeps the yyyy-MM-dd digits the
			// same whatever the device locale.
			private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			@Override
			public void accept(AppEvent appEvent) throws Exception {
				// May be null; each branch checks it, and a missing payload still tracks the event
				// with only the base properties.
				Map<String, Object> payload = appEvent.getPayload();

				switch (appEvent.getType()) {
					case CORE_FINISH_LOGOUT: {
						// Building the properties can set the user id from the authenticated
						// member, so it happens first, and the id is cleared afterwards, before
						// the logout event is tracked.
						JSONObject properties = buildAnalyticsProperties();
						WonderPush.setUserId(null);
						WonderPush.trackEvent("logout", properties);
					}
					break;
					case CORE_FINISH_LOGIN: {
						JSONObject properties = buildAnalyticsProperties();
						// The id read here is the one buildAnalyticsProperties just set from the
						// member's account id; with no member it is whatever id was set earlier.
						properties.put("string_account_id", WonderPush.getUserId());
						WonderPush.trackEvent("login", properties);
					}
					break;
					case CORE_START_DOWNLOAD: {
						JSONObject props = buildAnalyticsProperties();
						try {
							if (payload != null) {
								// A payload value of another type throws ClassCastException; the
								// catch logs it and the event is still tracked with the base
								// properties.
								KCIssueRelease release = (KCIssueRelease) payload.get("release");
								if (release != null && release.getParentIssue() != null) {
									KCIssue issue = release.getParentIssue();
									// Preview and add-in issues get no detail properties, but
									// their download event and last-download date are still
									// recorded.
									if (!issue.getIsPreview() && !issue.getIsAddIn()) {
										if (issue.getProductIdentifier() != null) {
											props.put("string_product_identifier", issue.getProductIdentifier());
										}
										KCVersion version = issue.getParentVersion();
										if (version != null) {
											KCTitle title = version.getParentTitle();
											if (title != null && title.getName() != null) {
												// unescapeHtml4 turns HTML entities in the name into
												// characters, so an &amp; entity is sent as a plain
												// ampersand.
												props.put("string_title_name", org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(title.getName()));
											}
										}
										if (issue.getDate() != null) {
											props.put("date_issue_date", dateFormat.format(issue.getDate()));
										}
										props.put("string_issue_mid", issue.getMid());
									}
								}
							}
						} catch (ClassCastException e) {
							Log.e(TAG, e.getMessage());
						}
						JSONObject userProps = new JSONObject();
						// Written whether or not the payload held a usable release.
						userProps.put("date_last_download", dateFormat.format(new Date()));
						WonderPush.putInstallationCustomProperties(userProps);

						WonderPush.trackEvent("download", props);
					}
					break;
					case CORE_FINISH_PURCHASE_TERM: {
						JSONObject properties = buildAnalyticsProperties();
						try {
							if (payload != null) {
								KCTerm term = (KCTerm) payload.get("term");
								if (term != null) {
									if (term.getProductIdentifier() != null) {
										// A term's product identifier fills two keys: the generic
										// one also used by issue events, and a term-specific one.
										properties.put("string_product_identifier", term.getProductIdentifier());
										properties.put("string_term_product_identifier", term.getProductIdentifier());
									}
									if (term.getName() != null) {
										properties.put("string_term_name", org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(term.getName()));
									}
								}
							}
						} catch (ClassCastException e) {
							Log.e(TAG, e.getMessage());
						}
						JSONObject userProps = new JSONObject();
						userProps.put("date_last_purchase_term", dateFormat.format(new Date()));
						WonderPush.putInstallationCustomProperties(userProps);

						WonderPush.trackEvent("purchase_term", properties);
					}
					break;
					case CORE_FINISH_PURCHASE_ISSUE: {
						JSONObject properties = buildAnalyticsProperties();
						try {
							if (payload != null) {
								// Unlike the download and read branches, this branch does not skip
								// preview and add-in issues, and it sends the title name without
								// unescaping.
								KCIssue issue = (KCIssue) payload.get("issue");
								if (issue != null) {
									if (issue.getDate() != null) {
										properties.put("date_issue_date", dateFormat.format(issue.getDate()));
									}
									properties.put("string_product_identifier", issue.getProductIdentifier());
									KCVersion version = issue.getParentVersion();
									if (version != null) {
										KCTitle title = version.getParentTitle();
										if (title != null) {
											properties.put("string_title_name", title.getName());
										}
									}
									properties.put("string_issue_mid", issue.getMid());
								}
							}
						} catch (ClassCastException e) {
							Log.e(TAG, e.getMessage());
						}
						JSONObject userProps = new JSONObject();
						userProps.put("date_last_purchase_issue", dateFormat.format(new Date()));
						WonderPush.putInstallationCustomProperties(userProps);

						WonderPush.trackEvent("purchase_issue", properties);
					}
					break;
					case CORE_PRESENT_READER: {
						// Same extraction as the download branch; only the event name and the
						// installation date key differ.
						JSONObject props = buildAnalyticsProperties();
						try {
							if (payload != null) {
								KCIssueRelease release = (KCIssueRelease) payload.get("release");
								if (release != null) {
									KCIssue issue = release.getParentIssue();
									if (issue != null && !issue.getIsPreview() && !issue.getIsAddIn()) {
										String productId = issue.getProductIdentifier();
										if (productId != null) {
											props.put("string_product_identifier", productId);
										}

										KCVersion version = issue.getParentVersion();
										if (version != null) {
											KCTitle title = version.getParentTitle();
											if (title != null && title.getName() != null) {
												props.put("string_title_name", org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(title.getName()));
											}
										}
										Date issueDate = issue.getDate();
										if (issueDate != null) {
											props.put("date_issue_date", dateFormat.format(issueDate));
										}
										props.put("string_issue_mid", issue.getMid());
									}
								}
							}
						} catch (ClassCastException e) {
							Log.e(TAG, e.getMessage());
						}
						JSONObject userProps = new JSONObject();
						userProps.put("date_last_read", dateFormat.format(new Date()));
						WonderPush.putInstallationCustomProperties(userProps);

						WonderPush.trackEvent("read", props);
					}
					break;
					case LIBRARY_DELETE_ISSUE: {
						JSONObject props = buildAnalyticsProperties();
						try {
							if (payload != null) {
								KCIssue issue = (KCIssue) payload.get("issue");
								if (issue != null && !issue.getIsPreview() && !issue.getIsAddIn()) {
									// The issue's own name, not its title's, goes under the title
									// key.
									String title = issue.getName();
									if (title != null) {
										props.put("string_title_name", title);
									}
									Date issueDate = issue.getDate();
									if (issueDate != null) {
										props.put("date_issue_date", dateFormat.format(issueDate));
									}
									// The deletion date goes into the event properties, not onto
									// the installation as in the other branches.
									props.put("date_last_delete", dateFormat.format(new Date()));
								}
							}
						} catch (ClassCastException e) {
							Log.e(TAG, e.getMessage());
						}
						WonderPush.trackEvent("delete", props);
					}
					break;
					default:
						break;
				}
			}
		});

		// Registering for GCM after 10 seconds
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs ten seconds after onCreate on a Handler created there; every onCreate,
				// including one for a recreated activity, schedules another start.
				Intent intent = new Intent(AppActivity.this, AppRegistrationIntentService.class);
				startService(intent);
			}
		}, 10000);

		Intent intent = getIntent();
		// Covers a message in the intent that launched the activity, such as a notification tap
		// when no instance was running; a recreated activity has shown it already.
		if (savedInstanceState == null)
			showKioskMessage(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// AppGcmListenerService launches with CLEAR_TOP and SINGLE_TOP, so a running instance gets
		// its intent here; the message is shown before the base class handles the intent.
		showKioskMessage(intent);
		super.onNewIntent(intent);
	}

	protected void showKioskMessage(Intent intent) {
		// hasExtra checks only the key, so an extra holding null still opens a dialog, with no
		// message text.
		if (intent.hasExtra("KIOSK_DISPLAY_MESSAGE")) {
			new AlertDialog.Builder(this)
					.setTitle(getConfig().getKioskTitle(getApplicationContext()))
					.setMessage(intent.getStringExtra("KIOSK_DISPLAY_MESSAGE"))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						// The empty listener still adds a positive button; tapping it only
						// dismisses the dialog.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setIcon(R.mipmap.ic_launcher)
					.show();
		}
	}

	/**
	 * Besides returning the base properties, this sets the WonderPush user id and, when known, the
	 * offer and device ids on the installation.
	 */
	private JSONObject buildAnalyticsProperties() {
		JSONObject props;
		try {
			KCMember member = KCMember.getMainAuthenticatedMember();
			props = new JSONObject();

			if (member != null) {
				JSONObject memberJson = new JSONObject(member.getRawInfo());
				// A missing key or a malformed profile throws JSONException. The catch then
				// returns an empty object, which drops the device id as well, though any user id
				// already set stays set.
				JSONObject memberInfo = memberJson.getJSONObject("subscription_info").getJSONObject("L'Équipe");

				WonderPush.setUserId(memberInfo.getString("id_compte"));
				Date expirationDate = DateUtils.parse2(memberInfo.getString("end"));
				// The offer id is added only while the end lies after the current time; an end
				// that has passed, or one parse2 cannot read, leaves it out.
				if (expirationDate != null && expirationDate.getTime() > new Date().getTime()) {
					props.put("string_offer_id", memberInfo.getString("id"));
					JSONObject offerProps = new JSONObject();
					offerProps.put("string_offer_id", memberInfo.getString("id"));
					WonderPush.putInstallationCustomProperties(offerProps);
				}
			}

			String deviceId = getKcClient().getDeviceManager().getDeviceId(getKioskSession());
			// org.json removes the key for a null value, so a null device id leaves the key
			// absent.
			props.put("string_device_id", deviceId);

			if (deviceId != null) {
				JSONObject deviceProps = new JSONObject();
				deviceProps.put("string_device_id", props.getString("string_device_id"));
				WonderPush.putInstallationCustomProperties(deviceProps);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			props = new JSONObject();
		}
		return props;
	}
}
