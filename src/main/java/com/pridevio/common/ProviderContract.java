/*
 * Collects the content URIs and column-name strings for rows under one content authority, grouped
 * into one nested class per table or set of paths. Each nested class implements CommonColumns, so
 * it also inherits the BaseColumns names _ID and _COUNT, the userType column name and two int
 * constants. Most tables expose a pair of fixed collection URIs that differ only in the notify
 * query value, true or false. Many tables also add a static builder that appends a row id to the
 * same path. Nothing here holds mutable state: fields are constants set at class load, and the
 * methods only concatenate strings and parse the result.
 */
package com.pridevio.common;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Has only static members and nested types, yet keeps the implicit public constructor, so an
 * instance carries no data of its own.
 */
public class ProviderContract {
    /**
     * 公共列数据接口，作为继承
     */
	public static interface CommonColumns extends BaseColumns {
		/**
		 * Every nested table class inherits this name along with BaseColumns' _ID and _COUNT, so
		 * for example TvSchoolColumns.userTypeColumn resolves even though that class never
		 * declares it.
		 */
		public static final String userTypeColumn = "userType";
		/**
		 * Plain int values 1 and 2, inherited by every table class like the column name above;
		 * nothing in this file reads, stores or compares them.
		 */
		public static final int typeOne = 1; 
		public static final int typeTwo = 2; 
	}
	
	/**
     * 学校信息
     */
    public static final class SchoolColumns implements CommonColumns {
        /**
         * Fixed collection URI for the schools path; this constant and the next differ only in the
         * query, notify=true here and notify=false there, so a caller picks the variant by the
         * flag it wants carried in the URI.
         */
        public static final Uri notifyTrueUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/schools?notify=true");
        public static final Uri notifyFalseUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/schools?notify=false");
        /**
         * Holds the same string as the inherited BaseColumns._ID, so SchoolColumns.idColumn and
         * SchoolColumns._ID name one column.
         */
        public static final String idColumn = "_id";
        public static final String provinceColumn = "province";
        public static final String cityColumn = "city";
        public static final String districtColumn = "district";
        public static final String schoolColumn = "school";
        public static final String stageColumn = "stage";
        public static final String regionColumn = "region";
        public static final String postcodeColumn = "postcode";
        public static final String telephoneColumn = "telephone";
        public static final String websiteColumn = "website";

