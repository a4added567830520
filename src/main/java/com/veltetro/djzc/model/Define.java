/*
 * Plain public-field records for the app's news, farm items and prices, teaching videos, exams,
 * comments, materials, users and app versions. Many carry a getTime method that passes a stored
 * time string to Utility.getDateStr. FarmItem, FarmDetailPrice, FarmPrice and News prefer
 * audit2Time, falling back to createTime or time when audit2Time is null or empty. Base, its
 * subclasses and Banner are Serializable, and the other records are not. Model wraps these
 * records, singly or in lists, in its BaseModel envelope.
 */
package com.veltetro.djzc.model;

import com.veltetro.djzc.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves only as a namespace: every record is a static nested class, so each can be created
 * without an outer Define instance.
 */
public class Define {

	public static class PersonDetail {
		public String type;// 103：热点关注；104：安全课堂
		public String id;
		public String title;
		public String content;
		public String audit2Time;
		public String createName;

		/**
		 * Formats audit2Time alone; unlike News, there is no fallback to a creation time.
		 */
		public String getTime() {
			return Utility.getDateStr(audit2Time);
		}
	}

	public static class MateriaDetail {
		public String contentId;
		public String materialId;
		public String title;
		public String content;
		public String createTime;
		public String createUser;
		public String contetnIcon;

		public String getTime() {
			return Utility.getDateStr(createTime);
		}
	}

	/**
	 * Has the same fields and getTime as MateriaDetail, plus description. The two types are
	 * unrelated, so one cannot be passed where the other is expected.
	 */
	public static class MaterialIn {
		public String contentId;
		public String materialId;
		public String title;
		public String content;
		public String description;
		public String createTime;
		public String createUser;
		public String contetnIcon;

		public String getTime() {
			return Utility.getDateStr(createTime);
		}
	}

	/**
	 * Serializable through Base; carries only an id and an icon path, and has no time to format.
	 */
	public static class MaterialOut extends Base {
		public String materialId;
		public String materialIcon;
	}

	// 个人排名
	public static class PersonRanking extends Base {
		public String type;// 103：热点关注；104：安全课堂
		public String id;
		public String title;
		public String areaNo;
		public String audit2Time;

		/**
		 * PersonRanking and UnitRanking have identical fields and an identical getTime. They are
		 * distinct types, so a list of one cannot be assigned to a list of the other.
		 */
		public String getTime() {
			return Utility.getDateStr(audit2Time);
		}
	}

	// 单位排名
	public static class UnitRanking extends Base {
		public String type;// 103：热点关注；104：安全课堂
		public String id;
		public String title;
		public String areaNo;
		public String audit2Time;

		public String getTime() {
			return Utility.getDateStr(audit2Time);
		}
	}

	public static class TestPaper {
		public String id;
		public int type;// 非选择题：1;选择题：2
		public String title;
		public String fraction;
		/**
		 * Not initialised here, so it stays null until set; Study.list, by contrast, starts as an
		 * empty list.
		 */
		public List<Answer> answers;
		public String seqnum;// 试题排序

		public static class Answer {
			public String id;
			public String answer;
			public String seqnum;// 答案排序
			public String isCorrect;// 是否正确答案 1：正确答案
		}
	}

	/**
	 * Flags and durations are held as int and scores as String, so any score comparison needs
	 * parsing first.
	 */
	public static class Exam extends Base {
		public String id;
		public String papersId;
		public String name;
		public String time;
		public int degree;// 0上传失败；1上传成功；2阅卷后上传
		public int status;
		public int duration;//考试时长
		public int isExam;
		public String score;
		public String requireScore;
		public String totalScore;
		public String cover;
	}

	/**
	 * Serializable directly rather than through Base, so a Banner cannot be passed where a Base is
	 * expected.
	 */
	public static class Banner implements Serializable {
		public String imagePath;
		public String imageLink;
	}

	public static class Comment {
		public String id;
		public String teachId;
		public String parentId;
		public String comment;
		public int agreeNum;
		public String creator;
		/**
		 * A raw long with no getTime helper, unlike the records that store time as a string.
		 */
		public long createTime;
		public String userName;
		public String hedUrl;
		/**
		 * Starts false for every new Comment; nothing in this class changes it.
		 */
		public boolean has = false;
	}

