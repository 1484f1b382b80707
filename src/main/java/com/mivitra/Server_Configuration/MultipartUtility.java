package com.mivitra.Server_Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends one multipart/form-data POST over HttpURLConnection (HTTPS for https URLs). The
 * constructor opens the connection, addFormField writes each field as it is called, and finish()
 * ends the body and returns the reply's lines.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    /** Timeouts of the two-argument constructor, in milliseconds. */
    public static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    public static final int DEFAULT_READ_TIMEOUT = 30000;

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    /** A POST to requestURL whose fields and reply use charset (e.g. "UTF-8"). */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        this(requestURL, charset, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /** The same, with timeout (milliseconds) for both connecting and waiting for the reply. */
    public MultipartUtility(String requestURL, String charset, int timeout) throws IOException {
        this(requestURL, charset, timeout, timeout);
    }

    private MultipartUtility(String requestURL, String charset, int connectTimeout, int readTimeout) throws IOException {
        this.charset = charset;
        this.boundary = "----PuchtachBook" + UUID.randomUUID().toString().replace("-", "");

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setConnectTimeout(connectTimeout);
        httpConn.setReadTimeout(readTimeout);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        httpConn.setRequestProperty("Accept-Charset", charset);
        outputStream = httpConn.getOutputStream();
    }

    /** Adds one text field named name with value (null is sent as an empty value). */
    public void addFormField(String name, String value) throws IOException {
        StringBuilder part = new StringBuilder();
        part.append("--").append(boundary).append(LINE_FEED);
        part.append("Content-Disposition: form-data; name=\"").append(escape(name)).append("\"").append(LINE_FEED);
        part.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        part.append(LINE_FEED);
        part.append(value == null ? "" : value).append(LINE_FEED);
        outputStream.write(part.toString().getBytes(charset));
        outputStream.flush();
    }

    /**
     * Ends the request and returns the reply body as lines, in order, without line endings. A
     * reply status outside 2xx throws an IOException carrying the status.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        try {
            outputStream.write(("--" + boundary + "--" + LINE_FEED).getBytes(charset));
            outputStream.flush();
            outputStream.close();

            int status = httpConn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            InputStream in = httpConn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            } finally {
                reader.close();
            }
        } finally {
            httpConn.disconnect();
        }
        return response;
    }

    private static String escape(String name) {
        return name == null ? "" : name.replace("\"", "%22").replace("\r", "").replace("\n", "");
    }
}
