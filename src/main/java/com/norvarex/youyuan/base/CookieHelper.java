/*
 * Declares CookieHelper, a public class with no fields or methods.
 */
package com.norvarex.youyuan.base;

public class CookieHelper {

}
