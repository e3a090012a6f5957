/*
 * Empty abstract base for results, the type that WebAction.go returns.
 */
package com.lanrovio.android.actions;

public abstract class ActionResult  {
}
