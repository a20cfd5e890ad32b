/*
 * Response wrapper whose data is a nested profile holding a nick, a total point count and a
 * monthly point count, each a plain field filled through its setter.
 */
package pl.garvera.connectivity.models;

public class ProfileResponse extends AbstractResponse {

    private Profile data;

    public Profile getData() {
        return data;
    }

    public void setData(Profile data) {
        this.data = data;
    }

    public static class Profile {
        private String nick;
        private int points;
        private int points_month;

        /**
         * Each profile getter writes its value to standard output, prefixed by five dashes, before
         * returning it.
         */
        public String getNick() {
            System.out.println("-----" + nick);
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public int getPoints() {
            System.out.println("-----" + points);
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getPoints_month() {
            System.out.println("-----" + points_month);
            return points_month;
        }

        public void setPoints_month(int points_month) {
            this.points_month = points_month;
        }
    }
}
