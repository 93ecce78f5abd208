/*
 * Holds an app's display name and package name for the flash list, matching entries by package
 * name and sorting them by display name without regard to case.
 */
package belterex.flashnotification.model;

public class ApplicationInfo implements Comparable<ApplicationInfo> {

    private String name;
    private String packageName;


    ApplicationInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    void setSelected() {
    }

    private String getName() {
        return name;
    }


    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object object) {
        ApplicationInfo info = (ApplicationInfo) object;
        // List.remove and contains use this, so an ApplicationInfo built fresh from the same
        // package finds and removes the stored entry.
        return packageName.equals(info.getPackageName());
    }

    @Override
    public int compareTo(ApplicationInfo other) {
        return this.getName().compareToIgnoreCase(other.getName());
    }

}
