package model;

/**
 * What the camera screen does with a recognised code.
 */
public enum ScanMode {
    DISCOVER,
    LOG,
    INVENTORY
}
