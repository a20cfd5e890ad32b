package pl.garvera.connectivity.models;

import java.util.List;

/**
 * Login reply: data holds the session token and the points each action is worth.
 */
public class LoginResponse extends AbstractResponse {

    private Login data;

    public Login getData() {
        return data;
    }

    public static class Login {
        private String auth_token;
        private List<Points> points;

        public String getAuth_token() {
            return auth_token;
        }

        public List<Points> getPoints() {
            return points;
        }
    }

    /**
     * action is a PointsValues name.
     */
    public static class Points {
        private String action;
        private int points;
        private int points_new;

        public String getAction() {
            return action;
        }

        public int getPoints() {
            return points;
        }

        public int getPoints_new() {
            return points_new;
        }
    }
}
