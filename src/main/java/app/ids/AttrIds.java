/*
 * Holds four consecutive integer identifier constants in an abstract class with no other members.
 */
package app.ids;

public abstract class AttrIds {
    public static final int firstAttrId = 2130771997;

    public static final int secondAttrId = 2130771998;

    public static final int thirdAttrId = 2130771999;

    public static final int fourthAttrId = 2130772000;
}
