/*
 * Declares an empty public class with no members in this package.
 */
package com.dorteren.commpv1;

public class Global {}
