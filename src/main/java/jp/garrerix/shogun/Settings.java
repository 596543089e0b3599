package jp.garrerix.shogun;

/**
 * storeType 1 keeps data off the external SD card; imeienc is the id written into save slots.
 */
class Settings {
    int storeType;
    String imeienc;
}
