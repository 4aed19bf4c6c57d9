/*
 * Every request goes through send, which opens the connection, writes any body and reads the whole
 * response into memory. The first get and download declare IOException, while the other get and
 * post pass through sendQuietly, which rethrows the same checked exception undeclared. post
 * chooses between a query-string form, a URL-encoded body and a multipart body before calling
 * send. responseCode and responseBytes belong to the instance and are reset by each send, so
 * concurrent calls on one instance overwrite each other's values.
 */
package com.galvonex.lab.ar.net;

import android.content.Context;
import android.net.Uri;

import com.galvonex.lab.ar.util.CommonUtils;
import com.galvonex.lab.augmentedreality.AppUtils;
import com.galvonex.lab.augmentedreality.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

/**
 * A small HTTP client over HttpURLConnection. Requests go through AppUtils.proxy when it is set.
 * I/O failures (timeouts included) reach the caller as the IOException that caused them, though
 * get/post declare none. The last status code and body are kept.
 */
public class HttpClient {

    /**
     * Used both in the multipart Content-Type header and in encodeMultipart's part delimiters, so
     * the two always agree.
     */
    private static final String BOUNDARY = "----form-boundary-7d41b2c9e8";

    private int responseCode;
    private byte[] responseBytes;

    public byte[] get(String url, int connectTimeout, int readTimeout) throws IOException {
        return send("GET", url, null, connectTimeout, readTimeout, null, null);
    }

    public byte[] get(String url, Map headers, int connectTimeout, int readTimeout) {
        return sendQuietly("GET", url, headers, connectTimeout, readTimeout, null, null);
    }

    /**
     * Posts the form URL-encoded as the body, or as multipart/form-data carrying the files' bytes
     * when a value names a local file (file://); with a body given and postBody off, the form goes
     * into the query and the body is sent as it is.
     */
    public byte[] post(String url, Map headers, int connectTimeout, int readTimeout, Map form,
            boolean postBody, byte[] body) {
        String query = encodeForm(form);
        String type = null;
        if (body != null && !postBody) {
            if (query.length() > 0)
                url += (url.contains("?") ? "&" : "?") + query;
        } else if (body == null && form != null && String.valueOf(form.values()).contains("file://")) {
            type = "multipart/form-data; boundary=" + BOUNDARY;
            try {
                body = encodeMultipart(form);
            } catch (IOException e) {
                // The IOException from reading a file escapes undeclared; the return is never
                // reached.
                return HttpClient.<RuntimeException>rethrow(e);
            }
        } else if (body == null) {
            body = query.getBytes();
        }
        // When body is given and postBody is true, no branch above matches: the body is sent
        // unchanged and the form is not sent at all.
        return sendQuietly("POST", url, headers, connectTimeout, readTimeout, body, type);
    }

    /**
     * Fetches the URL into a file of the context's cache directory and returns its bytes.
     */
    public byte[] download(Context context, String url, int connectTimeout, int readTimeout)
            throws IOException {
        // The file is named by the hex of url.hashCode(), so fetching the same URL again
        // overwrites it; nothing is written if send throws.
        byte[] data = send("GET", url, null, connectTimeout, readTimeout, null, null);
        FileUtils.writeBytes(data, new File(context.getCacheDir(), Integer.toHexString(url.hashCode())));
        return data;
    }

    public byte[] getResponseBytes() {
        return responseBytes;
    }

    public int getResponseCode() {
        return responseCode;
    }

    private static String encodeForm(Map form) {
        StringBuilder sb = new StringBuilder();
        if (form != null) {
            for (Iterator it = form.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Keys are appended as they are and only values are encoded; a null form gives "".
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(CommonUtils.urlEncode(String.valueOf(e.getValue())));
            }
        }
        return sb.toString();
    }

    /** One part per value; a value starting with file:// becomes a file part with that file's bytes. */
    private static byte[] encodeMultipart(Map form) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Iterator it = form.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String value = String.valueOf(e.getValue());
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
            if (value.startsWith("file://")) {
                File file = new File(Uri.parse(value).getPath());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                out.write(FileUtils.readBytes(file));
            } else {
                out.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
            }
            // The CRLF ends each part's content before the next delimiter; the final delimiter
            // carries the trailing "--".
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private byte[] sendQuietly(String method, String url, Map headers, int connectTimeout,
            int readTimeout, byte[] body, String type) {
        try {
            return send(method, url, headers, connectTimeout, readTimeout, body, type);
        } catch (IOException e) {
            return HttpClient.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> byte[] rethrow(Throwable t) throws T {
        // The cast to the type parameter is erased, so the original checked exception is thrown
        // unchanged; callers infer RuntimeException, which needs no throws clause.
        throw (T) t;
    }

    private byte[] send(String method, String url, Map headers, int connectTimeout,
            int readTimeout, byte[] body, String type) throws IOException {
        // Reset first, so a failed send leaves -1 and null instead of the previous request's
        // values.
        responseCode = -1;
        responseBytes = null;
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) (AppUtils.proxy != null
                ? u.openConnection(AppUtils.proxy) : u.openConnection());
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    // Headers with null values are skipped.
                    if (e.getValue() != null)
                        conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                // An explicit type, as for multipart, replaces any caller Content-Type; otherwise
                // the caller's header is kept, with form encoding as the default.
                if (type != null)
                    conn.setRequestProperty("Content-Type", type);
                else if (conn.getRequestProperty("Content-Type") == null)
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            responseCode = conn.getResponseCode();
            // For status 400 and above the error stream is read, so error bodies are returned
            // rather than thrown; a null stream gives an empty array.
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1;)
                    buf.write(chunk, 0, n);
                in.close();
            }
            responseBytes = buf.toByteArray();
            return responseBytes;
        } finally {
            // Runs on success and on failure, releasing the connection in both cases.
            conn.disconnect();
        }
    }
}
