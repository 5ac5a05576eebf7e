/*
 * Holds a single package name with a getter, and no setter or constructor argument.
 */
package pl.weldevo.bestequalizer.data;

/**
 * One entry of assets/moreapps.json.
 */
public class MoreAppsModel {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
