// Stand-in for the image API (the OpenAI-style /v1/images service the app calls, not reachable
// here): a small HTTP server on 127.0.0.1 that answers images/generations and images/variations
// as that API does, computing PNG pictures from the request, and serves them by URL. Plain Java
// (no Android classes; PNGs through the JDK's ImageIO), so it runs in the test JVM and from the start command. Point the app at
// it with the system property utils.ImageFileUtils.BASE_URL_PROPERTY ("image.api.url") = getUrl().
package imageapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ImageApiServer {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private final int port;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** A server on the given port; 0 takes a free one. */
    public ImageApiServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The base URL the app's Retrofit service takes, ending with "/v1/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /** Starts the server (port from the first argument, else a free one) and prints its URL. */
    public static void main(String[] args) throws IOException {
        ImageApiServer server = new ImageApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("image.api.url=" + server.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/v1/files/") && method.equals("GET")) {
                byte[] png = files.get(path.substring("/v1/files/".length()));
                if (png == null) {
                    sendError(exchange, 404, "No such file.", null);
                } else {
                    send(exchange, 200, "image/png", png);
                }
                return;
            }
            if (!path.equals("/v1/images/generations") && !path.equals("/v1/images/variations")) {
                sendError(exchange, 404, "Unknown request URL: " + method + " " + path + ".", null);
                return;
            }
            if (!method.equals("POST")) {
                sendError(exchange, 405, "Method " + method + " is not allowed; use POST.", null);
                return;
            }
            // Only the header's presence is checked and any value passes, whereas the real API
            // answers 401 to a missing or unknown key.
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                sendError(exchange, 401, "You didn't provide an API key in an Authorization header.", null);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.endsWith("generations")) {
                generations(exchange, body);
            } else {
                variations(exchange, body);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, "The server had an error while processing your request.", null);
        } finally {
            exchange.close();
        }
    }

    /** JSON {prompt, n, size}: n pictures whose colours and pattern follow from the prompt. */
    private void generations(HttpExchange exchange, byte[] body) throws IOException {
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            sendError(exchange, 400, "We could not parse the JSON body of your request.", null);
            return;
        }
        String prompt = text(request.get("prompt"));
        if (prompt == null || prompt.trim().isEmpty()) {
            sendError(exchange, 400, "'prompt' is a required property and may not be empty.", "prompt");
            return;
        }
        if (prompt.length() > 1000) {
            sendError(exchange, 400, "'prompt' is too long: at most 1000 characters.", "prompt");
            return;
        }
        Integer n = count(text(request.get("n")));
        String sizeText = text(request.get("size"));
        int size = size(sizeText);
        if (n == null) {
            sendError(exchange, 400, request.get("n") + " is not valid for 'n': it must be from 1 to 10.", "n");
        } else if (size == 0) {
            sendError(exchange, 400, "'" + sizeText + "' is not one of ['256x256', '512x512', '1024x1024'] - 'size'", "size");
        } else {
            // The pictures are patterns computed from the prompt's hash and the index, unlike the
            // API's generated images. The same prompt, ignoring case and outer spaces, gives the
            // same pictures each time. response_format and any other fields are ignored, so
            // answers always carry URLs, never b64_json.
            String[] urls = new String[n];
            for (int i = 0; i < n; i++) {
                urls[i] = store(exchange, encodePng(size, size, fromPrompt(prompt, i, size)));
            }
            sendImages(exchange, urls);
        }
    }

    /** Multipart (image, n, size): n variations of the uploaded PNG, recoloured and shifted. */
    private void variations(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        if (parts == null) {
            sendError(exchange, 400, "The request must be multipart/form-data.", null);
            return;
        }
        byte[] image = parts.get("image");
        String nText = parts.containsKey("n") ? new String(parts.get("n"), StandardCharsets.UTF_8).trim() : "1";
        String sizeText = parts.containsKey("size") ? new String(parts.get("size"), StandardCharsets.UTF_8).trim() : "1024x1024";
        Integer n = count(nText);
        int size = size(sizeText);
        if (image == null) {
            sendError(exchange, 400, "'image' is a required property.", "image");
            return;
        }
        int[][] source = decodePng(image);
        // Any readable PNG is taken, whatever its shape or file size, and scaled to the chosen
        // size, whereas the API requires a square PNG under 4 MB.
        if (!isPng(image)) {
            sendError(exchange, 400, "Uploaded image must be a PNG.", "image");
        } else if (source == null) {
            sendError(exchange, 400, "Uploaded PNG could not be read.", "image");
        } else if (n == null) {
            sendError(exchange, 400, nText + " is not valid for 'n': it must be from 1 to 10.", "n");
        } else if (size == 0) {
            sendError(exchange, 400, "'" + sizeText + "' is not one of ['256x256', '512x512', '1024x1024'] - 'size'", "size");
        } else {
            // Each variation is the upload with its colour channels swapped or inverted and its
            // columns shifted sideways with wrap-around, not a newly generated picture as the API
            // returns.
            String[] urls = new String[n];
            for (int i = 0; i < n; i++) {
                urls[i] = store(exchange, encodePng(size, size, variation(source, i, size)));
            }
            sendImages(exchange, urls);
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** The number of pictures, 1 when not given; null when it is not a whole number from 1 to 10. */
    private static Integer count(String text) {
        if (text == null) {
            return 1;
        }
        try {
            int n = Integer.parseInt(text.trim());
            return n >= 1 && n <= 10 ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The side of a square size the API offers, 1024 when not given; 0 for any other. */
    private static int size(String text) {
        if (text == null) {
            return 1024;
        }
        switch (text) {
            case "256x256": return 256;
            case "512x512": return 512;
            case "1024x1024": return 1024;
            default: return 0;
        }
    }

    // ---- pictures ----

    /** Two colours, a pattern and its scale, all taken from the prompt's hash and the index. */
    private static int[] fromPrompt(String prompt, int index, int size) {
        int hash = prompt.trim().toLowerCase().hashCode() * 31 + index;
        int first = 0xff000000 | (hash * 0x9E3779B1 >>> 8);
        int second = 0xff000000 | ~(hash * 0x85EBCA6B >>> 8);
        int pattern = Math.floorMod(hash, 3);
        int cell = size / (4 + Math.floorMod(hash >> 4, 12));
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean on;
                if (pattern == 0) {
                    on = (x / cell + y / cell) % 2 == 0;
                } else if (pattern == 1) {
                    on = ((x + y) / cell) % 2 == 0;
                } else {
                    int dx = x - size / 2, dy = y - size / 2;
                    on = ((int) Math.sqrt(dx * dx + dy * dy) / cell) % 2 == 0;
                }
                pixels[y * size + x] = on ? first : second;
            }
        }
        return pixels;
    }

    /** The source scaled to size, its colour channels turned and its pixels shifted per index. */
    private static int[] variation(int[][] source, int index, int size) {
        int width = source[0].length, height = source.length;
        int shift = (index + 1) * size / 8;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int argb = source[y * height / size][((x + shift) % size) * width / size];
                int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
                switch (index % 3) {
                    case 0: pixels[y * size + x] = 0xff000000 | g << 16 | b << 8 | r; break;
                    case 1: pixels[y * size + x] = 0xff000000 | b << 16 | r << 8 | g; break;
                    default: pixels[y * size + x] = 0xff000000 | (255 - r) << 16 | (255 - g) << 8 | (255 - b);
                }
            }
        }
        return pixels;
    }

    /** A PNG of the pixels (ARGB, row by row). */
    static byte[] encodePng(int width, int height, int[] pixels) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The pixels (ARGB, [row][column]) of a PNG; null when the bytes are not a readable PNG. */
    static int[][] decodePng(byte[] png) {
        try {
            BufferedImage image = isPng(png) ? ImageIO.read(new ByteArrayInputStream(png)) : null;
            if (image == null) {
                return null;
            }
            int[][] pixels = new int[image.getHeight()][image.getWidth()];
            for (int y = 0; y < pixels.length; y++) {
                image.getRGB(0, y, pixels[y].length, 1, pixels[y], 0, pixels[y].length);
            }
            return pixels;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean isPng(byte[] bytes) {
        return bytes.length >= 8 && Arrays.equals(Arrays.copyOf(bytes, 8), PNG_SIGNATURE);
    }

    // ---- HTTP ----

    /** The parts of a multipart/form-data body by name; null when the body is not multipart. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Keeps a picture and gives the URL it is served at, on the host the client called. */
    private String store(HttpExchange exchange, byte[] png) {
        String name = UUID.randomUUID() + ".png";
        // The map is never cleared, so each picture is kept for the life of this object, whereas
        // the API's image URLs stop working an hour after they are made.
        files.put(name, png);
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/v1/files/" + name;
    }

    private static void sendImages(HttpExchange exchange, String[] urls) throws IOException {
        StringBuilder json = new StringBuilder("{\"created\":" + System.currentTimeMillis() / 1000 + ",\"data\":[");
        for (int i = 0; i < urls.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"url\":\"").append(urls[i]).append("\"}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int status, String message, String param) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "invalid_request_error");
        error.addProperty("param", param);
        error.add("code", null);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
