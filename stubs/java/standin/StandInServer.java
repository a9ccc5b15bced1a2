// Stand-in for the game's servers that the SDKs talk to (account, push, stamp): plain HTTP on a free
// port of 127.0.0.1, keeping what it is told in memory. Each area registers its endpoints in start().
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer
{
    /** One request as an endpoint sees it. */
    public static class Request
    {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public String body;

        /** The body as a JSON object; empty when there is none. */
        public Map<String, Object> json()
        {
            Map<String, Object> map = body == null || body.isEmpty() ? null
                    : GSON.<Map<String, Object>>fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
            return map == null ? new HashMap<String, Object>() : map;
        }

        /** The npsn header as a number, 0 where there is none. */
        public long npsn()
        {
            String npsn = headers.get("npsn");
            return npsn == null || npsn.isEmpty() ? 0 : Long.parseLong(npsn);
        }
    }

    public interface Endpoint
    {
        /** Answers with an object that is sent as JSON. */
        Object handle(Request request);
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** What the server was told, per npsn: each area keeps its own keys. */
    public final Map<Long, Map<String, Object>> users = new ConcurrentHashMap<>();

    private StandInServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    public static StandInServer start() throws Exception
    {
        StandInServer standIn = new StandInServer();
        // each area's endpoints join here
        TermsEndpoints.register(standIn);
        StampEndpoints.register(standIn);
        AccountEndpoints.register(standIn);
        standIn.server.start();
        System.out.println("stand-in server: listening on " + standIn.baseURL());
        return standIn;
    }

    public String baseURL()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Registers an endpoint for a method and a path, e.g. route("GET", "/policy/email", ...). */
    public void route(String method, String path, Endpoint endpoint)
    {
        endpoints.put(method + " " + path, endpoint);
    }

    public Map<String, Object> user(long npsn)
    {
        return users.computeIfAbsent(npsn, k -> new ConcurrentHashMap<String, Object>());
    }

    /** A JSON answer in the SDK's shape: errorCode, errorText and the result object. */
    public static Map<String, Object> answer(int errorCode, String errorText, Object result)
    {
        Map<String, Object> answer = new HashMap<>();
        answer.put("errorCode", errorCode);
        answer.put("errorText", errorText);
        answer.put("errorDetail", errorText);
        if (result != null) answer.put("result", result);
        return answer;
    }

    private void serve(HttpExchange exchange)
    {
        try
        {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null)
            {
                for (String pair : rawQuery.split("&"))
                {
                    String[] keyValue = pair.split("=", 2);
                    request.query.put(java.net.URLDecoder.decode(keyValue[0], "UTF-8"),
                            keyValue.length > 1 ? java.net.URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
            }
            for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet())
            {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            System.out.println("stand-in server: " + request.method + " " + request.path + " " + request.body);

            Endpoint endpoint = endpoints.get(request.method + " " + request.path);
            int status = endpoint == null ? 404 : 200;
            Object answer = endpoint == null ? answer(404, "no such endpoint", null) : endpoint.handle(request);
            byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream stream = exchange.getResponseBody())
            {
                stream.write(out);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }
}
