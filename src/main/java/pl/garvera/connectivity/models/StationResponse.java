package pl.garvera.connectivity.models;

import java.util.List;

/**
 * Stations list wrapped in the common response envelope.
 */
public class StationResponse extends AbstractResponse {

    private List<Station> data;

    public List<Station> getData() {
        return data;
    }
}
