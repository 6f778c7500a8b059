package app.model;

/** Title and colours of a drawer screen, as "#rrggbb" strings. */
public class ScreenTheme {
    private final String title;
    private final String titleColor;
    private final String backgroundColor;
    private final String statusBarColor;

    public ScreenTheme(String title, String titleColor, String backgroundColor, String statusBarColor) {
        this.title = title;
        this.titleColor = titleColor;
        this.backgroundColor = backgroundColor;
        this.statusBarColor = statusBarColor;
    }

    public String getTitle() { return title; }
    public String getTitleColor() { return titleColor; }
    public String getBackgroundColor() { return backgroundColor; }
    public String getStatusBarColor() { return statusBarColor; }
}
