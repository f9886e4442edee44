// Stand-in for Google's WebViewLocalServer library: a working replacement that answers WebView
// requests for registered URL patterns from handlers, files on disk and app assets.
package com.google.webviewlocalserver;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A pattern is a URL whose scheme and authority must equal the request's. Its path segments must
 * equal the request's, where "*" stands for one segment and "**" for all the remaining ones. As in
 * the library, the query plays no part: a pattern matches the request whatever its query. The
 * pattern registered last wins when several match.
 */
public class WebViewLocalServer {
    private static final String TAG = "WebViewLocalServer";

    private final ProtocolHandler protocolHandler;
    private final List<Route> routes = new ArrayList<>();

    public WebViewLocalServer(Context context) {
        protocolHandler = new ProtocolHandler(context == null ? null : context.getApplicationContext());
    }

    public ProtocolHandler getProtocolHandler() {
        return protocolHandler;
    }

    public void register(Uri pattern, PathHandler handler) {
        synchronized (routes) {
            routes.add(new Route(pattern, handler));
        }
    }

    /**
     * Serves the files under rootFolderPath at https and/or http://domain/virtualPath/..., so
     * "/virtualPath/a/b.html" is read from "rootFolderPath/a/b.html"; any query is ignored.
     */
    public void hostFiles(String domain, String rootFolderPath, String virtualPath,
                          boolean enableHttp, boolean enableHttps) {
        String path = virtualPath.endsWith("/") ? virtualPath + "**" : virtualPath + "/**";
        FileHandler handler = new FileHandler(new File(rootFolderPath), Uri.parse(path).getPathSegments().size() - 1);
        if (enableHttp) {
            register(new Uri.Builder().scheme("http").encodedAuthority(domain).encodedPath(path).encodedQuery("**").build(), handler);
        }
        if (enableHttps) {
            register(new Uri.Builder().scheme("https").encodedAuthority(domain).encodedPath(path).encodedQuery("**").build(), handler);
        }
    }

    /** Returns the response of the matching handler, or null when no pattern matches. */
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        Uri url = request.getUrl();
        PathHandler handler = findHandler(url);
        if (handler == null) return null;

        InputStream stream;
        try {
            stream = handler.handle(url);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // A Kotlin handler may throw a checked exception such as FileNotFoundException.
            Log.w(TAG, "Cannot serve " + url, e);
            stream = null;
        }

