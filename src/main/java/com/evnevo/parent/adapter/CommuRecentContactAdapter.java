/*
 * Declares a class with no members, so it adds no behavior.
 */
package com.evnevo.parent.adapter;

public class CommuRecentContactAdapter {
}
