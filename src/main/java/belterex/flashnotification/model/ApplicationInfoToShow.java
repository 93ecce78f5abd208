package belterex.flashnotification.model;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as a row of the app list. Only its name and package name are saved, through
 * toApplicationInfo.
 */
public class ApplicationInfoToShow {

    private String name;
    private String packageName;
    private Drawable icon;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ApplicationInfo toApplicationInfo() {
        return new ApplicationInfo(name, packageName);
    }
}
