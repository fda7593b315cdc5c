/*
 * Holds shared constants: role strings, integer event codes, string event keys and action names,
 * and the working directory paths for files. It also holds two small enums for analysis views. The
 * paths are built from BitmapUtils.getStorageRoot() once, when the class is first loaded, so a
 * storage root that changes later is not picked up. Most String fields here are public static but
 * not final, so any code can reassign them, and every later reader then sees the new value.
 */
package com.pridevio.common;

import com.pridevio.utils.BitmapUtils;

import java.io.File;

public class Event {
    /**
     * Role values are plain lowercase strings, so a role check with equals is case-sensitive and
     * matches only these exact spellings.
     */
    public static final String TEACHER_ROLE = "teacher";
    public static final String STUDENT_ROLE = "student";
    public static final String HEAD_MASTER_ROLE = "head_master";
    public static final String EDU_ADMIN_ROLE = "edu_admin";

    /**
     * EVENT_101 through EVENT_185 are consecutive, and each hex literal equals the decimal number
     * in its name: for example 0x65 is 6*16+5 = 101, and 0xb9 is 11*16+9 = 185.
     */
    public static final int EVENT_101 = 0x65;
    public static final int EVENT_102 = 0x66;
    public static final int EVENT_103 = 0x67;
    public static final int EVENT_104 = 0x68;
    public static final int EVENT_105 = 0x69;
    public static final int EVENT_106 = 0x6a;
    public static final int EVENT_107 = 0x6b;
    public static final int EVENT_108 = 0x6c;
    public static final int EVENT_109 = 0x6d;
    public static final int EVENT_110 = 0x6e;
    public static final int EVENT_111 = 0x6f;
    public static final int EVENT_112 = 0x70;
    public static final int EVENT_113 = 0x71;
    public static final int EVENT_114 = 0x72;
    public static final int EVENT_115 = 0x73;
    public static final int EVENT_116 = 0x74;
    public static final int EVENT_117 = 0x75;
    public static final int EVENT_118 = 0x76;
    public static final int EVENT_119 = 0x77;
    public static final int EVENT_120 = 0x78;
    public static final int EVENT_121 = 0x79;
    public static final int EVENT_122 = 0x7a;
    public static final int EVENT_123 = 0x7b;
    public static final int EVENT_124 = 0x7c;
    public static final int EVENT_125 = 0x7d;
    public static final int EVENT_126 = 0x7e;
    public static final int EVENT_127 = 0x7f;
    public static final int EVENT_128 = 0x80;
    public static final int EVENT_129 = 0x81;
    public static final int EVENT_130 = 0x82;
    public static final int EVENT_131 = 0x83;
    public static final int EVENT_132 = 0x84;
    public static final int EVENT_133 = 0x85;
    public static final int EVENT_134 = 0x86;
    public static final int EVENT_135 = 0x87;
    public static final int EVENT_136 = 0x88;
    public static final int EVENT_137 = 0x89;
    public static final int EVENT_138 = 0x8a;
    public static final int EVENT_139 = 0x8b;
    public static final int EVENT_140 = 0x8c;
    public static final int EVENT_141 = 0x8d;
    public static final int EVENT_142 = 0x8e;
    public static final int EVENT_143 = 0x8f;
    public static final int EVENT_144 = 0x90;
    public static final int EVENT_145 = 0x91;
    public static final int EVENT_146 = 0x92;
    public static final int EVENT_147 = 0x93;
    public static final int EVENT_148 = 0x94;
    public static final int EVENT_149 = 0x95;
    public static final int EVENT_150 = 0x96;
    public static final int EVENT_151 = 0x97;
    public static final int EVENT_152 = 0x98;
    public static final int EVENT_153 = 0x99;
    public static final int EVENT_154 = 0x9a;
    public static final int EVENT_155 = 0x9b;
    public static final int EVENT_156 = 0x9c;
    public static final int EVENT_157 = 0x9d;
    public static final int EVENT_158 = 0x9e;
    public static final int EVENT_159 = 0x9f;
    public static final int EVENT_160 = 0xa0;
    public static final int EVENT_161 = 0xa1;
    public static final int EVENT_162 = 0xa2;
    public static final int EVENT_163 = 0xa3;
    public static final int EVENT_164 = 0xa4;
    public static final int EVENT_165 = 0xa5;
    public static final int EVENT_166 = 0xa6;
    public static final int EVENT_167 = 0xa7;
    public static final int EVENT_168 = 0xa8;
    public static final int EVENT_169 = 0xa9;
    public static final int EVENT_170 = 0xaa;
    public static final int EVENT_171 = 0xab;
    public static final int EVENT_172 = 0xac;
    public static final int EVENT_173 = 0xad;
    public static final int EVENT_174 = 0xae;
    public static final int EVENT_175 = 0xaf;
    public static final int EVENT_176 = 0xb0;
    public static final int EVENT_177 = 0xb1;
    public static final int EVENT_178 = 0xb2;
    public static final int EVENT_179 = 0xb3;
    public static final int EVENT_180 = 0xb4;
    public static final int EVENT_181 = 0xb5;
    public static final int EVENT_182 = 0xb6;
    public static final int EVENT_183 = 0xb7;
    public static final int EVENT_184 = 0xb8;
    /**
     * EVENT_185 shares the value 0xb9 with the alias declared right after it. Any comparison with
     * one also matches the other, and a switch cannot use both as case labels.
     */
    public static final int EVENT_185 = 0xb9;
    // Same value as EVENT_185.
    public static final int EVENT_185_ALIAS = 0xb9;
    /**
     * The sequence resumes at 0xba, which is 186, once the aliased value is done.
     */
    public static final int EVENT_186 = 0xba;
    public static final int EVENT_187 = 0xbb;
    public static final int EVENT_188 = 0xbc;
    public static final int EVENT_189 = 0xbd;
    public static final int EVENT_190 = 0xbe;
    public static final int EVENT_191 = 0xbf;
    public static final int EVENT_192 = 0xc0;
    public static final int EVENT_193 = 0xc1;
    public static final int EVENT_194 = 0xc2;
    public static final int EVENT_195 = 0xc3;
    public static final int EVENT_196 = 0xc4;
    public static final int EVENT_197 = 0xc5;
    public static final int EVENT_198 = 0xc6;
    public static final int EVENT_199 = 0xc7;
    public static final int EVENT_200 = 0xc8;
    public static final int EVENT_201 = 0xc9;
    public static final int EVENT_202 = 0xca;
    public static final int EVENT_203 = 0xcb;
    public static final int EVENT_204 = 0xcc;
    public static final int EVENT_205 = 0xcd;
    /**
     * EVENT_206 shares 0xce with the alias that follows. As with EVENT_185, the two are
     * indistinguishable at runtime and cannot both be case labels in one switch.
     */
    public static final int EVENT_206 = 0xce;
    // Same value as EVENT_206.
    public static final int EVENT_206_ALIAS = 0xce;
    /**
     * Values jump from 0xce to 0xd0 (13*16 = 208), so no constant in this class holds 207.
     */
    public static final int EVENT_208 = 0xd0;
    public static final int EVENT_209 = 0xd1;
    public static final int EVENT_210 = 0xd2;
    public static final int EVENT_211 = 0xd3;
    public static final int EVENT_212 = 0xd4;
    public static final int EVENT_213 = 0xd5;
    public static final int EVENT_214 = 0xd6;
    public static final int EVENT_215 = 0xd7;
    public static final int EVENT_216 = 0xd8;
    public static final int EVENT_217 = 0xd9;
    public static final int EVENT_218 = 0xda;
    public static final int EVENT_219 = 0xdb;
    public static final int EVENT_220 = 0xdc;
    public static final int EVENT_221 = 0xdd;
    public static final int EVENT_222 = 0xde;
    public static final int EVENT_223 = 0xdf;
    public static final int EVENT_224 = 0xe0;
    public static final int EVENT_225 = 0xe1;
    public static final int EVENT_226 = 0xe2;
    public static final int EVENT_227 = 0xe3;
    public static final int EVENT_228 = 0xe4;
    public static final int EVENT_229 = 0xe5;
    /**
     * This constant is 0xe7, which is 231, and the one before it is 0xe5, so 230 (0xe6) is not
     * taken by any constant here.
     */
    public static final int EVENT_231 = 0xe7;
    public static final int EVENT_232 = 0xe8;
    public static final int EVENT_233 = 0xe9;
    public static final int EVENT_234 = 0xea;
    public static final int EVENT_235 = 0xeb;
    public static final int EVENT_236 = 0xec;
    public static final int EVENT_237 = 0xed;
    public static final int EVENT_238 = 0xee;
    public static final int EVENT_239 = 0xef;
    public static final int EVENT_240 = 0xf0;
    public static final int EVENT_241 = 0xf1;
    public static final int EVENT_242 = 0xf2;
    public static final int EVENT_243 = 0xf3;
    public static final int EVENT_244 = 0xf4;
    public static final int EVENT_245 = 0xf5;
    public static final int EVENT_246 = 0xf6;
    /**
     * This lower block runs from 0x11 (17) to 0x19 (25). It stays below 101, so it cannot collide
     * with the block above.
     */
    public static final int EVENT_17 = 0x11;
    public static final int EVENT_18 = 0x12;
    public static final int EVENT_19 = 0x13;
    public static final int EVENT_20 = 0x14;
    public static final int EVENT_21 = 0x15;
    public static final int EVENT_22 = 0x16;
    public static final int EVENT_23 = 0x17;
    public static final int EVENT_24 = 0x18;
    public static final int EVENT_25 = 0x19;
    /**
     * From here on, each block keeps its low hex digit between 0 and 9. For example, 0x20 to 0x29
     * gives 32 to 41, so the decimal name always matches the hex value.
     */
    public static final int EVENT_32 = 0x20;
    public static final int EVENT_33 = 0x21;
    public static final int EVENT_34 = 0x22;
    public static final int EVENT_35 = 0x23;
    public static final int EVENT_36 = 0x24;
    public static final int EVENT_37 = 0x25;
    public static final int EVENT_38 = 0x26;
    public static final int EVENT_39 = 0x27;
    public static final int EVENT_40 = 0x28;
    public static final int EVENT_41 = 0x29;
    /**
     * This block runs from 0x30 (48) to 0x37 (55).
     */
    public static final int EVENT_48 = 0x30;
    public static final int EVENT_49 = 0x31;
    public static final int EVENT_50 = 0x32;
    public static final int EVENT_51 = 0x33;
    public static final int EVENT_52 = 0x34;
    public static final int EVENT_53 = 0x35;
    public static final int EVENT_54 = 0x36;
    public static final int EVENT_55 = 0x37;
    /**
     * From 0x101 (256+1 = 257) upward the values exceed 255, so they no longer fit in a byte.
     */
    public static final int EVENT_257 = 0x101;
    public static final int EVENT_258 = 0x102;
    public static final int EVENT_259 = 0x103;
    public static final int EVENT_260 = 0x104;
    public static final int EVENT_261 = 0x105;
    public static final int EVENT_262 = 0x106;
    public static final int EVENT_263 = 0x107;
    public static final int EVENT_264 = 0x108;
    public static final int EVENT_265 = 0x109;
    /**
     * 0x110 is 256+16 = 272. This block continues through 0x119 (281) below.
     */
    public static final int EVENT_272 = 0x110;
    public static final int EVENT_273 = 0x111;
    public static final int EVENT_274 = 0x112;
    public static final int EVENT_275 = 0x113;
    public static final int EVENT_276 = 0x114;
    public static final int EVENT_277 = 0x115;
    public static final int EVENT_278 = 0x116;


