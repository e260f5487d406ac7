package com.evnevo.parent.model;

/**
 * Row type of JSShareStudyPushResult; no field of it is read.
 */
public class ShareStudyPushList {
}
