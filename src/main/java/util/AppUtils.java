package util;

import java.util.ArrayList;

import model.FeatureItem;

public class AppUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Adds item to features and gives a new item for the next title. */
    public static FeatureItem addFeature(ArrayList<FeatureItem> features, FeatureItem item) {
        features.add(item);
        return new FeatureItem();
    }
}
