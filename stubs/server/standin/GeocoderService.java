// Stand-in for the geocoder behind geocode.HereApiConnection (suggestions and reverse geocoding), answering from addresses.csv.
package standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each line of addresses.csv is street;house number;city;latitude;longitude. Suggestions
 * (GET /v1/autosuggest?at=lat,lon&q=text&limit=n) are the entries whose "street number, city" holds the
 * text, nearest the point first. Reverse geocoding (GET /6.2/reversegeocode.json?prox=lat,lon,radius&maxresults=n)
 * gives the entries nearest the point. Each answer has the fields HereApiConnection reads.
 */
class GeocoderService {

    /** The answer to a call: v1/autosuggest or 6.2/reversegeocode.json. */
    static String answer(String path, String query) throws IOException, JSONException {
        Map<String, String> params = params(query);
        if (path.equals("v1/autosuggest")) {
            String text = params.get("q").toLowerCase(Locale.ROOT);
            JSONArray items = new JSONArray();
            for (String[] entry : nearest(params.get("at"), Integer.parseInt(params.get("limit")), text))
                items.put(new JSONObject().put("title", entry[0] + " " + entry[1]).put("resultType", "houseNumber")
                        .put("address", new JSONObject().put("city", entry[2]))
                        .put("position", new JSONObject().put("lat", Double.parseDouble(entry[3])).put("lng", Double.parseDouble(entry[4]))));
            return new JSONObject().put("items", items).toString();
        }
        JSONArray results = new JSONArray();
        // The radius that follows lat,lon in prox is never read: nearest() uses only the first two
        // values, so entries at any distance are returned, nearest first. HERE's reverse geocoder,
        // by contrast, searches only within that radius.
        for (String[] entry : nearest(params.get("prox"), Integer.parseInt(params.get("maxresults")), ""))
            results.put(new JSONObject().put("Location", new JSONObject()
                    .put("DisplayPosition", new JSONObject().put("Latitude", Double.parseDouble(entry[3])).put("Longitude", Double.parseDouble(entry[4])))
                    .put("Address", new JSONObject().put("Street", entry[0]).put("HouseNumber", entry[1]).put("City", entry[2]))));
        return new JSONObject().put("Response", new JSONObject().put("View",
                new JSONArray().put(new JSONObject().put("Result", results)))).toString();
    }

    /** The entries holding the text, nearest the point "lat,lon[,...]" first, at most limit of them. */
    static List<String[]> nearest(String point, int limit, String text) throws IOException {
        String[] at = point.split(",");
        final double lat = Double.parseDouble(at[0]), lon = Double.parseDouble(at[1]);
        List<String[]> entries = new ArrayList<>();
        for (String line : ApiServer.read("addresses.csv").split("\n")) {
            String[] entry = line.split(";");
            if ((entry[0] + " " + entry[1] + ", " + entry[2]).toLowerCase(Locale.ROOT).contains(text))
                entries.add(entry);
        }
        entries.sort(Comparator.comparingDouble(entry -> Math.pow(Double.parseDouble(entry[3]) - lat, 2)
                + Math.pow((Double.parseDouble(entry[4]) - lon) * Math.cos(Math.toRadians(lat)), 2)));
        return entries.subList(0, Math.min(limit, entries.size()));
    }

    static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return params;
    }
}