    /**
     * These three carry the 0x11x block on from 0x116 to 0x119.
     */
    public static final int EVENT_279 = 0x117;
    public static final int EVENT_280 = 0x118;
    public static final int EVENT_281 = 0x119;
    /**
     * 0x120 is 256+32 = 288. This block runs through 0x129 (297).
     */
    public static final int EVENT_288 = 0x120;

    public static final int EVENT_289 = 0x121;
    public static final int EVENT_290 = 0x122;
    public static final int EVENT_291 = 0x123;
    public static final int EVENT_292 = 0x124;
    public static final int EVENT_293 = 0x125;
    public static final int EVENT_294 = 0x126;
    public static final int EVENT_295 = 0x127;
    public static final int EVENT_296 = 0x128;
    public static final int EVENT_297 = 0x129;
    /**
     * 0x130 is 256+48 = 304. This block runs through 0x139 (313).
     */
    public static final int EVENT_304 = 0x130;
    public static final int EVENT_305 = 0x131;
    public static final int EVENT_306 = 0x132;
    public static final int EVENT_307 = 0x133;
    public static final int EVENT_308 = 0x134;
    public static final int EVENT_309 = 0x135;
    public static final int EVENT_310 = 0x136;
    public static final int EVENT_311 = 0x137;
    public static final int EVENT_312 = 0x138;
    public static final int EVENT_313 = 0x139;
    /**
     * 0x140 is 256+64 = 320. This block runs through 0x149 (329).
     */
    public static final int EVENT_320 = 0x140;
    public static final int EVENT_321 = 0x141;
    public static final int EVENT_322 = 0x142;
    public static final int EVENT_323 = 0x143;
    public static final int EVENT_324 = 0x144;
    public static final int EVENT_325 = 0x145;
    public static final int EVENT_326 = 0x146;
    public static final int EVENT_327 = 0x147;
    public static final int EVENT_328 = 0x148;
    public static final int EVENT_329 = 0x149;
    /**
     * 0x150 is 256+80 = 336. This block runs through 0x159 (345).
     */
    public static final int EVENT_336 = 0x150;
    public static final int EVENT_337 = 0x151;
    public static final int EVENT_338 = 0x152;
    public static final int EVENT_339 = 0x153;
    public static final int EVENT_340 = 0x154;
    public static final int EVENT_341 = 0x155;
    public static final int EVENT_342 = 0x156;
    public static final int EVENT_343 = 0x157;
    public static final int EVENT_344 = 0x158;
    public static final int EVENT_345 = 0x159;
    /**
     * 0x160 is 256+96 = 352. The block ends at 0x167 (359), the largest event value in this class.
     */
    public static final int EVENT_352 = 0x160;
    public static final int EVENT_353 = 0x161;
    public static final int EVENT_354 = 0x162;
    public static final int EVENT_355 = 0x163;
    public static final int EVENT_356 = 0x164;
    public static final int EVENT_357 = 0x165;
    public static final int EVENT_358 = 0x166;
    public static final int EVENT_359 = 0x167;
    /**
     * These type and subject strings are not final, so any assignment to them changes the value
     * for every later reader in the process.
     */
    public static String SINGLE_OPTION_TYPE = "singleOption";
    public static String SUBJECTIVE_TOPIC_TYPE = "subjectiveTopic";
    public static String SUBJECT_CODE_ENGLISH = "eng";
    
