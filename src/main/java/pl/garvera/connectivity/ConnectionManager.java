package pl.garvera.connectivity;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.garvera.Config;
import pl.garvera.enums.ErrorCode;
import pl.garvera.utils.Utils;

/**
 * Klasa odpowiedzialna za realizacje polaczenia HTTP.
 * 
 */
public class ConnectionManager {

    private static final String TAG = ConnectionManager.class.getName();

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String AUTHORIZATION_STRING = "Token token=\"%s\"";
    private static final String AUTHORIZATION = "Authorization";

    private static final String ACCEPT = "Accept";

    /** UTF-8 kodowanie */
    public static final String ENCODING_UTF_8 = "UTF-8";
    private static final String APPLICATION_JSON =
            "application/json; charset=utf-8";
    // Czas ustawienia timeoutu
    private static final int CONNECT_TIMEOUT = 20000;

    // Rozmiar bufora
    private static final int BUFFER_SIZE = 512;
    private static final int BUF_SIZE = 512;

    // URL AKTUALNIE WYWOLYWANY ADRES
    private final String sendURL;
    private URL url;
    private HttpURLConnection connection = null;

    private final HashMap<String, String> headers = new HashMap<String, String>();

    private String requestString;
    private final String authString;
    private final MethodType method;

    /**
     * METODY HTTP
     */
    public enum MethodType {
        POST {
            @Override
            public String getMethodName() {
                return "POST";
            }
        },
        GET {
            @Override
            public String getMethodName() {
                return "GET";
            }
        },
        PUT {
            @Override
            public String getMethodName() {
                return "PUT";
            }
        },
        DELETE {
            @Override
            public String getMethodName() {
                return "DELETE";
            }
        };

        /**
         * Metoda zwraca typ metody
         * 
         * @return nazwa metody
         */
        public abstract String getMethodName();
    };

    /**
     * Interfejs odpowiedzialny za parsowanie danycha z podanego strumienia
     * 
     * @param <T>
     *            - typ obiektu do ktoregu umleszczamy dane z strumienia
     */
    public interface ResponseParser<T> {
        /**
         * Metoda dokonuje konwersji danych ze strumienia
         * 
         * @param contentLength
         *            - dlugosc przesylanych danych
         * @param stream
         *            - strumien odpowiedzi serwera
         * @return obiekt w ktorym umieszczone sa dane
         * @throws IOException
         * @throws ParseException
         */
        T parseResponse(int contentLength, InputStream stream)
                throws IOException, ParseException;

        /**
         * Klasa wyjatku dla parsera
         * 
         * 
         */
        static class ParseException extends Exception {

            /** UID klasy */
            private static final long serialVersionUID = -6817694913195594260L;

            public ParseException(String detailMessage, Throwable throwable) {
                super(detailMessage, throwable);
            }

            public ParseException(String detailMessage) {
                super(detailMessage);
            }

            public ParseException(Throwable throwable) {
                super(throwable);
            }
        }

    }

    /**
     * Konstruktor. Ustawia parametry polaczenia z serwerem.
     * 
     * @param methodType
     *            - typ metody komunikacji HTTP
     * @throws IllegalArgumentException
     *             - brak adresu URL
     */
    public ConnectionManager(String sendURL, MethodType methodType,
            String authString) throws IllegalArgumentException {

        if (sendURL == null) {
            throw new IllegalArgumentException("SendURL has to be specified.");
        }

        this.sendURL = sendURL;
        this.method = methodType;
        this.authString = authString;
    }

