/*
 * Declares a class with no fields or methods.
 */
package com.sytero.upg;

public class UpgradeService {
}
