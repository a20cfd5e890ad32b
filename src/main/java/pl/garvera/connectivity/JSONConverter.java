/*
 * Lazily builds one Gson behind the synchronized getInstance and sends both writing (toJson) and
 * typed reading (fromJson) through it, with every Date field handled by DateAdapter. The adapter
 * holds one SimpleDateFormat for both directions, and that class is not safe for concurrent use,
 * so both adapter methods are synchronized to serialise date conversions across threads sharing
 * the converter.
 */
package pl.garvera.connectivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.garvera.Config;

/**
 * Single Gson instance turning web service objects to and from JSON. Dates travel as
 * Config.WS_DATE_ATTR_FORMAT in UTC.
 */
public final class JSONConverter {

    private static JSONConverter instance;

    private final Gson gson;

    private JSONConverter() {
        // Registering for Date.class makes Gson hand each Date field, such as
        // Station.Price.updated_at, to DateAdapter.
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();
    }

    /**
     * synchronized so two threads calling first cannot each build a converter; later calls return
     * the same object.
     */
    public static synchronized JSONConverter getInstance() {
        if (instance == null) {
            instance = new JSONConverter();
        }
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Reads one object of the given type from the stream; malformed or empty input gives an
     * IOException, like a failed read.
     */
    public <T> T fromJson(InputStream stream, TypeToken<T> type, String encoding) throws IOException {
        T result;
        try {
            // An unknown encoding name throws UnsupportedEncodingException, an IOException, which
            // passes straight out.
            result = gson.fromJson(new InputStreamReader(stream, encoding), type.getType());
        } catch (JsonParseException e) {
            throw new IOException("Malformed response", e);
        }
        // Gson answers null instead of throwing when the stream holds no JSON, e.g. a zero-length
        // body.
        if (result == null) {
            throw new IOException("Empty response");
        }
        return result;
    }

    private static final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private final SimpleDateFormat format;

        DateAdapter() {
            format = new SimpleDateFormat(Config.WS_DATE_ATTR_FORMAT, Locale.US);
            // Without this the format uses the device's zone, so one instant would be written as
            // different text on devices in different zones.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(format.format(src));
        }

        @Override
        public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                return format.parse(json.getAsString());
            } catch (ParseException e) {
                // Rewrapped so Gson propagates it and fromJson turns it into an IOException; the
                // rejected text becomes the message.
                throw new JsonParseException(json.getAsString(), e);
            }
        }
    }
}
