/*
 * Uploads one file, plus optional text fields, as a multipart/form-data POST written by hand over
 * a plain or TLS socket. post first builds the text parts, the file part's header and the closing
 * boundary as UTF-8 bytes, so it knows the exact body length. It then writes the request head, the
 * text parts, the file header, the file bytes and the end marker, in that order. Success is judged
 * from the response status line alone, and the socket is closed on every path.
 */
package com.norvarex.youyuan.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * 用 socket 直接发送 multipart/form-data 的 POST 请求（上传文件）
 */
public class SocketHttpRequester {

    /**
     * Separates the parts of the body. The receiver splits the body on this value, so it must not
     * appear inside a field value or the file.
     */
    private static final String BOUNDARY = "---------------------------7da2137580612";

    /**
     * @param path   上传地址
     * @param params 文本参数
     * @param file   上传的文件
     * @return 服务器返回 2xx 时为 true
     */
    public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                text.append("--").append(BOUNDARY).append("\r\n");
                text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
                text.append(entry.getValue()).append("\r\n");
            }
        }
        String fileHead = "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + file.getParameterName() + "\"; filename=\""
                + file.getFile().getName() + "\"\r\n"
                + "Content-Type: " + file.getContentType() + "\r\n\r\n";
        String end = "\r\n--" + BOUNDARY + "--\r\n";
        byte[] textBytes = text.toString().getBytes("UTF-8");
        byte[] fileHeadBytes = fileHead.getBytes("UTF-8");
        byte[] endBytes = end.getBytes("UTF-8");
        // Content-Length must equal the bytes written after the head: text parts, file header, the
        // file's size on disk and the end marker. For example, 120 + 90 + 5000 + 45 gives 5255.
        // The request head itself is not counted.
        long length = textBytes.length + fileHeadBytes.length + file.getFile().length() + endBytes.length;

        URL url = new URL(path);
        boolean https = "https".equals(url.getProtocol());
        // A port given in the URL wins. Otherwise https uses 443 and any other protocol uses 80.
        // An empty path is sent as "/".
        int port = url.getPort() == -1 ? (https ? 443 : 80) : url.getPort();
        String requestPath = url.getFile().length() == 0 ? "/" : url.getFile();
        Socket socket = https ? SSLSocketFactory.getDefault().createSocket(url.getHost(), port)
                : new Socket(url.getHost(), port);
        try {
            OutputStream out = socket.getOutputStream();
            String head = "POST " + requestPath + " HTTP/1.1\r\n"
                    + "Host: " + url.getHost() + ":" + port + "\r\n"
                    + "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
                    + "Content-Length: " + length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            out.write(textBytes);
            out.write(fileHeadBytes);
            InputStream in = new FileInputStream(file.getFile());
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write(endBytes);
            out.flush();

            // 状态行，如 "HTTP/1.1 200 OK"
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String statusLine = reader.readLine();
            // A connection closed before any status line counts as failure.
            if (statusLine == null) {
                return false;
            }
            String[] parts = statusLine.split(" ");
            // Tests only the second space-separated token. So "HTTP/1.1 201 Created" gives true
            // and "HTTP/1.1 404 Not Found" gives false. The response body is never read.
            return parts.length > 1 && parts[1].startsWith("2");
        } finally {
            socket.close();
        }
    }

}
