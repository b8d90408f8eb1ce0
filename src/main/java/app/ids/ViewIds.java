/*
 * Holds three integer identifier constants in an abstract holder class.
 */
package app.ids;

public abstract class ViewIds {
    public static final int firstViewId = 2131361794;

    public static final int secondViewId = 2131361831;

    public static final int thirdViewId = 2131361843;
}
