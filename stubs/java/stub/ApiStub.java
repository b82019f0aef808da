// Stand-in for the product API server, which cannot be had here (see README).
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the product API and its sites, which can't be had here: a small HTTP server on this
 * machine that answers every request the app makes (act=top, search, prod, countries, store,
 * accessoire, compatible) from stubs/api-data.json, and serves stubs/placeholder.png for every
 * image and site path. Paths look like /www.eanfind.DOM/api_v2/act=... ; DOM picks the country.
 */
public class ApiStub {
    public static final String SETTING = "eanfind.url";
    private static final int PAGE = 20;
    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final byte[] placeholder;

    ApiStub(File dir) throws IOException {
        data = mapper.readTree(new File(dir, "api-data.json"));
        placeholder = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
    }

    /** Starts the stand-in once on a free port and points the app's "eanfind.url" setting at it. */
    public static synchronized String start() throws IOException {
        if (System.getProperty(SETTING) == null) {
            final ApiStub stub = new ApiStub(new File("stubs"));
            // Plain HTTP only: a request that is not read within a second (an https handshake) is closed.
            System.setProperty("sun.net.httpserver.maxReqTime", "1");
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> stub.handle(exchange));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }));
            server.start();
            System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/www.eanfind");
        }
        return System.getProperty(SETTING);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/", 4);
        int status = 404;
        String type = "text/plain";
        byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
        if (parts.length > 2 && parts[1].startsWith("www.eanfind.")) {
            String dom = parts[1].substring("www.eanfind.".length());
            String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + parts[1];
            if (parts[2].equals("api_v2") && parts.length == 4 && parts[3].startsWith("act=")) {
                Object answer = answer(dom, site, query(parts[3]));
                if (answer != null) {
                    status = 200;
                    type = "application/json; charset=utf-8";
                    body = (answer instanceof String ? (String) answer : mapper.writeValueAsString(answer))
                            .getBytes(StandardCharsets.UTF_8);
                }
            } else if (country(dom) != null) {
                status = 200;
                type = "image/png";
                body = placeholder;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String request) {
        Map<String, String> q = new HashMap<>();
        for (String pair : request.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", "%2B"), StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** The answer to one request, or null for a 404: an unknown site, request or product. */
    Object answer(String dom, String site, Map<String, String> q) {
        String country = country(dom);
        if (country == null)
            return null;
        switch (q.get("act")) {
            case "top": {
                ArrayNode list = mapper.createArrayNode();
                for (JsonNode p : data.get("products"))
                    if (p.get("top").asBoolean() && price(p, country, "new") != null)
                        list.addObject().put("id", p.get("id").asText()).put("title", p.get("title").asText())
                                .put("image", image(site, p)).put("price", String.valueOf(price(p, country, "new")));
                ObjectNode top = mapper.createObjectNode();
                top.set("source", list);
                return top;
            }
            case "search": {
                ArrayNode list = mapper.createArrayNode();
                String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                int page = Integer.parseInt(q.getOrDefault("page", "1"));
                int found = 0;
                for (JsonNode p : data.get("products")) {
                    if (!matches(p, words) || found++ < (page - 1) * PAGE || list.size() == PAGE)
                        continue;
                    ObjectNode r = summary(list.addObject(), p, site, country);
                    r.put("market", dom).put("adult", false).putPOJO("priceNew", price(p, country, "new"))
                            .putPOJO("priceUsed", price(p, country, "used"));
                }
                return list.size() == 0 ? "no product" : list;
            }
            case "prod":
                return product(q.get("id"), dom, site, country);
            case "countries": {
                ObjectNode all = mapper.createObjectNode();
                data.get("countries").fields().forEachRemaining(e -> all.set(e.getKey(), e.getValue()));
                return all;
            }
            case "store": {
                JsonNode p = find(q.get("id"));
                if (p == null)
                    return null;
                ArrayNode stores = mapper.createArrayNode();
                for (JsonNode o : p.get("offers")) {
                    if (!o.get("country").asText().equals(q.get("pays")))
                        continue;
                    JsonNode s = data.get("stores").get(o.get("store").asText());
                    stores.addObject().put("storeLogo", s.get("logo").asText()).put("storeName", s.get("name").asText())
                            .put("title", p.get("title").asText()).put("delivery", s.get("delivery").asText())
                            .put("price", o.get("price").asDouble()).put("cond", o.get("cond").asText())
                            .put("url", site + "/go/" + p.get("id").asText() + "-" + o.get("store").asText());
                }
                if (stores.size() == 0)
                    return "[]";
                ObjectNode answer = mapper.createObjectNode();
                answer.set("store", stores);
                return answer;
            }
            case "accessoire":
            case "compatible": {
                JsonNode p = find(q.get("id"));
                if (p == null)
                    return null;
                ArrayNode list = mapper.createArrayNode();
                for (JsonNode other : data.get("products"))
                    if (q.get("act").equals("accessoire") ? contains(p.get("accessories"), other.get("id").asText())
                            : contains(other.get("accessories"), p.get("id").asText()))
                        summary(list.addObject(), other, site, country).putPOJO("price", price(other, country, "new"));
                return list.size() == 0 ? "null" : list;
            }
            default:
                return null;
        }
    }

    private ObjectNode product(String id, String dom, String site, String country) {
        JsonNode p = find(id);
        if (p == null)
            return null;
        ObjectNode r = summary(mapper.createObjectNode(), p, site, country);
        r.set("description", p.get("description"));
        r.put("brand_name", p.get("brand").asText()).put("type", p.get("type").asText())
                .putPOJO("price", price(p, country, "new")).putPOJO("priceUsed", price(p, country, "used"));
        int nbAcc = p.get("accessories").size(), nbParent = 0;
        for (JsonNode other : data.get("products"))
            if (contains(other.get("accessories"), id))
                nbParent++;
        r.putPOJO("nbAcc", nbAcc == 0 ? null : nbAcc).putPOJO("nbParentAcc", nbParent == 0 ? null : nbParent);
        ObjectNode prices = r.putObject("prices");
        for (Iterator<String> it = data.get("countries").fieldNames(); it.hasNext(); ) {
            String c = it.next();
            prices.putPOJO(c, price(p, c, "new"));
        }
        int zooms = p.get("zooms").asInt();
        JsonNode videos = p.get("videos");
        if (zooms == 0 && videos.size() == 0) {
            r.putNull("medias");
            return r;
        }
        ObjectNode medias = r.putObject("medias");
        if (zooms == 0)
            medias.putNull("zooms");
        else {
            ObjectNode z = medias.putObject("zooms").put("num", zooms);
            ArrayNode docs = z.putArray("document");
            for (int i = 1; i <= zooms; i++)
                docs.addObject().put("url", site + "/img/zoom/" + id + "-" + i + ".png")
                        .put("thumbDefault", "/img/thumb/" + id + "-" + i + ".png");
        }
        if (videos.size() == 0)
            medias.putNull("videos");
        else {
            ObjectNode v = medias.putObject("videos").put("num", videos.size());
            ArrayNode docs = v.putArray("document");
            for (int i = 0; i < videos.size(); i++)
                docs.addObject().put("url", site + "/video/" + id + "-" + (i + 1))
                        .put("title", videos.get(i).get("title").asText()).put("lang", videos.get(i).get("lang").asText())
                        .put("thumbHQDefault", site + "/img/video/" + id + "-" + (i + 1) + ".png");
        }
        return r;
    }

    private ObjectNode summary(ObjectNode r, JsonNode p, String site, String country) {
        return r.put("id", p.get("id").asText()).put("gtin", p.get("gtin").asText())
                .put("title", p.get("title").asText()).put("image", image(site, p));
    }

    private static String image(String site, JsonNode p) {
        return site + "/img/prod/" + p.get("id").asText() + ".png";
    }

    /** The lowest offer of that condition ("new", or any other for used) in the country, or null. */
    private static Double price(JsonNode p, String country, String cond) {
        Double best = null;
        for (JsonNode o : p.get("offers"))
            if (o.get("country").asText().equals(country) && o.get("cond").asText().equals("new") == cond.equals("new")
                    && (best == null || o.get("price").asDouble() < best))
                best = o.get("price").asDouble();
        return best;
    }

    private static boolean matches(JsonNode p, String[] words) {
        if (words.length == 1 && p.get("gtin").asText().equals(words[0]))
            return true;
        String text = (p.get("title").asText() + " " + p.get("brand").asText() + " " + p.get("type").asText())
                .toLowerCase(Locale.ROOT);
        for (String w : words)
            if (w.isEmpty() || !text.contains(w))
                return false;
        return true;
    }

    private static boolean contains(JsonNode list, String id) {
        for (JsonNode e : list)
            if (e.asText().equals(id))
                return true;
        return false;
    }

    private JsonNode find(String id) {
        for (JsonNode p : data.get("products"))
            if (p.get("id").asText().equals(id))
                return p;
        return null;
    }

    private String country(String dom) {
        for (Iterator<Map.Entry<String, JsonNode>> it = data.get("countries").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().get("dom").asText().equals(dom))
                return e.getKey();
        }
        return null;
    }
}
