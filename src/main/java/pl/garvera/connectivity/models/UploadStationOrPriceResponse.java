package pl.garvera.connectivity.models;

/**
 * Reply to a station, price or favourite upload; data holds the added station, if any.
 */
public class UploadStationOrPriceResponse extends AbstractResponse {

    private Station data;

    public Station getData() {
        return data;
    }
}
