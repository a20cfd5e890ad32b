/*
 * Data holder carrying a single station identifier, read and written through one getter and setter
 * pair.
 */
package pl.garvera.connectivity.models;

public class AddDeleteFavourite {

    private long station_id;

    public long getStation_id() {
        return station_id;
    }

    public void setStation_id(long station_id) {
        this.station_id = station_id;
    }
}
