/*
 * One home row's icon resource, title and description, as HomeFragment builds them.
 */
package models;

public class HomeItem {
    public int imageRes;
    public String title;
    public String description;

    public HomeItem(int imageRes, String title, String description) {
        this.imageRes = imageRes;
        this.title = title;
        this.description = description;
    }
}