	public static class Base implements Serializable {

	}

	public static class Apk extends Base {
		public String versionName;
		public String filePath;
		public String releaseNotes;
		public String releaseDate;
		public int version;
	}

	public static class Study {
		public String content;
		public String status;
		public String time;
		public String title;
		/**
		 * Starts as an empty ArrayList, so callers can add questions without a null check.
		 */
		public List<TestPaper> list = new ArrayList<TestPaper>();
	}

	public static class StudyExam extends Base {
		public String state;
		public String time;
		public String title;
		public String hour;

		/**
		 * Formats time only; hour is held separately and plays no part here.
		 */
		public String getTime() {
			return Utility.getDateStr(time);
		}
	}

	public static class StudyVideo extends Base {
		public String userName;
		public String metaId;
		public String videoId;
		public String title;
		public String content;
		/**
		 * Holds a fixed default video address until overwritten; Teach uses the same default.
		 */
		public String filePath = "http://www.ydtsystem.com/CardImage/21/video/20140305/20140305124807_37734.mp4";
		public long playSecond;
		public String picPath;
		public String creator;
		public long createTime;
		public String id;
		public String recordId;
		/**
		 * areaNo and isFinish default to the string "0" rather than null, so equals checks on a
		 * fresh object never meet null.
		 */
		public String areaNo = "0";
		public String isFinish = "0";
		/**
		 * Private, so outside code can read it only through getTime.
		 */
		private String pulishTime;

		public String getTime() {
			return Utility.getDateStr(pulishTime);
		}
	}

	public static class SpecialContent {
		public String subjectContentId;
		public String contentTitle;
		public String contentText;
		public String contentIco;
		public String contentVideo;
		public String contentSource;
		private String contentTime;
		public String contentUserName;
		public String metaId;
		public String playRecordId;
		public int isFinish;// ,0-没完成;1-完成
		/**
		 * An int here, while Special.subjectUserPercent is a String.
		 */
		public int subjectContentUserPercent;
		public int playSecond;

		public String getTime() {
			return Utility.getDateStr(contentTime);
		}

	}

	public static class Special {
		public String subjectId;
		/**
		 * A raw long with no formatting helper.
		 */
		public long subjectTime;
		public String subjectIco;
		public String subjectName;
		public String subjectUserPercent;
		public String subjectUserName;
	}

	public static class Notice extends Base {
		public String notifyId;
		public String notifyTitle;
		public String notifyContent;
		public String createUsername;
		private String createTime;

		public String getTime() {
			return Utility.getDateStr(createTime);
		}
	}

	public static class FarmSale extends Base {
		public String from;
		public String phone;
		public String detail;
		public String userLogo;
		public String name;
		public String type;
		public String price;
		public String location;
		public String time;
		public String imgUrl;
		public String validityTime;
		public int farmtype;
		public String Number;

	}

	public static class FarmItem extends Base {
		public String farmId;
		public String title;
		public String jianjie;
		public String imgPath;
		public String videoPath;
		public String source;
		private String createTime;
		private String audit2Time;
		public String content;
		// 类型 1：法规；2：技术；3：调查；4：农经；5：价格 6：故事
		public int type;

		/**
		 * Example: if audit2Time is "" or null, createTime is formatted; any non-empty audit2Time
		 * wins, even when createTime is also set.
		 */
		public String getTime() {
			return (audit2Time != null && !"".equals(audit2Time)) ? Utility
					.getDateStr(audit2Time) : Utility.getDateStr(createTime);
		}
	}

	public static class FarmDetailPrice {
		public String price;
		private String time;
		private String audit2Time;

		/**
		 * Uses the same fallback as FarmItem, but falls back to time instead of createTime.
		 */
		public String getTime() {
			return (audit2Time != null && !"".equals(audit2Time)) ? Utility
					.getDateStr(audit2Time) : Utility.getDateStr(time);
		}
	}

	public static class FarmDetailPriceParent {

		public String maxPrice;
		public String minPrice;
		public String newPrice;
		/**
		 * Holds the dated price points. maxPrice, minPrice and newPrice are separate strings and
		 * are not derived from this list here.
		 */
		public List<Define.FarmDetailPrice> list;
	}

