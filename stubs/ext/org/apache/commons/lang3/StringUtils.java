/*
 * Stand-in for the relocated copy of Apache commons-lang3 that the SDK ships under the "ext."
 * prefix: it hands on to the real org.apache.commons:commons-lang3.
 */
package ext.org.apache.commons.lang3;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