    /**
     * Each path ends with File.separator, so a file name can be appended directly. For example, a
     * root of /x gives /x/CuoTiHui/ here and /x/CuoTiHui/temp/ on the next line. If getStorageRoot
     * returned null, string concatenation would make each path start with the text null.
     */
    public static String ROOT_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator;
    /**
     * Each sibling path rebuilds the root prefix itself instead of reading ROOT_DIR, so
     * reassigning ROOT_DIR does not move any of these folders.
     */
    public static String TEMP_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "temp" + File.separator;
    public static String EXAM_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "exam" + File.separator;
    /**
     * This path and the two after it nest two levels below the root, ending in a cache folder
     * under their own parent folder.
     */
    public static String TOPIC_INFO_CACHE_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "TopicInfo" + File.separator + "cache" + File.separator;
    public static String SECRET_INFO_CACHE_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "SecretInfo" + File.separator + "cache" + File.separator;
    public static String WISH_INFO_CACHE_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "WishInfo" + File.separator + "cache" + File.separator;
    /**
     * Unlike its neighbours, this path is final, so it keeps the value computed at class load.
     */
    public static final String CRASH_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "Crash" + File.separator;
    public static String PRINT_FILES_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "PrintFiles" + File.separator;
    /**
     * The folder name is PringBox exactly as written, and any code that finds this folder by name
     * must use the same spelling.
     */
    public static String PRINT_BOX_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "PringBox" + File.separator;
    public static String SHARE_FILES_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "ShareFiles" + File.separator;
    public static String VIDEOS_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "Videos" + File.separator;
    public static String LOCAL_PICTURE_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "LocalPicture" + File.separator;
    /**
     * 2 * 1024 = 2048. The field is not final, so it can be changed at runtime for every later
     * reader.
     */
    public static int BUFFER_SIZE = 2 * 1024;
    public static String APK_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "apk" + File.separator;
    public static String WORK_SHEET_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "workSheet" + File.separator;
    public static String IM_DIR = BitmapUtils.getStorageRoot() + File.separator + "CuoTiHui" + File.separator + "IM" + File.separator;

