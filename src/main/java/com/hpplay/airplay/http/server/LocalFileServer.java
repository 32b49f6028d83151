/*
 * Serves media to receivers: serve asks mediaFile whether the request names the file being cast or
 * an existing audio, video or image file, answers those through serveMedia, and hands anything
 * else to the parent's web roots. serveMedia honours a single byte range and turns stream errors
 * into an internal-error response.
 */
package com.hpplay.airplay.http.server;

import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import fi.iki.elonen.SimpleWebServer;

/**
 * The phone's media server for receivers. A local file being cast (DeviceUtils.getMediaUrl()) is
 * served at "/<session id><extension>", and a media file is served at its absolute path, so
 * "http://<phone ip>:8080/sdcard/Music/a.mp3" gives that song. Other paths fall to the web roots.
 */
public class LocalFileServer extends SimpleWebServer {
    private static final String TAG = "LocalFileServer";

    public LocalFileServer(String host, int port, List<File> wwwroots, boolean quiet, String cors) {
        super(host, port, wwwroots, quiet, cors);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        File file = mediaFile(uri);
        if (file == null) return super.serve(session);
        try {
            return serveMedia(file, session.getHeaders().get("range"));
        } catch (IOException e) {
            LeLog.w(TAG, e);
            return getInternalErrorResponse(e.getMessage());
        }
    }

    private static File mediaFile(String uri) {
        String media = DeviceUtils.getMediaUrl();
        // Only a local path (no "://") counts as the cast file, and only for single-segment URIs
        // such as "/abc.mp4".
        if (media != null && !media.contains("://") && uri.indexOf('/', 1) < 0) {
            String name = new File(media).getName();
            int dot = name.lastIndexOf('.');
            // The match is by extension: with "/sdcard/a.mp4" being cast, any single-segment URI
            // ending ".mp4" gets it.
            if (uri.endsWith(dot >= 0 ? name.substring(dot) : "")) return new File(media);
        }
        File file = new File(uri);
        String mime = getMimeTypeForFile(uri);
        if (file.isFile() && (mime.startsWith("audio/") || mime.startsWith("video/") || mime.startsWith("image/")))
            return file;
        return null;
    }

    /** The whole file, or the part a "bytes=start-[end]" range asks for. */
    private static Response serveMedia(File file, String range) throws IOException {
        String mime = getMimeTypeForFile(file.getName());
        long length = file.length();
        long start = 0;
        long end = length - 1;
        // For a 1000-byte file, "bytes=200-" gives 200 to 999 and "bytes=200-5000" clamps the end
        // to 999; a header not starting "bytes=" or holding a bad number means no range.
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            try {
                if (!parts[0].isEmpty()) start = Long.parseLong(parts[0].trim());
                if (parts.length > 1 && !parts[1].trim().isEmpty()) end = Math.min(end, Long.parseLong(parts[1].trim()));
            } catch (NumberFormatException e) {
                range = null;
            }
        } else {
            range = null;
        }
        if (range != null && start > end) {
            Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            r.addHeader("Content-Range", "bytes */" + length);
            return r;
        }
        InputStream in = new FileInputStream(file);
        if (range == null) {
            Response r = newFixedLengthResponse(Response.Status.OK, mime, in, length);
            r.addHeader("Accept-Ranges", "bytes");
            return r;
        }
        long skipped = 0;
        while (skipped < start) skipped += in.skip(start - skipped);
        // A range of 200 to 999 sends 800 bytes with "bytes 200-999/1000".
        Response r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
        r.addHeader("Accept-Ranges", "bytes");
        r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return r;
    }
}
