/*
 * Turns an IRequest into one form-encoded POST over HttpURLConnection and returns the whole answer
 * as a string. execute runs the steps in a fixed order: buildForm joins both pair maps through
 * appendPairs, the bytes are written with a fixed length, the status is checked, and readText
 * drains the body. Every failure leaves as a RequestException, and the connection is disconnected
 * on every path.
 */
package com.dalneno.common.client;

import com.dalneno.common.http.IHttpClient;
import com.dalneno.common.http.IRequest;
import com.dalneno.common.http.RequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HttpURLConnection client. The request is a POST to getBody(), with getParams() and then
 * getResults() as a UTF-8 form (the signed "common" JSON travels as one form field). The answer
 * body is read as UTF-8 text.
 */
public class SimpleHttpClient implements IHttpClient {
    /**
     * Timeouts are in milliseconds: 15 s to connect and 20 s between reads. A timeout surfaces as
     * an IOException and so as code -1.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    public SimpleHttpClient() {
    }

    /**
     * A status outside 2xx throws RequestException with that status; a failed connection or read
     * throws it with code -1.
     */
    @Override
    public String execute(IRequest request) throws RequestException {
        HttpURLConnection connection = null;
        try {
            // The form is encoded to bytes before connecting because fixed-length streaming needs
            // the byte count, which differs from the character count once a value holds non-ASCII
            // text.
            byte[] form = buildForm(request).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(request.getBody()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // RequestException is not an IOException, so this one passes the catch below unchanged
            // and keeps the server's status.
            if (status < 200 || status >= 300) {
                throw new RequestException(status, connection.getResponseMessage());
            }
            return readText(connection.getInputStream());
        } catch (IOException e) {
            throw new RequestException(-1, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null value is sent as an empty field.
     */
    private static String buildForm(IRequest request) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        appendPairs(form, request.getParams());
        appendPairs(form, request.getResults());
        return form.toString();
    }

    private static void appendPairs(StringBuilder form, Map<String, String> pairs) throws UnsupportedEncodingException {
        if (pairs == null) {
            return;
        }
        for (Map.Entry<String, String> entry : pairs.entrySet()) {
            // The separator goes before every pair except the first pair of the whole form, so the
            // first pair of getResults() still gets one when getParams() added any; e.g. params
            // {a: "x y"} and results {common: null} give a=x+y&common=.
            if (form.length() > 0) {
                form.append('&');
            }
            String value = entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            form.append('=');
            form.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int len;
            // Decoding happens once at the end, so a multibyte UTF-8 character split between two
            // 4096-byte chunks still comes out whole.
            while ((len = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, len);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
