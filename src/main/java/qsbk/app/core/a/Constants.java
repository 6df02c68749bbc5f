package qsbk.app.core.a;

/**
 * Shared constants.
 */
public class Constants {
    // A latitude/longitude no place has: the extra was not given.
    public static final double NON_LOCATION = -999.0;
}
