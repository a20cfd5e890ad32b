/*
 * Maps each point-earning action to its own fixed string key through the constant's getKey
 * override; all five keys are distinct, so no two actions collide when looked up by key.
 */
package pl.garvera.enums;

public enum PointsValues {
    REGISTER {
        @Override
        public String getKey() {
            return "preferencePointsRegister";
        }
    },
    ADD_STATION {
        @Override
        public String getKey() {
            return "preferencePointsAddStation";
        }
    },
    ADD_PRICE {
        @Override
        public String getKey() {
            return "preferencePointsAddPrice";
        }
    },
    FACEBOOK_SHARE {
        @Override
        public String getKey() {
            return "preferencePointsShare";
        }
    },
    FACEBOOK_INVITES {
        @Override
        public String getKey() {
            return "preferencePointsShareshare";
        }
    };
    public abstract String getKey();
}