        Map<String, String> headers = new HashMap<>();
        if (handler.responseHeaders != null) headers.putAll(handler.responseHeaders);
        if (handler.cacheControl != null) headers.put("Cache-Control", handler.cacheControl);
        if (stream == null) {
            return new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", headers,
                    new ByteArrayInputStream(new byte[0]));
        }

        String mimeType = handler.mimeType;
        String encoding = handler.encoding;
        String contentType = header(headers, "content-type");
        if (mimeType == null && contentType != null) {
            String[] parts = contentType.split(";");
            mimeType = parts[0].trim();
            for (int i = 1; i < parts.length && encoding == null; i++) {
                String part = parts[i].trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) encoding = part.substring(8).trim();
            }
        }
        if (mimeType == null && handler instanceof FileHandler) {
            mimeType = guessMimeType(((FileHandler) handler).fileFor(url).getPath());
        }
        if (mimeType == null) mimeType = guessMimeType(url.getPath());
        return new WebResourceResponse(mimeType, encoding, handler.statusCode, handler.reasonPhrase, headers, stream);
    }

    private PathHandler findHandler(Uri url) {
        synchronized (routes) {
            for (int i = routes.size() - 1; i >= 0; i--) {
                if (routes.get(i).matches(url)) return routes.get(i).handler;
            }
        }
        return null;
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /** Null when the extension is unknown, so the WebView decides. */
    static String guessMimeType(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash) return null;
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "html": case "htm": return "text/html";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "json": return "application/json";
            case "xml": return "text/xml";
            case "txt": return "text/plain";
            case "svg": return "image/svg+xml";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "ico": return "image/x-icon";
            case "ttf": return "font/ttf";
            case "otf": return "font/otf";
            case "woff": return "font/woff";
            case "woff2": return "font/woff2";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            default: return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
    }

    private static final class Route {
        final String scheme;
        final String authority;
        final List<String> segments;
        final PathHandler handler;

        Route(Uri pattern, PathHandler handler) {
            this.scheme = pattern.getScheme();
            this.authority = pattern.getEncodedAuthority();
            this.segments = pattern.getPathSegments();
            this.handler = handler;
        }

        boolean matches(Uri url) {
            if (scheme == null || !scheme.equalsIgnoreCase(url.getScheme())) return false;
            if (authority == null || !authority.equalsIgnoreCase(url.getEncodedAuthority())) return false;
            return matchSegments(segments, 0, url.getPathSegments(), 0);
        }

        private static boolean matchSegments(List<String> pattern, int p, List<String> path, int s) {
            if (p == pattern.size()) return s == path.size();
            String segment = pattern.get(p);
            if (segment.equals("**")) {
                for (int rest = s; rest <= path.size(); rest++) {
                    if (matchSegments(pattern, p + 1, path, rest)) return true;
                }
                return false;
            }
            if (s == path.size()) return false;
            if (!segment.equals("*") && !segment.equals(path.get(s))) return false;
            return matchSegments(pattern, p + 1, path, s + 1);
        }
    }

    /**
     * Answers one registered pattern. Null mimeType or encoding are taken from a "content-type"
     * response header or else guessed from the URL's extension; a non-null cacheControl is sent as
     * the Cache-Control header. A null stream from handle gives a 404.
     */
    public abstract static class PathHandler {
        private final String mimeType;
        private final String encoding;
        private final String cacheControl;
        private final int statusCode;
        private final String reasonPhrase;
        private final Map<String, String> responseHeaders;

        public PathHandler(String mimeType, String encoding, String cacheControl, int statusCode,
                           String reasonPhrase, Map<String, String> responseHeaders) {
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.cacheControl = cacheControl;
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
            this.responseHeaders = responseHeaders;
        }

        public abstract InputStream handle(Uri url);
    }

    /** Opens the content that handlers serve. */
    public static class ProtocolHandler {
        private final Context context;

        ProtocolHandler(Context context) {
            this.context = context;
        }

        /** A path inside the app's assets, e.g. "offline/evolve/cache/decorator.js". */
        public InputStream openAsset(String path) throws IOException {
            if (context == null) throw new FileNotFoundException("No context to open asset " + path);
            return context.getAssets().open(path);
        }

        /** An absolute file path. */
        public InputStream openFile(String path) throws IOException {
            return new FileInputStream(path);
        }

        /** The given text as UTF-8; null gives an empty stream. */
        public InputStream readContent(String content) throws UnsupportedEncodingException {
            return new ByteArrayInputStream(content == null ? new byte[0] : content.getBytes("UTF-8"));
        }
    }

    /** Serves the file named by the path segments after the hosted prefix; null when missing. */
    private static final class FileHandler extends PathHandler {
        private final File root;
        private final int prefixSegments;

        FileHandler(File root, int prefixSegments) {
            super(null, null, null, 200, "OK", null);
            this.root = root;
            this.prefixSegments = prefixSegments;
        }

        /** Null when the path tries to leave the root folder. */
        File fileFor(Uri url) {
            List<String> segments = url.getPathSegments();
            File file = root;
            for (int i = prefixSegments; i < segments.size(); i++) {
                String segment = segments.get(i);
                if (segment.equals("..") || segment.equals(".")) return null;
                file = new File(file, segment);
            }
            return file.isDirectory() ? new File(file, "index.html") : file;
        }

        @Override
        public InputStream handle(Uri url) {
            File file = fileFor(url);
            if (file == null) return null;
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.w(TAG, "No file for " + url + ": " + file);
                return null;
            }
        }
    }
}
