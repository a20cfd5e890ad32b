/*
 * Gson fills the private fields straight from the reply, while the setters build the station sent
 * when one is proposed. Station, Price and Brand are all Serializable, because Java serialization
 * of a Station also writes its brand and price objects and fails on any field whose object is not
 * serializable. Fields missing from a reply keep their Java defaults: null for objects and 0 or
 * false for numbers and flags.
 */
package pl.garvera.connectivity.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Fuel station as the web service sends it; also the body sent when a new station is proposed.
 * Field names mirror the wire keys.
 */
public class Station implements Serializable {

    /**
     * Fixed at 1, so a serialized Station still reads back after compatible field changes;
     * changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private Brand brand;
    private String address;
    private String city;
    private double latitude;
    private double longitude;
    /**
     * There is no setter, so a station built on the device for upload keeps 0 here.
     */
    private double distance;
    private boolean is_sponsor;
    /**
     * Unlike is_sponsor, this flag has a setter, so it can be changed on the device after loading.
     */
    private boolean favourite;
    private String open_time;
    private String close_time;
    /**
     * Null when the reply has no prices key, so callers must check before iterating.
     */
    private List<Price> prices;

    public long getId() {
        return id;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Distance from the user's position in kilometres.
     */
    public double getDistance() {
        return distance;
    }

    public boolean getIs_sponsor() {
        return is_sponsor;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    /**
     * Opening hour as HH:mm, or null when not known.
     */
    public String getOpen_time() {
        return open_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public List<Price> getPrices() {
        return prices;
    }

    /**
     * Price of one fuel at the station; fuel_code is a FuelType name and price_level a PriceLevel
     * name.
     */
    public static class Price implements Serializable {

        /**
         * A fixed version for the same reason as in Station; a Station holding prices cannot be
         * serialized unless Price is Serializable.
         */
        private static final long serialVersionUID = 1L;

        private long fuel_id;
        private String fuel_code;
        private String fuel_name;
        private double price;
        /**
         * Kept as text and has no setter, so only a parsed reply gives it a value.
         */
        private String price_level;
        /**
         * When parsed by JSONConverter's Gson, this is read and written through its DateAdapter,
         * so the wire text follows Config.WS_DATE_ATTR_FORMAT.
         */
        private Date updated_at;

        public long getFuel_id() {
            return fuel_id;
        }

        public void setFuel_id(long fuel_id) {
            this.fuel_id = fuel_id;
        }

        public String getFuel_code() {
            return fuel_code;
        }

        public void setFuel_code(String fuel_code) {
            this.fuel_code = fuel_code;
        }

        public String getFuel_name() {
            return fuel_name;
        }

        public void setFuel_name(String fuel_name) {
            this.fuel_name = fuel_name;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getPrice_level() {
            return price_level;
        }

        public Date getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(Date updated_at) {
            this.updated_at = updated_at;
        }
    }

    /**
     * Serializable because Station's brand field is written along with the station.
     */
    public static class Brand implements Serializable {

        private static final long serialVersionUID = 1L;

        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