    /**
     * These string keys are compared by exact value, so a sender and a receiver must use the same
     * constant.
     */
    public static final String CREATE_TOPIC_SUCCESS = "create_topic_success";

    public static final String DEL_MICRO_COURSE_SUCCESS = "del_micro_course_success";
    public static final String DELETE_TOPIC_SUCCESS = "delete_topic_success";
    public static final String CREATE_IMAGE_SUCCESS = "create_image_success";
    public static final String ADD_PUBLIC_CLASS = "add_public_class";

    /**
     * This is a charset name suitable for APIs that take an encoding by name.
     */
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String CTH_CHANNEL_KEY = "CTH_CHANNEL";
    /**
     * The date and time fields are joined only by hyphens, so a formatted result contains no
     * spaces or colons.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd-HH-mm-ss";
    /**
     * Both action names share one dotted prefix and differ only in the last segment, so a receiver
     * must match the full string.
     */
    public static final String TAGS_CHANGED_ACTION = "com.yangment.cuotiben.tagschanged";
    public static final String STUDY_PLAN_CHANGED_ACTION = "com.yangment.cuotiben.studyplanchanged";


    /**
     * Constant order sets ordinal() and values() order (Week is 0, Month is 1, Year is 2), so
     * reordering changes any logic that depends on position.
     */
    public static enum AnalysisMode {
        Week, Month, Year
    }

    /**
     * Five menu modes. As above, their declaration order fixes each ordinal, from TOPIC at 0 to
     * TOPICMASTER at 4.
     */
    public static enum AnalysisMenuMode {
        TOPIC, SELFEXAM, INVATEEXAM, EXAMRESULT, TOPICMASTER
    }

}
