/*
 * Ranking row filled by Gson from the service's keys; it is Serializable with a fixed
 * serialVersionUID, so rows can travel as serialized objects.
 */
package pl.garvera.connectivity.models;

import java.io.Serializable;

/**
 * One row of the users' ranking.
 */
public class UserRating implements Serializable {

    private static final long serialVersionUID = 1L;

    private int position;
    private String nick;
    private int points;

    public int getPosition() {
        return position;
    }

    public String getNick() {
        return nick;
    }

    public int getPoints() {
        return points;
    }
}
