package lib.clean.app.model;

/**
 * One entry of the records list: packageName as recorded (shown without the storage root)
 * and pre, the package whose label and icon are shown.
 */
public class AppEntry {

    public String packageName;
    public String pre;
}
