/*
 * Defines the supported fuel kinds and matches each one to a station's price entries by comparing
 * the constant's name() with the entry's fuel code. The declaration order here (ON, PB_95, LPG,
 * PB_98, ON_PLUS, PB_98_PLUS) is the order both sorting helpers produce, so reordering the
 * constants reorders the lists they return. Filtering and sorting all go through getPrice(List,
 * String), and the helpers that build placeholders need a Context to resolve each name from
 * getNameResId.
 */
package pl.garvera.enums;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.garvera.R;
import pl.garvera.connectivity.models.Station;

public enum FuelType {
    ON {
        @Override
        public Station.Price getPrice(Station station) {
            return getPrice(station.getPrices(), name());
        }

        @Override
        public int getNameResId() {
            return R.string.on;
        }
    },
    PB_95 {
        @Override
        public Station.Price getPrice(Station station) {
            return getPrice(station.getPrices(), name());
        }

        @Override
        public int getNameResId() {
            return R.string.pb95;
        }
    },
    LPG {
        @Override
        public Station.Price getPrice(Station station) {
            return (getPrice(station.getPrices(), name()));
        }

        @Override
        public int getNameResId() {
            return R.string.lpg;
        }
    },
    PB_98 {
        @Override
        public Station.Price getPrice(Station station) {
            return (getPrice(station.getPrices(), name()));
        }

        @Override
        public int getNameResId() {
            return R.string.pb98;
        }
    },
    ON_PLUS {
        @Override
        public Station.Price getPrice(Station station) {
            return (getPrice(station.getPrices(), name()));
        }

        @Override
        public int getNameResId() {
            return R.string.onp;
        }
    },
    PB_98_PLUS {
        @Override
        public Station.Price getPrice(Station station) {
            return (getPrice(station.getPrices(), name()));
        }

        @Override
        public int getNameResId() {
            return R.string.pb98p;
        }
    };

    public abstract Station.Price getPrice(Station station);

    public abstract int getNameResId();

    /**
     * Scans the list in order and returns the first entry whose fuel code equals name exactly
     * (case-sensitive), or null when none does; a later entry with the same code is never reached.
     */
    public static Station.Price getPrice(List<Station.Price> prices, String name) {
        Iterator<Station.Price> iterator = prices.iterator();
        while (iterator.hasNext()) {
            Station.Price price = iterator.next();
            if (name.equals(price.getFuel_code()))
                return price;
        }
        return null;
    }

    /**
     * Keeps the stations that have an entry for the given fuel, in input order, and returns them
     * in a new list; an empty input gives an empty list.
     */
    public static List<Station> filterStationsByFuelType(List<Station> stations, FuelType fuelType) {
        List<Station> filteredStations = new ArrayList<Station>();
        for (Station station : stations) {
            if (fuelType.getPrice(station) != null)
                filteredStations.add(station);
        }
        return filteredStations;
    }

    /**
     * Walks the constants in declaration order and takes each one's first matching entry, so [LPG,
     * ON, XYZ] becomes [ON, LPG]; codes that match no constant are dropped.
     */
    public static List<Station.Price> sortByFuelType(List<Station.Price> prices) {
        List<Station.Price> sortPrices = new ArrayList<Station.Price>(prices.size());

        for (FuelType fuel : FuelType.values()) {
            System.out.println("sortByFuelType   " + fuel.name());
            Station.Price price = getPrice(prices, fuel.name());
            if (price != null)
                sortPrices.add(price);
        }

        return sortPrices;
    }

    /**
     * Always yields one entry per constant, six in all: a fuel without an entry gets a new one
     * with only its code and localized name set, so [LPG] becomes ON, PB_95, the given LPG, then
     * three more placeholders.
     */
    public static List<Station.Price> sortAllByFuelType(List<Station.Price> prices, Context context) {
        List<Station.Price> sortPrices = new ArrayList<Station.Price>(prices.size());

        for (FuelType fuel : FuelType.values()) {
            Station.Price price = getPrice(prices, fuel.name());
            if (price == null) {
                price = new Station.Price();
                price.setFuel_code(fuel.name());
                price.setFuel_name(context.getString(fuel.getNameResId()));
            }
            sortPrices.add(price);
        }

        return sortPrices;
    }


    /**
     * Builds one placeholder per constant, in declaration order, carrying only the fuel code and
     * its localized name.
     */
    public static List<Station.Price> emptyPrices(Context context) {
        FuelType[] fuelTypes = values();
        List<Station.Price> sortPrices = new ArrayList<Station.Price>(fuelTypes.length);

        for (FuelType fuel : fuelTypes) {
            Station.Price price = new Station.Price();
            price.setFuel_code(fuel.name());
            price.setFuel_name(context.getString(fuel.getNameResId()));
            sortPrices.add(price);
        }

        return sortPrices;
    }
}