        /**
         * Builds the single-row form of the schools path by concatenation, so schoolUri(5, true)
         * yields the segment schools/5 followed by the query notify=true. Concatenating a boolean
         * always prints lowercase true or false, matching the fixed constants above. A negative id
         * such as -3 passes straight through as the segment -3, with no check.
         */
        public static Uri schoolUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/schools/" + id
                    + "?notify=" + notify);
        }
    }

    /**
     * 科目详细
     */
    public static final class SubjectColumns implements CommonColumns {
        /**
         * Each subject gets its own path segment and a Notify/Silent pair, where Silent is the
         * variant whose query holds notify=false. This naming differs from the
         * notifyTrueUri/notifyFalseUri pairs used by the other table classes.
         */
        public static final Uri chineseNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/chinese?notify=true");
        public static final Uri chineseSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/chinese?notify=false");
        public static final Uri mathNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/math?notify=true");
        public static final Uri mathSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/math?notify=false");
        public static final Uri englishNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/english?notify=true");
        public static final Uri englishSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/english?notify=false");
        public static final Uri physicsNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/physics?notify=true");
        public static final Uri physicsSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/physics?notify=false");
        public static final Uri chemistryNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/chemistry?notify=true");
        public static final Uri chemistrySilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/chemistry?notify=false");
        public static final Uri biologyNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/biology?notify=true");
        public static final Uri biologySilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/biology?notify=false");
        public static final Uri historyNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/history?notify=true");
        public static final Uri historySilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/history?notify=false");
        public static final Uri politicsNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/politics?notify=true");
        public static final Uri politicsSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/politics?notify=false");
        public static final Uri geographyNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/geography?notify=true");
        public static final Uri geographySilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/geography?notify=false");
        /**
         * toefl gets the same kind of URI pair and builder as the school subjects above. Its
         * column names are the ones declared further down in this same class, since SubjectColumns
         * declares no per-subject column set.
         */
        public static final Uri toeflNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/toefl?notify=true");
        public static final Uri toeflSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/toefl?notify=false");

        /**
         * rowIdColumn and idColumn are two different strings, _id and id. rowIdColumn matches the
         * inherited BaseColumns._ID, while idColumn names a separate column, so swapping one
         * constant for the other addresses a different field.
         */
        public static final String rowIdColumn = "_id";
        public static final String idColumn = "id";
        public static final String pidColumn = "pid";
        public static final String contentColumn = "content";
        public static final String subjectTypeColumn = "subjectType";
        public static final String levelColumn = "level";
        public static final String gradeColumn = "grade";
        public static final String versionColumn = "version";

        /**
         * Every per-subject builder below has the same shape as schoolUri. The id is appended as
         * one path segment after the subject name and the flag becomes the notify query. For
         * example, mathUri(12, false) gives math/12 with notify=false.
         */
        public static Uri chineseUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/chinese/" + id
                    + "?notify=" + notify);
        }

        public static Uri mathUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/math/" + id + "?notify="
                    + notify);
        }

        public static Uri englishUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/english/" + id
                    + "?notify=" + notify);
        }

        public static Uri physicsUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/physics/" + id
                    + "?notify=" + notify);
        }

        public static Uri chemistryUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/chemistry/" + id
                    + "?notify=" + notify);
        }

        public static Uri biologyUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/biology/" + id
                    + "?notify=" + notify);
        }

        public static Uri historyUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/history/" + id
                    + "?notify=" + notify);
        }

        public static Uri politicsUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/politics/" + id
                    + "?notify=" + notify);
        }

        public static Uri geographyUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/geography/" + id
                    + "?notify=" + notify);
        }

        /**
         * Last of the subject builders. A new subject needs its own pair of constants above and a
         * builder here that use the same literal path segment, or its collection and single-row
         * URIs will point at different paths.
         */
        public static Uri toeflUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/toefl/" + id
                    + "?notify=" + notify);
        }

    }

    /**
     * 错题本数据表格
     */
    public static final class TopicColumns implements CommonColumns {
        /**
         * The topic, answer, examinfo and examsearch paths each get a notify/silent pair. Only
         * topic has a single-row builder in this class, so the other three paths can be addressed
         * from here only through their collection URIs.
         */
        public static final Uri topicNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/topic?notify=true");
        public static final Uri topicSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/topic?notify=false");
        public static final Uri answerNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/answer?notify=true");
        public static final Uri answerSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/answer?notify=false");
        public static final Uri examInfoNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/examinfo?notify=true");
        public static final Uri examInfoSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/examinfo?notify=false");
        public static final Uri examSearchNotifyUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/examsearch?notify=true");
        public static final Uri examSearchSilentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/examsearch?notify=false");

        /**
         * All the column names that follow sit in one class although the URIs above cover four
         * paths; this class does not say which columns belong to which path.
         */
        public static final String idColumn = "_id";
        public static final String topicUrlColumn = "topicUrl";
        public static final String answerUrlColumn = "answerUrl";
        public static final String textAnswerColumn = "textAnswer";
        public static final String topicTypeColumn = "topicType";
        public static final String knowledgePointColumn = "knowledgePoint";
        public static final String faultAnilysisColumn = "faultAnilysis";
        public static final String importanceColumn = "importance";
        public static final String errorNumColumn = "errorNum";
        public static final String summarizeColumn = "summarize";
        public static final String subjectTypeColumn = "subjectType";
        public static final String needUploadColumn = "needUpload";
        public static final String createTimeColumn = "createTime";
        public static final String lastModifyColumn = "lastModify";
        public static final String topicCategoryColumn = "topicCategory";
        public static final String topicTagColumn = "topicTag";
        public static final String inviteTopicCategoryColumn = "inviteTopicCategory";
        public static final String inviteTestCountColumn = "inviteTestCount";
        public static final String isConfirmColumn = "isConfirm";
        public static final String presentCountColumn = "presentCount";
        public static final String isExamedColumn = "isExamed";
        public static final String currentTimeColumn = "currentTime";
        public static final String inviteTopicCountColumn = "inviteTopicCount";
        public static final String inviteErrorCountColumn = "inviteErrorCount";
        public static final String inviteImportanceColumn = "inviteImportance";
        public static final String inviteErrorAnalyseColumn = "inviteErrorAnalyse";
        public static final String inviteTopicTypeColumn = "inviteTopicType";
        public static final String inviteExamKnowledgeColumn = "inviteExamKnowledge";
        public static final String inviteExamSubjectColumn = "inviteExamSubject";
        public static final String inviteExamKeyColumn = "inviteExamKey";
        public static final String pupilNameColumn = "pupilName";
        public static final String parentNameColumn = "parentName";
        public static final String topicStartTimeColumn = "topicStartTime";
        public static final String topicStopTimeColumn = "topicStopTime";
        /**
         * shouldExamcount, inviteExamcount and selfExamcount line up with the three score columns
         * that follow, one count and one score per prefix. The lowercase c in the three count
         * strings must be kept exactly as written when building queries.
         */
        public static final String shouldExamcountColumn = "shouldExamcount";
        public static final String inviteExamcountColumn = "inviteExamcount";
        public static final String selfExamcountColumn = "selfExamcount";
        public static final String shouldExamScoreColumn = "shouldExamScore";
        public static final String inviteExamScoreColumn = "inviteExamScore";
        public static final String selfExamScoreColumn = "selfExamScore";
        public static final String examTimeDateColumn = "examTimeDate";
        public static final String examTimeColumn = "examTime";
        public static final String examPupilColumn = "examPupil";
        public static final String examParentColumn = "examParent";
        public static final String examStatusColumn = "examStatus";
        public static final String examTypeColumn = "examType";
        public static final String noselectUrlColumn = "noselectUrl";
        public static final String pupilIdColumn = "pupilId";
        public static final String isParentTopicColumn = "isParentTopic";
        /**
         * Three parallel pairs of answer and topic upload columns, told apart only by no suffix, 1
         * or 2; each string is a separate column.
         */
        public static final String answerUploadedColumn = "answerUploaded";
        public static final String topicUploadedColumn = "topicUploaded";
        public static final String answerUploaded1Column = "answerUploaded1";
        public static final String topicUploaded1Column = "topicUploaded1";
        public static final String answerUploaded2Column = "answerUploaded2";
        public static final String topicUploaded2Column = "topicUploaded2";

        public static final String voiceFileUploadedColumn = "voiceFileUploaded";
        public static final String voiceMsgUrlColumn = "voiceMsgUrl";
        public static final String voiceMsgTimeColumn = "voiceMsgTime";
        public static final String topicSourceColumn = "topicSource";
        public static final String isDraftColumn = "isDraft";
        public static final String selectAnswerColumn = "selectAnswer";
        /**
         * Holds the same topicType string as topicTypeColumn above, so both constants name one
         * column whichever is used.
         */
        public static final String examTopicTypeColumn = "topicType";
        public static final String examKeyColumn = "examKey";
        public static final String isLearnColumn = "isLearn";

        /**
         * topicUri(7, true) gives topic/7 with notify=true. The id is not checked, so 0 or a
         * negative value still produces a well-formed path.
         */
        public static Uri topicUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/topic/" + id
                    + "?notify=" + notify);
        }
    }

    /**
     * 学习计划表格
     */
    public static final class StudyPlanColumns implements CommonColumns {
        /**
         * Study plan URIs reuse the notifyTrueUri/notifyFalseUri names that SchoolColumns and
         * several other classes also use. Code that statically imports more than one of these
         * classes must qualify the constants by class name.
         */
        public static final Uri notifyTrueUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/studyplan?notify=true");
        public static final Uri notifyFalseUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/studyplan?notify=false");
        /**
         * idColumn is the inherited _id string, while studyPlanIdColumn is a separate studyPlanId
         * column. Both live in this class and name different columns.
         */
        public static final String idColumn = "_id";
        public static final String studyPlanIdColumn = "studyPlanId";
        public static final String studIdColumn = "studId";
        public static final String nameColumn = "name";
        public static final String subjectCodeColumn = "subjectCode";
        public static final String subjectNameColumn = "subjectName";
        public static final String teacherNameColumn = "teacherName";
        public static final String startTimeColumn = "startTime";
        public static final String endTimeColumn = "endTime";
        public static final String studDescColumn = "studDesc";
        public static final String studUploadFlagColumn = "studUploadFlag";
        public static final String projectIdColumn = "projectId";
        public static final String courseIdColumn = "courseId";
        public static final String courseNameColumn = "courseName";
        public static final String videoIdColumn = "videoId";
        public static final String videoNameColumn = "videoName";
        public static final String videoExtColumn = "videoExt";
        public static final String thumbnailColumn = "thumbnail";
        public static final String durationColumn = "duration";
        public static final String fileNameColumn = "fileName";
        public static final String fileSizeColumn = "fileSize";
        public static final String fileExtColumn = "fileExt";
        public static final String filePathColumn = "filePath";
        public static final String createDateColumn = "createDate";
        public static final String attachmentPathColumn = "attachmentPath";
        public static final String attachmentNameColumn = "attachmentName";
        public static final String uploadTimeColumn = "uploadTime";
        public static final String studFeedBackColumn = "studFeedBack";
        public static final String studCompetedTimeColumn = "studCompetedTime";
        public static final String teacherCommentColumn = "teacherComment";
        public static final String isLookedColumn = "isLooked";

        /**
         * Built the same way as the other builders, on the studyplan path; studyPlanUri(3, false)
         * gives studyplan/3 with notify=false.
         */
        public static Uri studyPlanUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/studyplan/" + id
                    + "?notify=" + notify);
        }

    }

    /**
     * 电视在线列表
     */
    public static final class TvSchoolColumns implements CommonColumns {
        /**
         * The tvSchool segment keeps a capital S, unlike the all-lowercase segments elsewhere, so
         * it must be copied exactly wherever this path is written by hand.
         */
        public static final Uri notifyTrueUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/tvSchool?notify=true");
        public static final Uri notifyFalseUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/tvSchool?notify=false");

        /**
         * This class offers no single-row builder for tvSchool, only the two collection URIs
         * above.
         */
        public static final String idColumn = "_id";
        public static final String lectureColumn = "lecture";
        public static final String contentColumn = "content";
        public static final String gradeColumn = "grade";
        public static final String subjectTypeColumn = "subjectType";

    }

    /**
     * 注册绑定的用户信息保存的表格
     */
    public static final class UserColumns implements CommonColumns {
        /**
         * User URIs. This class declares no idColumn of its own, so the only row key name it
         * provides is the inherited _ID.
         */
        public static final Uri notifyTrueUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/user?notify=true");
        public static final Uri notifyFalseUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/user?notify=false");
        /**
         * Parent-prefixed and pupil-prefixed columns sit side by side in one table.
         * parentNameColumn, pupilNameColumn and pupilIdColumn also appear in TopicColumns with
         * identical strings.
         */
        public static final String parentUsernameColumn = "parentUsername";
        public static final String parentPhoneNumberColumn = "parentPhoneNumber";
        public static final String parentNameColumn = "parentName";
        public static final String parentPasswordColumn = "parentPassword";
        public static final String parentHeaderPicColumn = "parentHeaderPic";
        public static final String parentNickNameColumn = "parentNickName";
        public static final String parentRegisterTimeColumn = "parentRegisterTime";
        /**
         * Holds the same userType string as the inherited userTypeColumn, so on this class the two
         * constants are interchangeable.
         */
        public static final String userTypeColumn2 = "userType";
        public static final String userBelongsColumn = "userBelongs";
        public static final String loginStatusColumn = "loginStatus";
        public static final String jjwUserIdColumn = "jjwUserId";
        public static final String classCodeColumn = "classCode";
        public static final String pupilIdColumn = "pupilId";
        public static final String pupilUsernameColumn = "pupilUsername";
        public static final String pupilPhoneNumberColumn = "pupilPhoneNumber";
        public static final String pupilNameColumn = "pupilName";
        public static final String pupilPasswordColumn = "pupilPassword";
        public static final String pupilHeaderPicColumn = "pupilHeaderPic";
        public static final String regionColumn = "region";
        public static final String schoolColumn = "school";
        public static final String gradeColumn = "grade";
        public static final String pupilClassColumn = "pupilClass";
        public static final String pupilRegisterTimeColumn = "pupilRegisterTime";
        public static final String pupilNickNameColumn = "pupilNickName";
        public static final String signatureColumn = "signature";
        public static final String genderColumn = "gender";
        /**
         * Unlike the camelCase names around it, this string uses an underscore, qr_code, and must
         * be matched as written.
         */
        public static final String qrCodeColumn = "qr_code";
        public static final String infoCompleteColumn = "infoComplete";
        public static final String channelIdColumn = "channelId";
        public static final String provinceColumn = "province";
        public static final String cityColumn = "city";
        public static final String districtColumn = "district";
        public static final String parentIdColumn = "parentId";

        /**
         * userUri(42, true) produces user/42 with notify=true by the same concatenation as the
         * other builders.
         */
        public static Uri userUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/user/" + id
                    + "?notify=" + notify);
        }

    }

    /**
     * 班级信息数据
     */
    public static final class ClassColumns implements CommonColumns {
        /**
         * Class table URIs. Note that idColumn below is id, not the inherited _id, so
         * ClassColumns.idColumn and ClassColumns._ID name different columns.
         */
        public static final Uri notifyTrueUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/class?notify=true");
        public static final Uri notifyFalseUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/class?notify=false");
        public static final String idColumn = "id";
        public static final String classCodeColumn = "classCode";
        public static final String classNameColumn = "className";
        public static final String gradeNameColumn = "gradeName";
        public static final String teachersColumn = "teahcers";
        public static final String studentsColumn = "students";
        public static final String classSubjectTypeColumn = "classSubjectType";
        public static final String subjectCodeColumn = "subjectCode";
        public static final String classProvinceColumn = "classProvince";
        public static final String classCityColumn = "classCity";
        public static final String classDistrictColumn = "classDistrict";
        public static final String classTypeColumn = "classType";

        /**
         * classUri(8, false) yields class/8 with notify=false; the id is not range-checked.
         */
        public static Uri classUri(long id, boolean notify) {
            return Uri.parse("content://com.cuotiben.junengjiaoyu.settings/class/" + id
                    + "?notify=" + notify);
        }
    }

    /**
     * 年级
     */
    public static final class GradeColumns implements CommonColumns {
        /**
         * Grade has a single URI with no notify query and no single-row builder, unlike the other
         * table classes in this contract.
         */
        public static final Uri contentUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/grade");
        /**
         * These two are the only columns declared for grade. As in ClassColumns, idColumn is id
         * rather than the inherited _id.
         */
        public static final String idColumn = "id";
        public static final String nameColumn = "name";
    }

    /**
     * 标签类别
     */
    public static final class TagInfoColumns implements CommonColumns {
        /**
         * Tag URIs follow the notifyTrueUri/notifyFalseUri naming. There is no builder, so single
         * tag rows cannot be addressed by id through this class.
         */
        public static final Uri notifyTrueUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/taginfo?notify=true");
        public static final Uri notifyFalseUri = Uri
                .parse("content://com.cuotiben.junengjiaoyu.settings/taginfo?notify=false");
        public static final String idColumn = "id";
        public static final String subjectTypeColumn = "subjectType";
        public static final String userNameColumn = "userName";
        public static final String topicTagColumn = "topicTag";
        public static final String tagIdColumn = "tagId";
        public static final String tagTypeIdColumn = "tagTypeId";
        public static final String typeNameColumn = "typeName";
        public static final String aliasColumn = "alias";
        /**
         * Another underscored string, id_typeName, mixing an underscore with camel case; the
         * literal must be matched exactly as written.
         */
        public static final String idTypeNameColumn = "id_typeName";
        public static final String categoryColumn = "category";
        public static final String categoryUsernameColumn = "categoryUsername";
    }

}
