/*
 * Fetches address suggestions and reverse-geocoded addresses over HTTP, parses the JSON into
 * GeocodeResult objects, filters and orders them, and converts each to an Address. getAutocomplete
 * parses "items", then makes one more blocking request per result that has an href to refine its
 * district, so a call can issue up to one request per returned item plus the first. reverseGeocode
 * reads only the first "View" entry and sorts complete street addresses first. Both public entry
 * points return null on a failed request or a top-level parse error, while a single bad item is
 * skipped.
 */
package geocode;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.core.BackgroundTasks;
import app.core.MapUtils;

import network.HttpClient;

import com.quanenor.tma.application.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Address;

public class HereApiConnection {

    /**
     * Orders results so that any with both a street and a house number come before any missing
     * either; Collections.sort is stable, so ties keep the order the API returned.
     */
    private class ResultComparator implements Comparator<GeocodeResult> {
        @Override
        public int compare(GeocodeResult lhs, GeocodeResult rhs){
            return compareByCompleteness(lhs, rhs);
        }

        /**
         * Returns -1 or 1 only when exactly one side is complete; two complete or two incomplete
         * results compare as 0.
         */
        public int compareByCompleteness(GeocodeResult lhs, GeocodeResult rhs){
            if(!lhs.street.isEmpty() && !lhs.houseNumber.isEmpty() && (rhs.street.isEmpty() || rhs.houseNumber.isEmpty()))
                return -1;
            else if(!rhs.street.isEmpty() && !rhs.houseNumber.isEmpty() && (lhs.street.isEmpty() || lhs.houseNumber.isEmpty()))
                return 1;

            return 0;
        }
    }

    /**
     * Inner non-static class, so it can only be created through a HereApiConnection instance; the
     * string fields start empty, so the isEmpty checks in the parsers never meet null.
     */
    public class GeocodeResult {
        public GeocodeResult() {}
        public double latitude = 0, longitude = 0;
        public String label = "", houseNumber = "", street = "", postalCode = "", district = "", title = "", href = "";
    }

    // Keeps the API key out of the log
    private static String withoutSecret(String url, String secret) {
        // The empty check matters because replacing an empty string would insert "***" between
        // every character of the URL.
        return TextUtils.isEmpty(secret) ? url : url.replace(secret, "***");
    }

