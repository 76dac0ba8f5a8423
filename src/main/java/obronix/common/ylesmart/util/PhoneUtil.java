/*
 * Declares a public class that has no fields or methods.
 */
package obronix.common.ylesmart.util;

public class PhoneUtil {
}
