/*
 * Plain holder for a tab's icon URL, title, target URL and extra data.
 */
package cn.quatevia.ui.model;

public class TabItem {

    public String iconUrl;
    public String title;
    public String toUrl;
    public String data;


}
