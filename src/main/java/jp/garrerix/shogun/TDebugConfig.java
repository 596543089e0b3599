package jp.garrerix.shogun;

/**
 * Build switches. This build has no download server, and the side-button save/load is its
 * save/load UI.
 */
class TDebugConfig {
    boolean downloadDisabled = true;
    boolean saveload2 = true;
}