    public List getAutocomplete(String address, double latitude, double longitude) {
        // The key is trimmed here, so the same trimmed value must be passed to withoutSecret below
        // or the masking would not match the text in the URL.
        String requestUrl = App.getInstance().getSearchAddress() + "/v1/autosuggest?apiKey=" + App.getInstance().getHereApiKey().trim() + "&at=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&q=" + Uri.encode(address) + "&lang=en&limit=5&show=details";
        Log.e("HereApiConnection", "getAutocomplete:" + withoutSecret(requestUrl, App.getInstance().getHereApiKey().trim()));

        String responseString = new HttpClient().makeRequest(requestUrl);

        if(responseString == null) {
            BackgroundTasks.runInBackground("HereApiConnection getAutocomplete", "makeRequest: null");
            return null;
        } else {
            Log.e("HereApiConnection", "result:" + responseString);
        }

        try {
            List autocompleteResults = parseAutocomplete(new JSONObject(responseString).getJSONArray("items"));
            // Runs after parsing and before conversion, so each Address is built from the district
            // the detail lookup returned when there is one.
            autocompleteResults = fillDistricts(autocompleteResults);
            List result = new ArrayList();
            for(int i = 0; i < autocompleteResults.size(); i++)
                result.add(new Address(((GeocodeResult)autocompleteResults.get(i))));
            return result;
        } catch (Exception e) {
            BackgroundTasks.runInBackground("HereApiConnection getAutocomplete - exception message", e.getMessage());
            BackgroundTasks.runInBackground("HereApiConnection reverseGeocoding - exception result", responseString);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests the href as a complete URL and returns location.address.district, or null when the
     * request fails or any of those keys is missing.
     */
    public String lookupDistrict(String href) {
        String responseString = new HttpClient().makeRequest(href);

        if(responseString == null)
            return null;

        try {
            return (new JSONObject(responseString)).getJSONObject("location").getJSONObject("address").getString("district");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List reverseGeocode(double latitude, double longitude) {

        // The prox value is latitude, longitude and a radius of 100, and up to five results are
        // asked for.
        String requestUrl = App.getInstance().getGeocoderAddress() + "/6.2/reversegeocode.json?app_id=" + App.getInstance().getHereAppId() + "&app_code=" + App.getInstance().getHereApiKey() + "&gen=9&maxresults=5" +
                "&prox=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + ",100&mode=retrieveAddresses";

        // Unlike getAutocomplete the key is not trimmed, matching how it appears in this URL.
        Log.e("HereApiConnection", "reverseGeocoding:" + withoutSecret(requestUrl, App.getInstance().getHereApiKey()));

        String responseString = new HttpClient().makeRequest(requestUrl);

        if(responseString == null) {
            BackgroundTasks.runInBackground("HereApiConnection reverseGeocoding", "makeRequest: null");
            return null;
        } else {
            Log.e("HereApiConnection", "result:" + responseString);
        }

        try {
            // Only the first View is read; an empty View array throws here and the method returns
            // null.
            JSONArray results = (new JSONObject(responseString)).getJSONObject("Response").getJSONArray("View").getJSONObject(0).getJSONArray("Result");
            List geocodeResults = parseReverseResults(results);
            // Sorting happens before conversion because the comparator reads GeocodeResult fields
            // that Address may not expose.
            Collections.sort(geocodeResults, new ResultComparator());

            List result = new ArrayList();
            for(int i = 0; i < geocodeResults.size(); i++)
                result.add(new Address(((GeocodeResult)geocodeResults.get(i))));

            return result;
        } catch (Exception e) {
            BackgroundTasks.runInBackground("HereApiConnection reverseGeocoding - exception message", e.getMessage());
            BackgroundTasks.runInBackground("HereApiConnection reverseGeocoding - exception result", responseString);
            e.printStackTrace();
            return null;
        }
    }

    private List fillDistricts(List results) {
        for(GeocodeResult result: (List<GeocodeResult>)results)
            fillDistrict(result);

        return results;
    }

    /**
     * Keeps the district from the autosuggest response when the lookup returns null or an empty
     * string.
     */
    private GeocodeResult fillDistrict(GeocodeResult result) {
        if(result != null && !TextUtils.isEmpty(result.href)) {
            String district = lookupDistrict(result.href);

            if(!TextUtils.isEmpty(district))
                result.district = district;
        }

        return result;
    }

    private List parseAutocomplete(JSONArray json) {
        List results = new ArrayList();

        for(int i = 0; i < json.length(); i++)
        {
            GeocodeResult geocodeResult;
            try {
                geocodeResult = new GeocodeResult();
            } catch (Exception e) {
                continue;
            }

            try {
                JSONObject item = json.getJSONObject(i);
                JSONObject position = item.getJSONObject("position");

                geocodeResult.latitude = position.getDouble("lat");
                geocodeResult.longitude = position.getDouble("lng");

                // A coordinate of exactly 0 on either axis drops the item, even though such points
                // are valid.
                if(geocodeResult.latitude != 0 && geocodeResult.longitude != 0) {

                    String resultType = item.has("resultType") ? item.getString("resultType") : "";
                    String title = item.has("title") ? item.getString("title") : "";
                    String district = item.has("address") && item.getJSONObject("address").has("city") ? item.getJSONObject("address").getString("city") : "";

                    if(resultType.equals("place")) {
                        geocodeResult.title = title;

                        // For a place whose city text is "Main St\nSpringfield" and title "Cafe",
                        // the street becomes "Cafe, Main St" and the district "Springfield"; any
                        // other shape keeps the title as street and the whole city text as
                        // district.
                        String[] parts = district.split("\n");
                        if(parts.length == 2 && !parts[0].isEmpty()) {
                            geocodeResult.street = title + ", " + parts[0];
                            geocodeResult.district = parts[1];
                        } else {
                            geocodeResult.street = title;
                            geocodeResult.district = district;
                        }

                        // Places are kept only with a non-empty street, which here means a
                        // non-empty title.
                        if(!geocodeResult.street.isEmpty()) {
                            geocodeResult.district = MapUtils.stripPostalCode(geocodeResult.district);
                            results.add(geocodeResult);
                        }
                    } else {
                        // Removes each parenthesised group and one following space, so "Main St
                        // (Old Town) 5" becomes "Main St 5"; these results are kept only when a
                        // city was present.
                        geocodeResult.street = title.replaceAll("\\(.*?\\) ?", "");
                        geocodeResult.district = district;

                        if(!geocodeResult.district.isEmpty()) {
                            geocodeResult.district = MapUtils.stripPostalCode(geocodeResult.district);
                            results.add(geocodeResult);
                        }
                    }

                    // Set after the object was added to the list, which still works because the
                    // list holds the same reference.
                    if (item.has("href"))
                        geocodeResult.href = item.getString("href");
                }
            } catch (Exception ignored) {}
        }

        return results;
    }

    private List parseReverseResults(JSONArray json)
    {
        List results = new ArrayList();

        for(int i = 0; i < json.length(); i++)
        {
            try {
                GeocodeResult geocodeResult = new GeocodeResult();
                JSONObject location = json.getJSONObject(i).getJSONObject("Location");
                JSONObject address = location.getJSONObject("Address");

                geocodeResult.latitude = location.getJSONObject("DisplayPosition").getDouble("Latitude");
                geocodeResult.longitude = location.getJSONObject("DisplayPosition").getDouble("Longitude");

                if(address.has("Label"))
                    geocodeResult.label = address.getString("Label");

                if(address.has("Street"))
                    geocodeResult.street = address.getString("Street");

                if(address.has("HouseNumber"))
                    geocodeResult.houseNumber = address.getString("HouseNumber");

                // District is preferred and City is the fallback; results left with no district,
                // or with a zero coordinate, are not returned.
                if(address.has("District"))
                    geocodeResult.district = address.getString("District");
                else if(address.has("City"))
                    geocodeResult.district = address.getString("City");

                if(address.has("PostalCode"))
                    geocodeResult.postalCode = address.getString("PostalCode");

                if(geocodeResult.latitude != 0 && geocodeResult.longitude != 0) {
                    if (!geocodeResult.district.isEmpty())
                        results.add(geocodeResult);
                }
            } catch (Exception e) {
                // A bad entry is reported and skipped so the remaining results are still parsed.
                BackgroundTasks.runInBackground("HereApiConnection convertRevertGeocodingJsonResultsToResults", e.getMessage());
            }
        }

        return results;
    }
}
