package pl.garvera.connectivity.models;

import pl.garvera.enums.FuelType;

/**
 * One entry of the fuel list the web service sends as a bare array; code is a FuelType name.
 */
public class Fuel {

    private long id;
    private FuelType code;

    public long getId() {
        return id;
    }

    public FuelType getCode() {
        return code;
    }
}
