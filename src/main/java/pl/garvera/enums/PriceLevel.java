/*
 * Lists ten numbered price levels plus a closed state and an outdated state, and maps each of the
 * twelve constants to a color resource id through its getColorResId override.
 */
package pl.garvera.enums;

import pl.garvera.R;

public enum PriceLevel {
    PRICE_LEVEL_1 {
        @Override
        public int getColorResId() {
            return R.color.price_level_1;
        }
    },
    PRICE_LEVEL_2 {
        @Override
        public int getColorResId() {
            return R.color.price_level_2;
        }
    },
    PRICE_LEVEL_3 {
        @Override
        public int getColorResId() {
            return R.color.price_level_3;
        }
    },
    PRICE_LEVEL_4 {
        @Override
        public int getColorResId() {
            return R.color.price_level_4;
        }
    },
    PRICE_LEVEL_5 {
        @Override
        public int getColorResId() {
            return R.color.price_level_5;
        }
    },
    PRICE_LEVEL_6 {
        @Override
        public int getColorResId() {
            return R.color.price_level_6;
        }
    },
    PRICE_LEVEL_7 {
        @Override
        public int getColorResId() {
            return R.color.price_level_7;
        }
    },
    PRICE_LEVEL_8 {
        @Override
        public int getColorResId() {
            return R.color.price_level_8;
        }
    },
    PRICE_LEVEL_9 {
        @Override
        public int getColorResId() {
            return R.color.price_level_9;
        }
    },
    PRICE_LEVEL_10 {
        @Override
        public int getColorResId() {
            return R.color.price_level_10;
        }
    },
    /**
     * The last two constants are status markers rather than steps on the price scale; because they
     * follow the numbered levels, their ordinals are 10 and 11, while PRICE_LEVEL_1 has ordinal 0.
     */
    PRICE_LEVEL_CLOSE {
        @Override
        public int getColorResId() {
            return R.color.price_level_close;
        }
    },
    PRICE_LEVEL_OUTDATED {
        @Override
        public int getColorResId() {
            return R.color.price_level_outdate;
        }
    };

    /**
     * Returns a resource id, not a color value; the caller resolves it through Android resources.
     */
    public abstract int getColorResId();
}
