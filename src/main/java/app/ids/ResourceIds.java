/*
 * Holds a single integer identifier constant in an abstract holder class.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int resourceId = 2131755013;
}
