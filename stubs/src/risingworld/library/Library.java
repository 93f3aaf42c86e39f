package risingworld.library;

/**
 * Stand-in for a library of the Rising World launcher, in a jar of its own.
 */
public class Library {

    public static String describe() {
        return "Library loaded from " + Library.class.getProtectionDomain().getCodeSource().getLocation();
    }
}
