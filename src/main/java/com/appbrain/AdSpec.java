package com.appbrain;

/**
 * The id of an ad placement, as the ad server and the "medadids" flag name it.
 */
public final class AdSpec {
    private final int id;

    private AdSpec(int id) {
        this.id = id;
    }

    /**
     * @return the spec of the given number, or null when it is not one
     */
    public static AdSpec parse(String id) {
        try {
            return new AdSpec(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final int id() {
        return id;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof AdSpec && ((AdSpec) other).id == id;
    }

    @Override
    public final int hashCode() {
        return id;
    }
}
