/*
 * Downloads a response body from a URL on a background thread and, on HTTP 200, turns it into HTML
 * with GraphicUtils.calculateHtmlAdvertsLink and shows it in a WebView. doInBackground stores the
 * outcome in responseType. AsyncTask then runs onPostExecute on the UI thread, and it renders only
 * when that field is SUCCESS_TOKEN. The Context and WebView are held weakly, so either may be gone
 * by the time it is used.
 */
package com.weldanor.utils.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.HttpUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class HtmlAdverts extends AsyncTask<String, Void, String> {

    /**
     * Weak references keep this task from holding the screen alive, and get() returns null once
     * the object is collected.
     */
    private final WeakReference<Context> weakContext;
    private WeakReference<WebView> webView;
    private boolean fullAdvert;

    /** Typ odpowiedzi */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public HtmlAdverts(Context context, WebView webView, boolean fullAdvert) {
        this.weakContext = new WeakReference<>(context);
        this.webView = new WeakReference<>(webView);
        this.fullAdvert = fullAdvert;
    }

    /**
     * Only urls[0] is requested. The return value is the body on success and null in every other
     * case, with responseType telling which case it was.
     */
    @Override
    protected String doInBackground(String... urls) {

        // A null or empty array returns before any network use and leaves responseType at
        // UNKNOWN_ERROR_TOKEN.
        if (ArrayUtils.isEmpty(urls))
            return null;

        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = urls[0];
        Log.d("HTML_ADVERT_URL", url);

        try {
            HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            StringBuilder sb = new StringBuilder();
            if (httpConn != null) {
                int responseCode = httpConn.getResponseCode();

                // Each line read gets a trailing "\n", so a body "a\r\nb" becomes "a\nb\n".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The reader, and with it the connection's stream, is closed also when
                    // reading fails.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            httpConn.getInputStream(), HttpUtils.UTF_8))) {

                        for (String line; (line = reader.readLine()) != null; ) {
                            sb.append(line).append("\n");
                        }
                    }

                    String responseStr = sb.toString();
                    responseType = ApiTokenValues.SUCCESS_TOKEN;

                    Log.d("HTML_ADVERT_JSON_RESP", responseStr);
                    return responseStr;

                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                } else if ((responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) || (responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)) {
                    // The 400, 403, 408, 500 and 503 branches below also map to
                    // SERVER_ERROR_TOKEN, so among the checked codes only 401 gets its own token.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else if ((responseCode == HttpURLConnection.HTTP_BAD_REQUEST) || (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else {
                    // Any code not listed, such as 404, ends as UNKNOWN_ERROR_TOKEN and returns
                    // null.
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }

                httpConn.disconnect();
                Log.d("HTML_ADVERT_RESP", httpConn.getResponseMessage());
            }

        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so it must be caught first to be
            // reported as NO_INTERNET_CONNECTION.
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            // Each catch sets responseType before this call because catchSentryError puts its name
            // in the report.
            catchSentryError(url, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            catchSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            catchSentryError(url, e);
        }

        return null;
    }

    /**
     * Sends the exception with the URL and the current responseType name as extra data.
     */
    private void catchSentryError(String url, Exception e) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("url", url);
        extra.put("responseType", responseType.name());
        SentryUtils.logSentryHttpError(e, "Reklamy", "Błąd pobierania reklam html", extra);
    }

    /**
     * jsonResult is the body from doInBackground, or null when the request did not succeed.
     */
    @Override
    protected void onPostExecute(final String jsonResult) {

        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            final String html = GraphicUtils.calculateHtmlAdvertsLink(weakContext.get(), jsonResult, fullAdvert);

            // If the WebView was collected while the request ran, the HTML is dropped.
            if (webView != null && webView.get() != null) {
                WebView web = webView.get();
                // The base and history URLs are null, and the HTML string is loaded as UTF-8 text.
                web.loadDataWithBaseURL(
                        null,
                        html,
                        "text/html",
                        "utf-8",
                        null
                );
            }
        }
    }
}
