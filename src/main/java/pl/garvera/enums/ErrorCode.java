/*
 * Enumerates error categories, each mapped to a string resource id for its user-facing message;
 * OTHER falls back to the download-failed text.
 */
package pl.garvera.enums;

import pl.garvera.R;

public enum ErrorCode {
    ADD_FUEL_EXCEEDED {
        @Override
        public int getMsgResId() {
            return R.string.adding_prices_exceeded;
        }
    },
    INVALID_TOKEN {
        @Override
        public int getMsgResId() {
            return R.string.invalid_authtoken;
        }
    },
    FAVOURITE_DUPLICATE {
        @Override
        public int getMsgResId() {
            return R.string.fav_duplicate;
        }
    },
    OTHER {
        @Override
        public int getMsgResId() {
            return R.string.download_failed;
        }
    };


    /**
     * Every constant overrides this, so a caller can show a message for any code without a switch.
     */
    public abstract int getMsgResId();
}