    /**
     * Konstruktor. Ustawia parametry polaczenia z serwerem.
     * 
     * @param methodType
     *            - typ metody komunikacji HTTP
     * @param requestString
     * @throws IllegalArgumentException
     *             - brak adresu URL
     */
    public ConnectionManager(String sendURL, MethodType methodType,
            String authString, String requestString)
            throws IllegalArgumentException {

        this(sendURL, methodType, authString);
        this.requestString = requestString;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setRequestString(String requestJson) {
        requestString = requestJson;
    }

    /**
     * Methody wykonuje polaczenie. Wyrzucane wyjatki sa przyjmowane do dalszej
     * obslugi przez metode wykonujaca polaczenie.
     * 
     * @param type
     *            typ obiektu odpowiedzi
     * @return obiekt typu T
     * @throws IOException
     *             - wyjatek reprezentuje blad komunikajci
     * @throws WsException
     *             WSException
     */
    public <T> T performHTTPConnection(TypeToken<T> type)
            throws IllegalStateException, IOException,
            WsException {

        // One instance serves one request: connection stays set after the first call, even when it
        // fails, so every later call throws.
        if (connection != null) {
            throw new IllegalStateException(
                    "Connection can not be reused. Pleas call "
                            + "the reset(String) method.");
        }
        T returnObject = null;
        DataOutputStream os = null;
        InputStream dataIn = null;
        try {

            url = new URL(sendURL);

            Log.d(TAG, "Connecting to: " + url.getHost() + url.getPath());
            System.out.println("Connecting to: " + url.getHost() + url.getPath());

            connection = (HttpURLConnection) url.openConnection();

            // Put into the shared map, so it overrides any Accept header added through addHeader.
            headers.put(ACCEPT, APPLICATION_JSON);

            os = prepareRequest();

            connection.connect();

            int responseCode = connection.getResponseCode();

            /**
             * Obsluga bledow HTTP. Prawidlowo wyjatek bylby wyrzucony w
             * metodzie getInputStream()
             */

            if (HttpURLConnection.HTTP_FORBIDDEN == responseCode) {
                throw new WsException(ErrorCode.OTHER, "HTTP_FORBIDDEN");
            } else if (HttpURLConnection.HTTP_INTERNAL_ERROR == responseCode) {
                BufferedInputStream errorIn = new BufferedInputStream(
                        connection.getErrorStream());
                writeResponseToLog(errorIn);
                throw new WsException(ErrorCode.OTHER,
                        connection.getResponseMessage());
            }

            // -1 == brak odpowiedzi
            else if (-1 == responseCode)
                throw new IOException("Could not retrieve response code from "
                        + "HttpUrlConnection.");

            // Wykrywanie ze adres zostal po drodze zmieniony
            if (!url.getHost().equals(connection.getURL().getHost())) {
                Log.w(TAG, "performHTTPConnection(); przekierowanie na adres: "
                        + connection.getURL().toExternalForm());
            }

            // A 2xx reply, or an error without a body, has no error stream: its body (or the
            // IOException) comes from getInputStream() below.
            if (HttpURLConnection.HTTP_OK != responseCode && connection.getErrorStream() != null) {

                Log.w(TAG, "Response code: " + responseCode);

                ByteArrayOutputStream baOus = new ByteArrayOutputStream();
                // The error body is buffered in memory so it can be logged and then re-read from
                // the start by reset().
                dataIn = connection.getErrorStream();

                // Skopiowanie strumieni
                Utils.copy(dataIn, baOus);

                dataIn = new ByteArrayInputStream(baOus.toByteArray());
                dataIn.mark(Integer.MAX_VALUE);
                writeResponseToLog(dataIn);
                dataIn.reset();

            }

            // Odczyt inputstream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // response Json string fine from service
            byte[] buffer = new byte[1024];
            int len;
            // For an error code getInputStream() throws, so those replies end as IOException once
            // the error body has been logged.
            while ((len = connection.getInputStream().read(buffer)) > -1) {

                baos.write(buffer, 0, len);
            }

            baos.flush();
            // Two copies of the bytes: one is used up by the log, the other goes to the JSON
            // parser.
            InputStream parserCopy = new ByteArrayInputStream(baos.toByteArray());
            InputStream logCopy = new ByteArrayInputStream(baos.toByteArray());
            dataIn = new BufferedInputStream(parserCopy);
            writeResponseToLog(logCopy);

            returnObject = JSONConverter.getInstance().fromJson(dataIn, type,
                    ENCODING_UTF_8);
            System.out.println("Json convertor >> innn ");

            // The return value is computed before finally runs, which closes the streams and
            // disconnects on both success and failure.
            return returnObject;

        } finally {

            // close all connection
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close outputStream.", e);
                }
            }

            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close inputStream.", e);
                }
            }

            if (connection != null) {
                connection.disconnect();
            }

        }

    }

    /**
     * Metoda zapisuje odpowiedz (strumien wejsciowy) do logu
     * 
     * @param in
     *            strumien odpowiedzi serwera
     */
    private void writeResponseToLog(InputStream in) {

        StringBuilder strb = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] bufz = new byte[BUFFER_SIZE];
        int count = -1;

        try {
            while ((count = in.read(bufz)) != -1) {
                bytes.write(bufz, 0, count);
            }
            strb.append(new String(bytes.toByteArray(), ENCODING_UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "B\u00c5\u201a\u00c4\u2026d odczytu odpowiedzi serwera", e);
        }

        // The log step also hands the body to Config once, when that flag is set, and clears the
        // flag, so only the first response after it is set is kept.
        if (Config.isPointCalcutionBtnClicked) {
            Log.d("response", strb.toString());
            Config.pointResult = strb.toString();
            Config.isPointCalcutionBtnClicked = false;
            System.out.println("Config.points value >>     " +
                    Config.pointResult);
        } else {
        Log.d("response", strb.toString());
        }
    }

    /**
     * Przygotowuje do wykonania polaczenie, ustawia metode, tresc oraz
     * naglowki
     * 
     * @return
     * @throws IOException
     */
    private DataOutputStream prepareRequest() throws ProtocolException,
            IOException {

        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(CONNECT_TIMEOUT);

        connection.setRequestMethod(method.getMethodName());
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // Headers must be set before getOutputStream() below, because the request is committed
        // after that.
        this.addHeadersToRequest();

        for (Map.Entry<String, List<String>> e : connection
                .getRequestProperties().entrySet()) {
            // the token must not end up in the log
            String value = AUTHORIZATION.equalsIgnoreCase(e.getKey())
                    ? "***" : String.valueOf(e.getValue());
            Log.d(TAG, "ReuestProp: " + e.getKey() + " | " + value);
        }

        DataOutputStream os = null;

        // With a null requestString no body is sent and null is returned, which the caller's
        // finally handles.
        if (requestString != null) {

            byte[] requestStringBytes = requestString.getBytes("UTF8");
            connection.setDoOutput(true);
            connection.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
            // Chunk length 0 picks the default size, so the body is streamed without a
            // Content-Length header.
            connection.setChunkedStreamingMode(0);
            os = new DataOutputStream(connection.getOutputStream());
            os.write(requestStringBytes, 0, requestStringBytes.length);
            os.flush();

        }

        return os;

    }

    /**
     * Metoda wybiera streama i zwraca go jako String
     * 
     * @param isDocument
     *            - stream
     * @return odpowiedz jako string
     * @throws IOException
     */
    public static String streamAsString(InputStream isDocument)
            throws IOException {

        // The stream is read as UTF-8 until it ends; the caller closes it.
        InputStream is = new BufferedInputStream(isDocument);
        InputStreamReader isr = new InputStreamReader(is, ENCODING_UTF_8);

        StringBuilder sb = new StringBuilder();
        int count;
        char[] bufz = new char[BUF_SIZE];

        while ((count = isr.read(bufz)) != -1) {
            sb.append(bufz, 0, count);
        }

        return sb.toString();
    }

    /**
     * Metoda dodaje naglowki do zapytania HTTP.
     */
    private void addHeadersToRequest() {

        // With a null authString the header is left out; e.g. "abc" gives Token token="abc". An
        // Authorization entry in headers is applied after this and replaces it.
        if (authString != null)
            connection.setRequestProperty(
                    AUTHORIZATION, String.format(
                            AUTHORIZATION_STRING, authString));

        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

    }
}
