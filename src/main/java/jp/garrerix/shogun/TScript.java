package jp.garrerix.shogun;

/**
 * The running script's state that the save slots read.
 */
class TScript {
    String saveMessage;
}
