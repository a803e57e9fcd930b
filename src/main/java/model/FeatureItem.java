/*
 * Holds one feature title; AppUtils.addFeature collects these into a list.
 */
package model;

public class FeatureItem {
    public String title;
}
