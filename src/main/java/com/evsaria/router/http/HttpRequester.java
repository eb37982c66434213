/*
 * Sends blocking HTTP POST and GET requests and returns the status code and UTF-8 body as an
 * HttpResponse. Both public methods add the params map as encoded query parameters, open a
 * connection through openConnection2 and read a 200 body through readBytes. Any non-200 status or
 * IOException triggers a retry after a growing sleep, up to six retries. No state is kept between
 * calls, because every method is static and works on local variables only.
 */
package com.evsaria.router.http;

import android.net.Uri;

import com.evsaria.router.utils.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * http请求工具类
 *
 */
public class HttpRequester {
    /**
     * 发出一个post请求。
     *
     * @param urlString 请求的url接口
     * @param params 请求的参数，拼接到url上
     * @param postData 放在body里请求的数据
     * @return 请求结果
     */
    public static HttpResponse post(String urlString, Map<String,String> params, JSONObject postData) {
        // One response object is shared by all attempts, so a failed attempt leaves its status
        // code, or -1, in place until a later attempt overwrites it.
        HttpResponse response = new HttpResponse();
        Uri.Builder uriBuilder = Uri.parse(urlString).buildUpon();
        if(params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String decodedUrl = uriBuilder.toString();
        // Counts the retries already made. The first attempt runs with the counter at 0.
        int retryNum = 0;
        do {
            HttpURLConnection connection = null;
            try {
                connection = openConnection2(decodedUrl);

                //代表请求时post
                connection.setRequestMethod("POST");
                // Output must be enabled before getOutputStream can be used. If postData is null,
                // no body is written, and getResponseCode below still sends the request.
                connection.setDoOutput(true);

                if (postData != null) {
                    String dataString = postData.toString();
                    DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
                    writer.write(dataString.getBytes("UTF-8"));
                    writer.flush();
                    writer.close();
                }

                // getResponseCode sends the request and waits for the status. For any status other
                // than 200, content stays empty and the finally block decides whether to retry.
                response.errorCode = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    byte[] responseByte = readBytes(connection.getInputStream());
                    response.content = new String(responseByte, "UTF-8");
                    return response;
                }
            } catch (IOException e) {
                // Marks the attempt as failed so that the finally block retries it.
                response.errorCode = -1;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // The finally block also runs after the successful return above, but then the code
                // is 200 and nothing happens. On failure, the delays are retryNum*500 ms: 500,
                // 1000, up to 3000 ms. That is seven attempts and 10.5 s of sleep at most.
                if (response.errorCode != HttpURLConnection.HTTP_OK) {
                    if(retryNum < 6) {
                        retryNum++;
                        try {
                            Thread.sleep(retryNum * 500);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag for the caller and returns the last
                            // failed result without trying again.
                            Thread.currentThread().interrupt();
                            return response;
                        }
                        // Only the base URL is logged, without the appended query parameters.
                        Logger2.warn("retry connect url: " + retryNum + ": " + urlString);
                    }else{
                        return response;
                    }

                }
            }
        } while (true);
    }

    /**
     * 发出一个get请求。
     *
     * @param urlString 请求的url地址
     * @param params 请求的参数
     * @return 请求结果
     */
    public static HttpResponse get(String urlString, Map<String,String> params) {
        HttpResponse response = new HttpResponse();
        Uri.Builder uriBuilder = Uri.parse(urlString).buildUpon();
        if(params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String decodedUrl = uriBuilder.toString();
        int retryNum = 0;
        do {
            HttpURLConnection connection = null;
            try {
                connection = openConnection2(decodedUrl);

                connection.setRequestMethod("GET");

                // Unlike post, the connection is opened explicitly. The status handling and the
                // retry schedule are the same.
                connection.connect();
                response.errorCode = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                    byte[] responseByte = readBytes(connection.getInputStream());
                    response.content = new String(responseByte, "UTF-8");
                    return response;
                }
            } catch (IOException e) {
                response.errorCode = -1;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (response.errorCode != HttpURLConnection.HTTP_OK) {
                    if(retryNum < 6) {
                        retryNum++;
                        try {
                            Thread.sleep(retryNum * 500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return response;
                        }
                        Logger2.warn("retry connect url: " + retryNum);
                    }else{
                        return response;
                    }
                }
            }
        } while (true);
    }

    // open a http connection
    private static HttpURLConnection openConnection2(String requestUrl) throws IOException {
        URL url = new URL(requestUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The JSON content type is set on every request, GET included. Caching is turned off so
        // that each retry reaches the server.
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setUseCaches(false);
        if (connection instanceof HttpsURLConnection) {
            // do nothing
        }
        return connection;
    }

    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();

        BufferedOutputStream outputStream = new BufferedOutputStream(outSteam);
        BufferedInputStream inputStream2 = new BufferedInputStream(inputStream);

        byte[] buffer = new byte[8192];
        int len = 0;
        // Copies the stream in chunks of up to 8192 bytes until read returns -1 at the end of the
        // stream. The whole body is held in memory.
        while ((len = inputStream2.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        // The flush is needed before toByteArray, because the buffered stream may still hold the
        // last chunk.
        outputStream.flush();
        inputStream2.close();
        outputStream.close();
        return outSteam.toByteArray();
    }


}
