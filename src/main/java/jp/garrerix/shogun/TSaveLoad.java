package jp.garrerix.shogun;

/**
 * Holds the LocalData that a load reads into.
 */
class TSaveLoad {
    LocalData localdata = new LocalData();
}
