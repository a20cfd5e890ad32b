package pl.garvera.connectivity.models;

/**
 * One entry of the brand list the web service sends as a bare array.
 */
public class StationBrand {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
