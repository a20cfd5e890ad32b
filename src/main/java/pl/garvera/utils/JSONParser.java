package pl.garvera.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP calls for the account forms. Both methods answer null when the call fails, so callers
 * only tell a reply from no reply.
 */
public class JSONParser {

    private static final String TAG = JSONParser.class.getSimpleName();
    private static final String ENCODING = "UTF-8";
    private static final int CONNECT_TIMEOUT = 20000;

    /**
     * Sends names[i]=values.get(i) as a form: in a POST body when post is true, else added to the
     * url's query for a GET. A non-null authToken goes in the Authorization header. Returns the
     * reply, whatever its status, as JSON, or null when the call fails or the reply is not JSON.
     */
    public JSONObject getJSONFromUrl(String url, String[] names, List<String> values, boolean post,
            String authToken) {
        StringBuilder form = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            for (int i = 0; i < names.length && i < values.size(); i++) {
                if (values.get(i) != null) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(names[i], ENCODING)).append('=')
                            .append(URLEncoder.encode(values.get(i), ENCODING));
                }
            }
            String target = post ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + form;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            if (authToken != null) {
                connection.setRequestProperty("Authorization", "Token token=\"" + authToken + "\"");
            }
            if (post) {
                byte[] body = form.toString().getBytes(ENCODING);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
            }
            InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? null : new JSONObject(read(in));
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + url, e);
        } catch (JSONException e) {
            Log.e(TAG, "Reply is not JSON: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * GETs the url and returns the reply body, or null when the call fails or the status is not
     * 2xx.
     */
    public String hitUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            int code = connection.getResponseCode();
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                Log.w(TAG, "Response code " + code + ": " + url.split("\\?")[0]);
                return null;
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + url.split("\\?")[0], e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Utils.copy(in, out);
            return out.toString(ENCODING);
        } finally {
            in.close();
        }
    }
}
