/*
 * Sends GET, JSON or form POST, and multipart file-upload requests over HttpURLConnection, and
 * reports each outcome as an ExceptionHandle carrying a success flag, text and sometimes a code.
 * httpGet and httpPost both go through readData. On failure readData parses the body as JSON for
 * message and code; on success it copies any x-auth-token header into the static Util.token, which
 * every later httpGet and httpPost attaches. Exceptions never escape and come back as failed
 * results.
 */
package com.orange.flower.server;

import android.content.SharedPreferences;

import com.orange.flower.util.ExceptionHandle;
import com.orange.flower.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpServer {
    private SharedPreferences sp;
    public HttpServer() {
    }

    /**
     * The method stays at the default GET. The token header is added only when Util.token is not
     * blank, and a URL or I/O failure returns false with the exception's class name as the text.
     */
    public ExceptionHandle httpGet(String myUrl) {
        try {
            URL url = new URL(myUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            if (StringUtils.isNotBlank(Util.token)) {
                conn.setRequestProperty("x-auth-token", Util.token);
            }
            return readData(conn);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "MalformedURLException");
        } catch (IOException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "IOException");
        }
    }

    /**
     * Posts the file at path uri as one multipart part named file1, always with filename
     * headImg.jpg. It returns the raw response text, and success means status 200; no auth token
     * is sent.
     */
    public ExceptionHandle uploadHeadImg(String uri) {
        String urlStr = "http://api.flower-shop.example/api/file/upload?space=user";
        String newName = "headImg.jpg";
        HttpURLConnection con = null;
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "******";
        try {
            URL url = new URL(urlStr);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false); // Post方式不能使用缓存
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // Body layout: delimiter line, part header, blank line ending the headers, raw file
            // bytes, line break, then the closing delimiter with trailing dashes.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=" + "\""
                     + newName + "\"" + end);
            ds.writeBytes(end);
            FileInputStream fStream = new FileInputStream(uri);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.flush();
            InputStream is;
            boolean isSuccess;
            // getErrorStream gives null when a failure has no body; that case is turned into an
            // IOException and reported by the catch below.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { //读取响应
                is = con.getInputStream();
                isSuccess=true;
            } else {
                is = con.getErrorStream();
                isSuccess=false;
                if (is == null) { // a failure answered with no body
                    throw new IOException("empty error response");
                }
            }
            int ch;
            StringBuffer response = new StringBuffer();
            // Each byte is cast straight to a char, with no charset decoding.
            while ((ch = is.read()) != -1) {
                response.append((char) ch);
            }
            is.close();
            con.disconnect();
            return new ExceptionHandle(isSuccess, response.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "MalformedURLException");
        } catch (IOException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "服务器出问题了！！");
        }
    }

    public ExceptionHandle httpPost(String... tags) {
        return httpPost(null, false, tags);
    }

    public ExceptionHandle httpPost(JSONObject json, String... tags) {
        return httpPost(json, false, tags);
    }

    /**
     * tags[0] is the URL or a String.format pattern and the rest are its arguments; for example,
     * tags {"/u/%s", "42"} formats to "/u/42". A single tag is used as is, without formatting. An
     * empty array throws ArrayIndexOutOfBoundsException, which is not caught.
     */
    public ExceptionHandle httpPost(JSONObject json, boolean isLogin, String... tags) {
        try {
            String myUrl = tags[0];
            Object[] formatArgs = Arrays.copyOfRange(tags, 1, tags.length);
            URL url;
            if (tags.length == 1) {
                url = new URL(myUrl);
            } else {
                url = new URL(String.format(myUrl, formatArgs));
            }

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // isLogin changes only the declared Content-Type; the body written below is
            // json.toString() either way.
            if (isLogin) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else {
                conn.setRequestProperty("Content-Type", "application/json");
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            if (StringUtils.isNotBlank(Util.token)) {
                conn.setRequestProperty("x-auth-token", Util.token);
            }
            if (json != null) {
                OutputStream out = conn.getOutputStream();
                out.write(json.toString().getBytes());
                out.flush();
                out.close();
            }
            return readData(conn);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "MalformedURLException");
        } catch (IOException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "IOException1");
        }
    }

    public ExceptionHandle readData(HttpURLConnection conn) {
        try {
            InputStream is;
            boolean isSuccess;
            // Only exactly 200 counts as success; other 2xx codes such as 201 or 204 take the
            // error branch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //读取响应
                is = conn.getInputStream();
                isSuccess=true;
            } else {
                is = conn.getErrorStream();
                isSuccess=false;
                if (is == null) { // a failure answered with no body
                    throw new IOException("empty error response");
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            conn.disconnect();
            // Error bodies must be JSON with string fields message and code; otherwise a
            // JSONException yields the generic false result below.
            if (!isSuccess){
                JSONObject json = new JSONObject(response.toString());
                return new ExceptionHandle(isSuccess, json.getString("message"), json.getString("code"));
            }else if (StringUtils.isNotBlank(conn.getHeaderField("x-auth-token"))) {
                    Util.token = conn.getHeaderField("x-auth-token");
             }
            // Returns the body, with its lines joined without line breaks, and the status code as
            // text, which can only be "200" here.
            return new ExceptionHandle(isSuccess, response.toString(), String.valueOf(conn.getResponseCode()));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "JSONException");
        } catch (IOException e) {
            e.printStackTrace();
            return new ExceptionHandle(false, "服务器出问题了！！");
        }
    }
}
