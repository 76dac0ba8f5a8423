/*
 * Holds a single public string constant for use across the program.
 */
package com.sytero;

public class Cfg {
    public static final String sharepresName = "com.cfg.pros";//存储的名称
}
