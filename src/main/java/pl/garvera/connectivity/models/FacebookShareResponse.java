package pl.garvera.connectivity.models;

/**
 * Reply to the Facebook share upload; only success is read, data is handed on unread.
 */
public class FacebookShareResponse extends AbstractResponse {

    private FacebookShare data;

    public FacebookShare getData() {
        return data;
    }

    public static class FacebookShare {
    }
}
