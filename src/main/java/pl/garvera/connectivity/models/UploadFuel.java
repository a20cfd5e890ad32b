/*
 * Data holder for one price submission: the fuel id, the station id and the price as a double,
 * each with its own getter and setter.
 */
package pl.garvera.connectivity.models;

public class UploadFuel {

    private long fuel_id;
    private double price;
    private long station_id;

    public long getStation_id() {
        return station_id;
    }

    public void setStation_id(long station_id) {
        this.station_id = station_id;
    }

    public long getFuel_id() {
        return fuel_id;
    }

    public void setFuel_id(long fuel_id) {
        this.fuel_id = fuel_id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
