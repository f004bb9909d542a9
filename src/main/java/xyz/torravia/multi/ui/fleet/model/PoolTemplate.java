/*
 * Fixed pool layout choices; each roster card's add-pool button names one.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum PoolTemplate {
    UP_YEN_3, UP_YEN_2, UP_DO_6, SOLO_1
}
