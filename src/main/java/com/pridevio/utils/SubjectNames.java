/*
 * Three fixed tables hold one row per wheel level. Each public getter picks a table and a column
 * and passes both to get, which checks the level before reading the row.
 */
package com.pridevio.utils;

import android.content.Context;

/**
 * The subjects of the twelve sectors (levels 0-11) of the home page's subject wheel: the school
 * subjects, and the TOEFL and IELTS sections for pupils whose grade is 托福 or 雅思. Each row
 * holds the subject type (code), the name and the English name. A level outside 0-11 gives "".
 */
public class SubjectNames {

	/**
	 * School subjects, with the row index equal to the wheel level. Rows 9 and 10 are the CET-4
	 * and CET-6 exams, and row 11 is the catch-all 其他.
	 */
	private static final String[][] SUBJECTS = {
		{"chinese", "语文", "Chinese"},
		{"math", "数学", "Mathematics"},
		{"english", "英语", "English"},
		{"physics", "物理", "Physics"},
		{"chemistry", "化学", "Chemistry"},
		{"biology", "生物", "Biology"},
		{"politics", "政治", "Politics"},
		{"history", "历史", "History"},
		{"geography", "地理", "Geography"},
		{"cet_4", "四级", "CET-4"},
		{"cet_6", "六级", "CET-6"},
		{"other", "其他", "Others"}
	};

	/**
	 * TOEFL sections by level. Every type starts with toefl_, so it never equals a school
	 * subject's type, while names such as 阅读 repeat in the IELTS table.
	 */
	private static final String[][] TOEFL = {
		{"toefl_reading", "阅读", "Reading"},
		{"toefl_listening", "听力", "Listening"},
		{"toefl_speaking", "口语", "Speaking"},
		{"toefl_writing", "写作", "Writing"},
		{"toefl_vocabulary", "词汇", "Vocabulary"},
		{"toefl_grammar", "语法", "Grammar"},
		{"toefl_integrated_speaking", "综合口语", "Integrated Speaking"},
		{"toefl_independent_speaking", "独立口语", "Independent Speaking"},
		{"toefl_integrated_writing", "综合写作", "Integrated Writing"},
		{"toefl_independent_writing", "独立写作", "Independent Writing"},
		{"toefl_practice", "模考", "Practice Test"},
		{"toefl_other", "其他", "Others"}
	};

	/**
	 * IELTS sections by level, each type prefixed ielts_; in all three tables, level 11 is the 其他
	 * (other) row.
	 */
	private static final String[][] IELTS = {
		{"ielts_reading", "阅读", "Reading"},
		{"ielts_listening", "听力", "Listening"},
		{"ielts_speaking", "口语", "Speaking"},
		{"ielts_writing", "写作", "Writing"},
		{"ielts_vocabulary", "词汇", "Vocabulary"},
		{"ielts_grammar", "语法", "Grammar"},
		{"ielts_speaking_part1", "口语第一部分", "Speaking Part 1"},
		{"ielts_speaking_part2", "口语第二部分", "Speaking Part 2"},
		{"ielts_speaking_part3", "口语第三部分", "Speaking Part 3"},
		{"ielts_writing_task1", "小作文", "Writing Task 1"},
		{"ielts_writing_task2", "大作文", "Writing Task 2"},
		{"ielts_other", "其他", "Others"}
	};

	/**
	 * Column indexes into a row: 0 is the type, 1 the Chinese name and 2 the English name; every
	 * row has all three.
	 */
	private static final int TYPE = 0;
	private static final int NAME = 1;
	private static final int ENGLISH_NAME = 2;

	public static String getSubjectName(Context context, int level) {
		return get(SUBJECTS, level, NAME);
	}

	public static String getSubjectType(Context context, int level) {
		return get(SUBJECTS, level, TYPE);
	}

	public static String getSubjectEnglishName(Context context, int level) {
		return get(SUBJECTS, level, ENGLISH_NAME);
	}

	public static String getToeflSubjectName(Context context, int level) {
		return get(TOEFL, level, NAME);
	}

	public static String getToeflSubjectType(Context context, int level) {
		return get(TOEFL, level, TYPE);
	}

	public static String getToeflEnglishName(Context context, int level) {
		return get(TOEFL, level, ENGLISH_NAME);
	}

	public static String getIeltsSubjectName(Context context, int level) {
		return get(IELTS, level, NAME);
	}

	public static String getIeltsSubjectType(Context context, int level) {
		return get(IELTS, level, TYPE);
	}

	public static String getIeltsEnglishName(Context context, int level) {
		return get(IELTS, level, ENGLISH_NAME);
	}

	private static String get(String[][] table, int level, int column) {
		// The level is checked against the table's own length, so level 12 or -1 gives "" instead
		// of an ArrayIndexOutOfBoundsException; with 12 rows, level 11 is the last that reads one.
		if (level < 0 || level >= table.length) {
			return "";
		}
		return table[level][column];
	}
}
