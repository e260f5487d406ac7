package com.evnevo.parent.model;

/**
 * Element of the auth reply's StudentList; the list is only stored, no field of it is read.
 */
public class StudentList {
}
