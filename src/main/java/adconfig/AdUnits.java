package adconfig;

/** Ad unit names the screens ask ads.AdManager for. */
public class AdUnits {
    public static final String BANNER = "banner";
}
