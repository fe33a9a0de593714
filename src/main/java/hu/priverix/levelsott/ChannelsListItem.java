/*
 * Holds one channel's image reference, name, theme, numeric id and access value as public fields
 * set by the constructor.
 */
package hu.priverix.levelsott;

public class ChannelsListItem {
    public String img;
    public String name;
    public String theme;
    public int id;
    public int access;

    public ChannelsListItem(String img, String name, String theme, int id, int access) {
        this.img = img;
        this.name = name;
        this.theme = theme;
        this.id = id;
        this.access = access;
    }
}