	public static class FarmPrice extends Base {
		public String id;
		public String name;
		public String unit;
		public String pic;
		private String createTime;
		private String audit2Time;
		public String price;

		/**
		 * Uses the same audit2Time-then-createTime fallback as FarmItem.
		 */
		public String getTime() {
			return (audit2Time != null && !"".equals(audit2Time)) ? Utility
					.getDateStr(audit2Time) : Utility.getDateStr(createTime);
		}
	}

	public static class User extends Base {
		public String userId;
		public String roleId;
		public String userName;
		public int sex;
		public String realname;
		public String department;
		public String headUrl;
		public String tel;
		public long data;
		public String accessToken;
		public String date;
		public Date createrTime;
		public String creater;
		public Date updateTime;
		public String updater;
		public Integer stauts;
		public String accountNo;
		public String password;
		public String score;
		public String administrationId;
		public String roleName;
		public String province;
		public String city;
		public String town;
		public String county;
		public String village;
		public String email;
		public Integer personNum;

		/**
		 * Rebuilds a user from a stored row: userId becomes its decimal string, and data goes
		 * through Long.parseLong, which throws NumberFormatException on null or on non-numeric
		 * text such as "12a".
		 */
		public User(int userId, String accessToken, String date, String data) {
			this.userId = String.valueOf(userId);
			this.accessToken = accessToken;
			this.date = date;
			this.data = Long.parseLong(data);
		}

		/**
		 * Leaves every field at its default, to be filled in one by one.
		 */
		public User() {

		}
	}

	public static class Reply {
		public String userName;
		public String time;
		public String userLogo;
		public String ding;
		public String content;

		/**
		 * userLogo and ding stay null after this constructor.
		 */
		public Reply(String userName, String time, String content) {
			this.userName = userName;
			this.time = time;
			this.content = content;
		}

	}

	public static class News {
		public String id;
		public String newsId;
		public String newsAreaId;
		public String newsAreaStatus;
		public String newsAreaBelongArea;
		public String newStatus;
		public String title;
		public String source;
		public String jianjie;
		public String content;
		public String keyWords;
		public String link;
		public String imgPath;
		public String type;
		public String createPerson;
		public String createTime;
		public Date startDate;
		public Date endDate;
		public Integer status;
		public String audit2Time;
		
		/**
		 * audit2Time is public here, yet the same fallback applies: with audit2Time null and
		 * createTime set, createTime is formatted.
		 */
		public String getTime() {
			return (audit2Time != null && !"".equals(audit2Time)) ? Utility
					.getDateStr(audit2Time) : Utility.getDateStr(createTime);
		}
	}

	public static class Teach2s extends Base {
		public String id;
		public String title;
		public String description;
		public String videoIcon;
		public String columnId;
	}

	public static class TeachVideoDetail{
		public String id;
		public String title;
		public String description;
		/**
		 * Not initialised, so it is null until set.
		 */
		public List<VideoFile> files;
	}
	
	public static class VideoFile{
		public String id;
		public String filePath;
		public String fileName;
		public String fileType;
	}
	
	public static class TeachMore {
		public String id;
		public String videoIcon;
		public String columnId;
		public String columnName;
		public String title;
		// 稻米专区FF0000    小麦专区00FF00
		public String areaNo;
	}
 
	public static class Teach extends Base {
		public String title;
		public String content;
		public String filePath = "http://www.ydtsystem.com/CardImage/21/video/20140305/20140305124807_37734.mp4";
		public long playSecond;
		public String picPath;
		public String creator;
		public String id;
		public String metaId;
		public String teachId;
		public String columnName;
		public String areaNo = "0";
		public String isFinish = "0";
		public int imgres;
		/**
		 * Starts empty so items can be appended at once; each element is Serializable through
		 * Base.
		 */
		public List<Teach2s> teach2s = new ArrayList<Teach2s>();
	}

	public static class MyComment extends Base {
		public String teachId;
		public String teachName;
		public String comment;
		public String id;
		public String parentId;
		/**
		 * A raw long, as in Comment.
		 */
		public long createTime;
	}

	public static class TeachHist extends Base {
		public String id;
		public String title;
		public String description;
		public String videoIcon;
		public String viewVideoNum;
	}

}
