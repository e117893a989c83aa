/*
 * execute sends one catalog/getCatalog request. On success it runs save on the response's "value"
 * map inside a single Realm transaction, then reports the count through succeed; a failed request
 * is passed on unchanged. save works in a fixed order: it first clears the inCatalog flag of every
 * stored title and version, then upserts categories, then titles with their nested versions, then
 * products and terms. The order matters because titles look up categories, and terms look up
 * versions, in maps filled earlier in the same call. find is the shared create-or-update lookup by
 * objectId and is also used by FetchIssuesTask.
 */
package com.evdarix.lib.mlkc.network.tasks;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the catalog the client sells (catalog/getCatalog: its categories, titles with their
 * versions, products and terms) and saves it into Realm. Titles and versions no longer sold stay
 * stored, out of the catalog. The result is the number of titles.
 */
public class FetchCatalogTask extends Task<FetchCatalogTask, Integer> {

    public FetchCatalogTask(AppClient client) {
        super(client, ThreadMode.MAIN);
    }

    @Override
    protected void execute() {
        ApiRequest request = new ApiRequest(client, "catalog", "getCatalog");
        request.setPrimaryCallback(new TaskCallback<ApiRequest, ApiRequest.ApiResponse>() {
            @Override
            public void onSuccess(ApiRequest task, ApiRequest.ApiResponse response) {
                Realm realm = NetworkUtils.getRealm();
                realm.beginTransaction();
                // Everything save writes goes into this one transaction, so the whole catalog is
                // committed before succeed reports it.
                int titles = save(realm, JsonPath.getMap(response.data, "value"));
                realm.commitTransaction();
                succeed(titles);
            }

            @Override
            public void onFailure(ApiRequest task, TaskError error) {
                failWithError(error);
            }
        });
        request.start();
    }

    /**
     * Returns the stored object whose objectId matches, or creates one with that objectId.
     * Creating writes to Realm, so callers must already be inside a write transaction. Two calls
     * with the same id return the same object, which is how repeated fetches update stored objects
     * instead of duplicating them.
     */
    static <E extends RealmObject> E find(Realm realm, Class<E> modelClass, String objectId) {
        E object = realm.where(modelClass).equalTo("objectId", objectId).findFirst();
        return object != null ? object : realm.createObject(modelClass, objectId);
    }

    /**
     * Must run inside a write transaction. Categories, titles, versions and terms use their "mid"
     * as objectId, and products use their "id". A missing list is treated as empty by the null
     * check in each loop.
     */
    static int save(Realm realm, Map<String, Object> catalog) {
        // Only titles and versions are reset here; any that this response does not list stay
        // stored with inCatalog false. Categories, products and terms are never reset.
        for (KCTitle title : realm.where(KCTitle.class).findAll()) {
            title.setInCatalog(false);
        }
        for (KCVersion version : realm.where(KCVersion.class).findAll()) {
            version.setInCatalog(false);
        }
        // Keyed by category mid and holding only the categories of this response, so titles can
        // link only to those.
        Map<String, KCCategory> categories = new HashMap<>();
        List<Map<String, Object>> categoryMaps = JsonPath.getMapList(catalog, "categories");
        for (int i = 0; categoryMaps != null && i < categoryMaps.size(); i++) {
            Map<String, Object> map = categoryMaps.get(i);
            KCCategory category = find(realm, KCCategory.class, JsonPath.getString(map, "mid"));
            category.setMid(JsonPath.getString(map, "mid"));
            category.setName(JsonPath.getString(map, "name"));
            category.setPosition(JsonPath.getInt(map, "position"));
            // Emptied here and refilled by the title loop below, so a category keeps no title
            // links from an earlier fetch.
            category.getTitles().clear();
            categories.put(category.getMid(), category);
        }
        List<Map<String, Object>> titleMaps = JsonPath.getMapList(catalog, "titles");
        Map<String, KCVersion> versions = new HashMap<>();
        for (int i = 0; titleMaps != null && i < titleMaps.size(); i++) {
            Map<String, Object> map = titleMaps.get(i);
            KCTitle title = find(realm, KCTitle.class, JsonPath.getString(map, "mid"));
            title.setMid(JsonPath.getString(map, "mid"));
            title.setName(JsonPath.getString(map, "name"));
            title.setPosition(JsonPath.getInt(map, "position"));
            title.setInCatalog(true);
            // Cleared for the same reason; the loop below rebuilds both sides of each link.
            title.getCategories().clear();
            List<Object> categoryMids = (List<Object>) JsonPath.getObject(map, "categories");
            for (int j = 0; categoryMids != null && j < categoryMids.size(); j++) {
                // String.valueOf turns each listed value into a lookup key, and values that match
                // no category of this response are skipped. A mid listed twice adds the link
                // twice, since nothing checks for duplicates.
                KCCategory category = categories.get(String.valueOf(categoryMids.get(j)));
                if (category != null) {
                    title.getCategories().add(category);
                    category.getTitles().add(title);
                }
            }
            List<Map<String, Object>> versionMaps = JsonPath.getMapList(map, "versions");
            for (int j = 0; versionMaps != null && j < versionMaps.size(); j++) {
                Map<String, Object> versionMap = versionMaps.get(j);
                // A version is found by its own mid, not its title's, so a version listed under
                // two titles ends with the last title as its parent.
                KCVersion version = find(realm, KCVersion.class, JsonPath.getString(versionMap, "mid"));
                version.setMid(JsonPath.getString(versionMap, "mid"));
                version.setName(JsonPath.getString(versionMap, "name"));
                version.setPosition(JsonPath.getInt(versionMap, "position"));
                // Only a Boolean true counts; a missing value or a value of any other type gives
                // false.
                version.setIsMainVersion(Boolean.TRUE.equals(JsonPath.getObject(versionMap, "is_main")));
                version.setInCatalog(true);
                version.setParentTitle(title);
                // Lets the term loop below resolve "version_mid"; the map holds only versions from
                // this response.
                versions.put(version.getMid(), version);
            }
        }
        List<Map<String, Object>> productMaps = JsonPath.getMapList(catalog, "products");
        for (int i = 0; productMaps != null && i < productMaps.size(); i++) {
            Map<String, Object> map = productMaps.get(i);
            KCProduct product = find(realm, KCProduct.class, JsonPath.getString(map, "id"));
            product.setIdentifier(JsonPath.getString(map, "id"));
            product.setLocalizedPrice(JsonPath.getString(map, "price"));
            Object value = JsonPath.getObject(map, "price_value");
            // A missing or non-numeric "price_value" stores null rather than zero.
            product.setPriceValue(value instanceof Number ? ((Number) value).doubleValue() : null);
        }
        List<Map<String, Object>> termMaps = JsonPath.getMapList(catalog, "terms");
        for (int i = 0; termMaps != null && i < termMaps.size(); i++) {
            Map<String, Object> map = termMaps.get(i);
            KCTerm term = find(realm, KCTerm.class, JsonPath.getString(map, "mid"));
            term.setMid(JsonPath.getString(map, "mid"));
            term.setName(JsonPath.getString(map, "name"));
            term.setProductIdentifier(JsonPath.getString(map, "product_id"));
            // An unknown or absent version_mid sets the term's version to null, since the map
            // returns null for it.
            term.setVersion(versions.get(JsonPath.getString(map, "version_mid")));
        }
        // Counts title entries, not distinct titles: two entries with the same mid update one
        // object but count as two. A missing list gives 0.
        return titleMaps == null ? 0 : titleMaps.size();
    }

    @Override
    protected void onComplete() {
    }
}
