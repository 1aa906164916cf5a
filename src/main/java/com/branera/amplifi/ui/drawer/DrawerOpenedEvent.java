/*
 * Carries no fields; only its type distinguishes it.
 */
package com.branera.amplifi.ui.drawer;

public class DrawerOpenedEvent {

}
