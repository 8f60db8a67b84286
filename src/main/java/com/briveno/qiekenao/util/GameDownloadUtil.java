/*
 * Declares an empty utility class with no members in this package.
 */
package com.briveno.qiekenao.util;

public class GameDownloadUtil {
}
