/*
 * Kiosk configuration for this app: it maps member-profile paths to display labels, reformats the
 * subscription end date, and labels releases from the member's profile. It also supplies fixed API
 * credentials, a catalog id, a version, and page URLs built on the API root.
 */
package com.evdarix.app;

import android.content.Context;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.utilities.helpers.DateUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

public final class AppInfoProvider extends AppConfig {
    @Override
    public Map<String, String> getExtraParameters() {
        Map<String, String> extraHeaders = new HashMap<>(2);
        // Keys are display labels and values are dotted paths into the member info, both under the
        // subscription entry whose end date getMemberInfo reformats.
        extraHeaders.put("Offre", "subscription_info.L'Équipe.label");
        extraHeaders.put("Date de fin", "subscription_info.L'Équipe.end");
        return extraHeaders;
    }

    @Override
    public String getMemberInfo(String infoKey) {
        String infoValue = super.getMemberInfo(infoKey);
        // Only the subscription end path is reformatted, and only when parse2 reads it;
        // DateFormat.getInstance gives the default locale's short date and time, and any other
        // value is returned as the base class gave it.
        if (infoValue != null && infoKey.equals("subscription_info.L'Équipe.end") && DateUtils.parse2(infoValue) != null) {
            infoValue = DateFormat.getInstance().format(DateUtils.parse2(infoValue));
        }
        return infoValue;
    }

    @Override
    public String getReleaseLabel(KCIssueRelease release) {

        final KCMember member = KCMember.getMainAuthenticatedMember();
        if (member != null) {
            // The release argument is not read: every release gets the same label from the
            // authenticated member's profile, or null when there is no member.
            return JsonPath.getString(KCMember.getInfo(member), "subscription_info.L'Équipe.ojd");
        } else {
            return null;
        }
    }

    @Override
    public int getAccentColor(Context context) {
        return -1;
    }

    /** The support address of the about screen. */
    @Override
    public String getContactEmail() {
        return "kiosque@example.org";
    }

    /** The news page, served beside the API (mlkc.api.root). */
    @Override
    public String getNewsUrl() {
        // The relative path is appended directly to the API root, so the root must end with a
        // separator.
        return ApiRequest.getApiRoot() + "pages/news.html";
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return ApiRequest.getApiRoot() + "pages/privacy.html";
    }

    @Override
    public String getTermsOfUseUrl() {
        return ApiRequest.getApiRoot() + "pages/terms.html";
    }

    @Override
    public String getApiKey() {
        return "kiosk-app";
    }

    @Override
    public String getApiSecret() {
        return "kiosk-app-secret";
    }

    @Override
    public String getCatalogId() {
        return "kiosk-fr";
    }

    @Override
    public String getVersionName() {
        return "1.0";
    }

    @Override
    public int getVersionCode() {
        return 1;
    }
}
