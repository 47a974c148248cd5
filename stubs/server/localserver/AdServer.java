package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native-ads SDK's ad server (com.garleno.sdk), which can't be had here; it runs
 * on LocalServer. Its inventory, ad-inventory.json beside it, lists the access tokens it accepts
 * and one campaign per ad unit.
 * <ul>
 * <li>POST /ads: a request with an unknown token gets 401, a malformed one 400; an unknown ad unit
 * or a video-only request gets no ad. Otherwise the unit's campaign comes back as one static ad whose
 * image, event and landing URLs point here and carry the request's response id, device id, app
 * and orientation.</li>
 * <li>GET /img/icon/&lt;campaign&gt;.png and /img/media/&lt;campaign&gt;-&lt;orientation&gt;.png:
 * the campaign's colour as a square icon and a portrait or landscape picture.</li>
 * <li>GET /event/&lt;type&gt; (impression, click, ...) and POST /log (crash logs): recorded, 204.</li>
 * <li>GET /landing/&lt;campaign&gt; and /optout: the pages the ad opens in a browser.</li>
 * </ul>
 * shared() points the SDK here through its settings garleno.base_url and garleno.optout_url.
 */
public final class AdServer {
    private static AdServer shared;

    private final LocalServer server;
    private final JSONObject inventory;
    private final AtomicInteger served = new AtomicInteger();

    public static synchronized AdServer shared() throws IOException, JSONException {
        if (shared == null) {
            shared = new AdServer(LocalServer.shared(), new File("stubs/server/ad-inventory.json"));
        }
        // Set on each call: each Robolectric sandbox has its own server, and the settings are the JVM's.
        System.setProperty("garleno.base_url", shared.server.getBaseUrl());
        System.setProperty("garleno.optout_url", shared.server.getBaseUrl() + "/optout?userid={userid}");
        return shared;
    }

    public AdServer(LocalServer server, File inventoryFile) throws IOException, JSONException {
        this.server = server;
        this.inventory = new JSONObject(new String(Files.readAllBytes(inventoryFile.toPath()), StandardCharsets.UTF_8));
        server.route("/ads", new LocalServer.Route() {
            @Override
            public LocalServer.Reply answer(LocalServer.Call call) throws Exception {
                return answerAds(call);
            }
        });
        server.route("/img/", new LocalServer.Route() {
            @Override
            public LocalServer.Reply answer(LocalServer.Call call) throws Exception {
                return answerImage(call);
            }
        });
        LocalServer.Route recorded = new LocalServer.Route() {
            @Override
            public LocalServer.Reply answer(LocalServer.Call call) {
                return LocalServer.Reply.empty(204);
            }
        };
        server.route("/event/", recorded);
        server.route("/log", recorded);
        server.route("/landing/", new LocalServer.Route() {
            @Override
            public LocalServer.Reply answer(LocalServer.Call call) throws Exception {
                JSONObject campaign = campaign(call.path.substring("/landing/".length()));
                return campaign == null ? LocalServer.Reply.empty(404)
                        : page(campaign.getString("title"), campaign.getString("description"));
            }
        });
        server.route("/optout", new LocalServer.Route() {
            @Override
            public LocalServer.Reply answer(LocalServer.Call call) {
                return page("Ad choices", "Ads are no longer personalised for device " + call.param("userid") + ".");
            }
        });
    }

    public LocalServer getServer() {
        return server;
    }

    private LocalServer.Reply answerAds(LocalServer.Call call) throws JSONException {
        if (!"POST".equals(call.method)) {
            return LocalServer.Reply.empty(405);
        }
        JSONObject publisherApp;
        JSONObject device;
        try {
            JSONObject request = new JSONObject(call.body);
            publisherApp = request.getJSONObject("publisherApp");
            device = request.getJSONObject("device");
            device.getString("deviceId");
        } catch (JSONException e) {
            return LocalServer.Reply.text(400, "text/plain", "Malformed ad request: " + e.getMessage());
        }
        if (!contains(inventory.getJSONArray("accessTokens"), publisherApp.optString("accessToken"))) {
            return LocalServer.Reply.text(401, "text/plain", "Unknown access token");
        }
        String responseId = UUID.randomUUID().toString();
        JSONArray ads = new JSONArray();
        JSONObject campaign = inventory.getJSONObject("adUnits").optJSONObject(publisherApp.optString("adUnitId"));
        if (campaign != null && !"Video".equals(publisherApp.optString("creativeType"))) {
            ads.put(buildAd(campaign, responseId, publisherApp, device));
        }
        JSONObject response = new JSONObject().put("responseId", responseId).put("ads", ads);
        return LocalServer.Reply.text(200, "application/json", response.toString());
    }

    private JSONObject buildAd(JSONObject campaign, String responseId, JSONObject publisherApp,
                               JSONObject device) throws JSONException {
        String base = server.getBaseUrl();
        int campaignId = campaign.getInt("campaignId");
        String orientation = "Landscape".equals(device.optString("deviceOrientation")) ? "landscape" : "portrait";
        String tracking = "?rid=" + responseId + "&device=" + encode(device.getString("deviceId"))
                + "&orientation={deviceOrientation}";
        JSONObject config = new JSONObject()
                .put("title", campaign.getString("title"))
                .put("description", campaign.getString("description"))
                .put("cta", campaign.getString("cta"))
                .put("iconUrl", base + "/img/icon/" + campaignId + ".png")
                .put("mediaUrls", new JSONArray().put(base + "/img/media/" + campaignId + "-" + orientation + ".png"))
                .put("clickThroughUrl", base + "/landing/" + campaignId + "?app=" + encode(publisherApp.optString("appId")))
                .put("eventUrls", new JSONObject()
                        .put("impression", new JSONArray().put(base + "/event/impression" + tracking))
                        .put("click", new JSONArray().put(base + "/event/click" + tracking)));
        if (campaign.has("rating")) {
            config.put("rating", campaign.getDouble("rating"));
        }
        return new JSONObject()
                .put("type", "StaticNativeAd")
                .put("campaignId", campaignId)
                .put("adId", campaignId + "-" + served.incrementAndGet())
                .put("nativeConfig", config);
    }

    /** /img/icon/101.png is 64x64; /img/media/101-portrait.png is 180x320 and landscape 320x180. */
    private LocalServer.Reply answerImage(LocalServer.Call call) throws Exception {
        String[] parts = call.path.substring("/img/".length()).replace(".png", "").split("[/-]");
        JSONObject campaign = parts.length > 1 ? campaign(parts[1]) : null;
        int width;
        int height;
        if (campaign != null && parts[0].equals("icon") && parts.length == 2) {
            width = 64;
            height = 64;
        } else if (campaign != null && parts[0].equals("media") && parts.length == 3
                && (parts[2].equals("portrait") || parts[2].equals("landscape"))) {
            width = parts[2].equals("portrait") ? 180 : 320;
            height = parts[2].equals("portrait") ? 320 : 180;
        } else {
            return LocalServer.Reply.empty(404);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(campaign.getString("color")).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new LocalServer.Reply(200, "image/png", png.toByteArray());
    }

    private JSONObject campaign(String campaignId) throws JSONException {
        JSONObject units = inventory.getJSONObject("adUnits");
        for (java.util.Iterator<String> it = units.keys(); it.hasNext(); ) {
            JSONObject campaign = units.getJSONObject(it.next());
            if (String.valueOf(campaign.getInt("campaignId")).equals(campaignId)) {
                return campaign;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray values, String value) throws JSONException {
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static LocalServer.Reply page(String title, String text) {
        return LocalServer.Reply.text(200, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
