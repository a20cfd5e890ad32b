package pl.garvera.connectivity.models;

import java.util.List;

/**
 * Ranking rows wrapped in the common response envelope.
 */
public class UserRatingResponse extends AbstractResponse {

    private List<UserRating> data;

    public List<UserRating> getData() {
        return data;
    }
}
