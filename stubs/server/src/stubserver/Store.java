// Stand-in for the app's backend server, which can't be had (stubs/server): written from the app's callers alone.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's whole state, in memory. The content lists are read from stubs/server/seed.json;
 * the rest is made while the server runs. Public so that tests can look at it (lock on the Store while the
 * server runs: every request holds that lock).
 */
public class Store {
	// seeded content
	public List<User> users = new ArrayList<>();
	public List<Banner> banners = new ArrayList<>();
	public List<News> news = new ArrayList<>();
	public List<News> studyNews = new ArrayList<>();
	public List<Notice> notices = new ArrayList<>();
	public List<StudyVideo> studyVideos = new ArrayList<>();
	public List<Exam> exams = new ArrayList<>();
	public List<Special> specials = new ArrayList<>();
	public List<Column> columns = new ArrayList<>();
	public List<Apk> apks = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();

	// made at run time
	public Map<String, String> tokens = new HashMap<>();        // accessToken -> userId
	public Map<String, String> codes = new HashMap<>();         // phone or e-mail -> last code sent
	public Map<String, String> resetTokens = new HashMap<>();   // reset token (findPassWordSms) -> userId
	public List<String> outbox = new ArrayList<>();             // the "sent" SMS and mails
	public List<Map<String, String>> telemetry = new ArrayList<>(); // getData rows
	public Map<String, Long> flowByDevice = new HashMap<>();    // deviceNo -> summed flow (KB)
	public List<Map<String, String>> clicks = new ArrayList<>();    // sendXingwei {deviceId, code}
	public List<Map<String, String>> feedback = new ArrayList<>();  // {userId, content, time}
	public Map<String, Play> teachPlays = new HashMap<>();      // userId/videoId
	public Map<String, Play> specialPlays = new HashMap<>();    // userId/subjectContentId
	public Map<String, String> answers = new HashMap<>();       // userId/examId/quesId -> answer
	public Map<String, Result> results = new HashMap<>();       // userId/examId
	public Set<String> likes = new HashSet<>();                 // userId/commentId
	public Map<String, byte[]> uploads = new HashMap<>();       // served path -> bytes (avatars)
	public long seq = 1000;                                     // new ids and the order of play records

	public static class User {
		public String userId, accountNo, tel, email, password, userName, headUrl, score = "0", province, city;
		public int sex;
	}

	public static class Banner {
		public String purpose, imagePath, imageLink;
	}

	public static class News {
		public String newsAreaId, newsAreaBelongArea, title, jianjie, source, imgPath, type, content, createTime;
	}

	public static class Notice {
		public String notifyId, levelcode, notifyTitle, notifyContent, createUsername, createTime;
	}

	public static class StudyVideo {
		public String id, title, content, userName, picPath, filePath, areaNo, pulishTime;
		public long createTime;
	}

	public static class Exam {
		public String id, papersId, name, time, cover, requireScore, totalScore, areaId;
		public int duration, degree;
		public List<Question> questions = new ArrayList<>();
	}

	public static class Question {
		public String id, title, fraction, seqnum;
		public int type; // 1 single, 2 multiple, 3 true/false
		public List<Option> answers = new ArrayList<>();
	}

	public static class Option {
		public String id, answer, seqnum, isCorrect;
	}

	public static class Special {
		public String subjectId, subjectName, subjectIco, subjectUserName;
		public long subjectTime;
		public List<Content> contents = new ArrayList<>();
	}

	/** An article when contentVideo is "", else a video. */
	public static class Content {
		public String subjectContentId, contentTitle, contentText, contentIco, contentVideo = "", contentSource,
				contentTime, metaId;
	}

	public static class Column {
		public String id, columnName, areaNo; // areaNo "0" national, "410000000000" Henan
		public List<Video> videos = new ArrayList<>();
	}

	public static class Video {
		public String id, title, description, videoIcon, creator;
		public List<VFile> files = new ArrayList<>();
	}

	public static class VFile {
		public String id, filePath, fileName, fileType;
	}

	public static class Apk {
		public String versionName, filePath, releaseNotes, releaseDate;
		public int version;
	}

	public static class Comment {
		public String id, userId, teachId, parentId, comment;
		public int agreeNum;
		public long createTime;
	}

	/** A user's progress on a remote-education video (teachPlays) or a special's video (specialPlays). */
	public static class Play {
		public String metaId;
		public long playSecond, totalTime, seq;
		public int isFinish;
	}

	public static class Result {
		public String score;
		public int status; // 1 passed, 2 failed
	}

	public User user(String userId) {
		for (User u : users) if (u.userId.equals(userId)) return u;
		return null;
	}

	/** The user with this account number, phone or e-mail. */
	public User account(String name) {
		if (name == null || name.isEmpty()) return null;
		for (User u : users) if (name.equals(u.accountNo) || name.equals(u.tel) || name.equals(u.email)) return u;
		return null;
	}

	public User byToken(String token) {
		return token == null ? null : user(tokens.get(token));
	}

	public Video video(String id) {
		for (Column c : columns) for (Video v : c.videos) if (v.id.equals(id)) return v;
		return null;
	}

	public Column columnOf(Video v) {
		for (Column c : columns) if (c.videos.contains(v)) return c;
		return null;
	}

	public Content content(String id) {
		for (Special s : specials) for (Content c : s.contents) if (c.subjectContentId.equals(id)) return c;
		return null;
	}

	public Exam exam(String id) {
		for (Exam e : exams) if (e.id.equals(id)) return e;
		return null;
	}
}
