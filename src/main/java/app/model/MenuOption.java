package app.model;

/** A row of the station screen's options: a title, a subtitle and an icon drawable. */
public class MenuOption {
    private final String title;
    private final String subtitle;
    private final int icon;

    public MenuOption(String title, String subtitle, int icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public int getIcon() { return icon; }
}
