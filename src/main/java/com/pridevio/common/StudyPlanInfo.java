package com.pridevio.common;

/**
 * A study plan of the older kind, as StudyPlanListener delivers them.
 */
public class StudyPlanInfo {
}
