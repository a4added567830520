// Stand-in for the app's backend server, which can't be had (stubs/server): written from the app's callers alone.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.Store.*;

/**
 * The endpoints of the stand-in backend (api/&lt;name&gt;), written from the app's callers: each takes the
 * form fields and answers {code, msg, data} (code 200 = success, else msg is a message for the user).
 */
class Api {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String HENAN = "410000000000";
	static final SecureRandom RND = new SecureRandom();

	final Store s;

	Api(Store s) {
		this.s = s;
	}

	/** Multipart file part. */
	static class Part {
		String filename;
		byte[] data;
	}

	Map<String, Object> call(String name, String id, Map<String, String> p, Map<String, Part> files) {
		User me = s.byToken(p.get("accessToken"));
		switch (name) {
			// accounts
			case "login": {
				User u = s.account(p.get("username"));
				if (u == null || !u.password.equals(p.get("password"))) return err("用户名或密码错误");
				String t = token();
				s.tokens.put(t, u.userId);
				return ok(user(u, t));
			}
			case "sendMessage": {
				String ph = p.get("destaddr");
				if (!isPhone(ph)) return err("请输入正确的手机号");
				if (s.account(ph) != null) return err("该手机号已注册");
				code(ph, "短信");
				return ok(null);
			}
			case "register": {
				String ph = p.get("phoneNo");
				if (!isPhone(ph)) return err("请输入正确的手机号");
				if (empty(p.get("password"))) return err("请输入密码");
				if (s.account(ph) != null) return err("该手机号已注册");
				if (!String.valueOf(p.get("code")).equals(s.codes.get(ph))) return err("验证码错误请重新输入");
				newUser(ph, ph, null, p.get("password"));
				return ok(null);
			}
			case "sendEmail": {
				String em = p.get("email");
				if (!isEmail(em)) return err("请输入正确的邮箱");
				if (s.account(em) != null) return err("该邮箱已注册");
				code(em, "邮件");
				return ok(null);
			}
			case "regEmail": {
				String em = p.get("email"), ph = p.get("phoneNo");
				if (!isEmail(em)) return err("请输入正确的邮箱");
				if (!isPhone(ph)) return err("请输入正确的手机号");
				if (empty(p.get("password"))) return err("请输入密码");
				if (s.account(em) != null) return err("该邮箱已注册");
				if (s.account(ph) != null) return err("该手机号已注册");
				if (!String.valueOf(p.get("code")).equals(s.codes.get(em))) return err("验证码错误请重新输入");
				User u = newUser(em, ph, em, p.get("password"));
				u.city = p.get("city");
				u.province = p.get("province");
				return ok(null);
			}
			case "findPassWordSms": {
				String c = p.get("code");
				if (c != null && !c.equals(s.codes.get(p.get("phoneNo")))) return err("验证码有误");
				User u = s.account(p.get("phoneNo"));
				if (u == null) return err("该手机号未注册");
				if (c == null) {
					code(p.get("phoneNo"), "短信");
					return ok(null);
				}
				Map<String, Object> r = ok(null);
				String t = token();
				s.resetTokens.put(t, u.userId);
				r.put("accessToken", t);
				return r;
			}
			case "reSetPassWord": {
				User u = s.user(s.resetTokens.get(p.get("accessToken")));
				if (u == null) return err("验证已失效，请重新获取验证码");
				if (len(p.get("newPsw")) < 6) return err("密码不能低于六位");
				u.password = p.get("newPsw");
				s.resetTokens.remove(p.get("accessToken"));
				return ok(null);
			}
			case "findPwdEmail": {
				String em = p.get("email");
				User u = null;
				for (User x : s.users) if (em != null && em.equals(x.email)) u = x;
				if (u == null) return err("该邮箱未注册");
				u.password = token().substring(0, 8);
				send("邮件", em, "您的新密码是" + u.password);
				return ok(null);
			}
			case "updatePwd": {
				User u = s.byToken(p.get("token"));
				if (u == null) return err("请先登录");
				if (!u.password.equals(p.get("oldPsw"))) return err("旧密码错误");
				if (len(p.get("newPsw")) < 6) return err("密码不能低于六位");
				u.password = p.get("newPsw");
				return ok(null);
			}
			case "updateUser":
				if (me == null) return err("请先登录");
				if (!empty(p.get("userName"))) me.userName = p.get("userName");
				if ("0".equals(p.get("sex")) || "1".equals(p.get("sex"))) me.sex = Integer.parseInt(p.get("sex"));
				return ok(null);
			case "uploadImg": {
				if (me == null) return err("请先登录");
				Part f = files.get("file");
				if (f == null || f.data.length == 0) return err("请选择图片");
				String fn = f.filename == null ? "" : f.filename;
				String path = "upload/head/" + me.userId + "_" + System.currentTimeMillis()
						+ (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
				s.uploads.put(path, f.data);
				return ok(path);
			}
			case "uploadImgPath":
				if (me == null) return err("请先登录");
				if (empty(p.get("imageUrl"))) return err("图片地址为空");
				me.headUrl = p.get("imageUrl");
				return ok(me.headUrl);
			case "feedback": {
				if (me == null) return err("请先登录");
				String c = p.get("content");
				if (c == null || c.trim().isEmpty()) return err("请输入反馈内容");
				s.feedback.add(row("userId", me.userId, "content", c, "time", now()));
				return ok(null);
			}

			// app / telemetry
			case "getBanner": {
				List<Banner> l = new ArrayList<>();
				for (Banner b : s.banners) if (b.purpose.equals(p.get("purpose"))) l.add(b);
				int max = (int) num(p.get("pageSize"), l.size());
				return ok(l.subList(0, Math.max(0, Math.min(max, l.size()))));
			}
			case "sendXingwei":
				s.clicks.add(row("deviceId", p.get("deviceId"), "code", p.get("code"), "time", now()));
				return ok(null);
			case "checkUpdate": {
				Apk a = null;
				for (Apk x : s.apks) if (a == null || x.version > a.version) a = x;
				return a == null ? err("没有版本信息") : ok(a);
			}
			case "getData":
				s.telemetry.add(new LinkedHashMap<>(p));
				s.flowByDevice.merge(String.valueOf(p.get("deviceNo")), num(p.get("flow"), 0), Long::sum);
				return ok(null);

			// news and notices
			case "getNewsList":
				return ok(page(news(s.news, p.get("newsAreaBelongArea")), p, 10));
			case "studyNews":
				return ok(page(news(s.studyNews, or(p.get("areas"), HENAN)), p, 10));
			case "getNewsDetail":
			case "studyNewsDetail": {
				String nid = or(id, p.get("id"));
				for (News n : name.equals("studyNewsDetail") ? s.studyNews : s.news)
					if (n.newsAreaId.equals(nid)) return ok(n);
				return err("新闻不存在");
			}
			case "getNoticeList": {
				List<Notice> l = new ArrayList<>();
				for (Notice n : s.notices) if (n.levelcode.equals(or(p.get("levelcode"), HENAN))) l.add(n);
				l.sort(Comparator.comparing((Notice n) -> n.createTime).reversed());
				return ok(page(l, p, 10));
			}
			case "getNoticeDetail":
				for (Notice n : s.notices) if (n.notifyId.equals(p.get("id"))) return ok(n);
				return err("通知不存在");

			// 市县之窗, exams
			case "studyVideo":
			case "studyVideo2": {
				List<StudyVideo> l = new ArrayList<>();
				for (StudyVideo v : s.studyVideos) if (name.equals("studyVideo2") || under(v.areaNo, or(p.get("code"), HENAN))) l.add(v);
				l.sort(Comparator.comparingLong((StudyVideo v) -> v.createTime).reversed());
				JsonArray out = new JsonArray();
				for (StudyVideo v : page(l, p, 10)) {
					out.add(put(json(v), "videoId", v.id, "creator", v.userName, "playSecond", 0, "isFinish", "0"));
				}
				return ok(out);
			}
			case "getExamList":
			case "studyexam": {
				String area = name.equals("studyexam") ? "" : or(p.get("areaId"), HENAN);
				List<JsonObject> l = new ArrayList<>();
				for (Exam e : s.exams) {
					if (!under(e.areaId, area) && !under(area, e.areaId)) continue;
					Result r = s.results.get(p.get("userId") + "/" + e.id);
					JsonObject o = put(json(e), "score", r == null ? null : r.score, "isExam", r == null ? 0 : 1,
							"status", r == null ? 0 : r.status);
					o.remove("questions");
					l.add(o);
				}
				return ok(page(l, p, 10));
			}
			case "getPaper": {
				Exam e = s.exam(p.get("examId"));
				if (e == null) return err("考试不存在");
				JsonArray out = new JsonArray();
				for (Question q : e.questions) {
					JsonObject o = json(q);
					for (JsonElement a : o.getAsJsonArray("answers")) a.getAsJsonObject().remove("isCorrect");
					out.add(o);
				}
				return ok(out);
			}
			case "submitAnswer":
				if (s.exam(p.get("examId")) == null || s.user(p.get("userId")) == null || empty(p.get("quesId")))
					return err("参数错误");
				s.answers.put(p.get("userId") + "/" + p.get("examId") + "/" + p.get("quesId"), p.get("answer"));
				return ok(null);
			case "submitExam": {
				Exam e = s.exam(p.get("examId"));
				if (e == null) return err("考试不存在");
				if (s.user(p.get("userId")) == null) return err("用户不存在");
				double score = 0;
				for (Question q : e.questions) {
					String a = s.answers.get(p.get("userId") + "/" + e.id + "/" + q.id);
					Set<String> right = new HashSet<>();
					for (Option o : q.answers) if ("1".equals(o.isCorrect)) right.add(q.type == 3 ? o.answer : o.seqnum);
					Set<String> got = new HashSet<>(Arrays.asList(a == null ? new String[0] : q.type == 3 ? new String[]{a} : a.split("_")));
					got.remove("");
					if (!right.isEmpty() && right.equals(got)) score += Double.parseDouble(q.fraction);
				}
				Result r = new Result();
				r.score = score == Math.rint(score) ? String.valueOf((long) score) : String.valueOf(score);
				r.status = score >= Double.parseDouble(or(e.requireScore, "0")) ? 1 : 2;
				s.results.put(p.get("userId") + "/" + e.id, r);
				return ok(r.score);
			}

			// specials
			case "getSpecial": {
				List<Special> l = new ArrayList<>();
				for (Special x : s.specials) if (x.subjectName.contains(or(p.get("subjectName"), ""))) l.add(x);
				l.sort(Comparator.comparingLong((Special x) -> x.subjectTime).reversed());
				JsonArray out = new JsonArray();
				for (Special x : page(l, p, 10)) {
					int videos = 0, done = 0;
					for (Content c : x.contents) {
						if (c.contentVideo.isEmpty()) continue;
						videos++;
						Play pl = me == null ? null : s.specialPlays.get(me.userId + "/" + c.subjectContentId);
						if (pl != null && pl.isFinish == 1) done++;
					}
					JsonObject o = put(json(x), "subjectUserPercent", String.valueOf(videos == 0 ? 0 : done * 100 / videos));
					o.remove("contents");
					out.add(o);
				}
				return ok(out);
			}
			case "getSpecialDetailList": {
				Special x = null;
				for (Special y : s.specials) if (y.subjectId.equals(p.get("contentSubject"))) x = y;
				if (x == null) return err("专题不存在");
				JsonArray out = new JsonArray();
				for (Content c : page(x.contents, p, 30)) {
					String t = text(c.contentText);
					out.add(put(content(c, me), "contentText", t.length() > 60 ? t.substring(0, 60) : t));
				}
				return ok(out);
			}
			case "getSpecialDetail": {
				Content c = s.content(p.get("subjectContentId"));
				return c == null ? err("内容不存在") : ok(content(c, me));
			}
			case "updateVideoTime": {
				if (me == null) return err("请先登录");
				if (s.content(p.get("contentId")) == null) return err("内容不存在");
				Play pl = play(s.specialPlays, me.userId + "/" + p.get("contentId"), p);
				pl.playSecond = num(p.get("playTime"), pl.playSecond);
				pl.totalTime = num(p.get("totalTime"), pl.totalTime);
				return ok(null);
			}

			// remote education (远教)
			case "teachlist": {
				JsonArray out = new JsonArray();
				if (p.containsKey("areaNo")) {
					for (Column c : s.columns) {
						if (!c.areaNo.equals(p.get("areaNo"))) continue;
						JsonArray t2 = new JsonArray();
						for (Video v : c.videos) t2.add(put(brief(v, c), "description", v.description));
						out.add(put(new JsonObject(), "id", c.id, "columnName", c.columnName, "areaNo", c.areaNo, "teach2s", t2));
					}
					return ok(out);
				}
				String area = "2".equals(p.get("type")) ? HENAN : "0", kw = or(p.get("keyWords"), "");
				List<Video> l = new ArrayList<>();
				for (Column c : s.columns)
					if (c.areaNo.equals(area)) for (Video v : c.videos) if (v.title.contains(kw)) l.add(v);
				for (Video v : page(l, p, 10)) out.add(teach(v, me));
				return ok(out);
			}
			case "teachmore": {
				JsonArray out = new JsonArray();
				for (Column c : s.columns)
					if (c.id.equals(p.get("columnId"))) for (Video v : page(c.videos, p, 10)) out.add(brief(v, c));
				return ok(out);
			}
			case "getTeachVideoDetail": {
				Video v = s.video(p.get("id"));
				return v == null ? r(404, "视频不存在", null) : ok(v);
			}
			case "teachsave": {
				if (me == null) return err("请先登录");
				Video v = s.video(or(p.get("teachId"), p.get("id")));
				if (v == null) return err("视频不存在");
				Play pl = play(s.teachPlays, me.userId + "/" + v.id, p);
				pl.playSecond = num(p.get("playSecond"), pl.playSecond);
				return ok(null);
			}
			case "teachhistory":
			case "teachhistlist": {
				if (me == null) return err("请先登录");
				String area = p.containsKey("areaNo") ? p.get("areaNo") : "2".equals(p.get("type")) ? HENAN : "0";
				List<Map.Entry<String, Play>> l = new ArrayList<>();
				for (Map.Entry<String, Play> e : s.teachPlays.entrySet()) {
					Video v = s.video(e.getKey().substring(e.getKey().indexOf('/') + 1));
					if (e.getKey().startsWith(me.userId + "/") && v != null && s.columnOf(v).areaNo.equals(area)) l.add(e);
				}
				l.sort(Comparator.comparingLong((Map.Entry<String, Play> e) -> e.getValue().seq).reversed());
				JsonArray out = new JsonArray();
				for (Map.Entry<String, Play> e : page(l, p, 10)) {
					Video v = s.video(e.getKey().substring(e.getKey().indexOf('/') + 1));
					if (name.equals("teachhistlist")) {
						out.add(teach(v, me));
						continue;
					}
					int num = 1;
					for (int i = 0; i < v.files.size(); i++) if (v.files.get(i).id.equals(e.getValue().metaId)) num = i + 1;
					out.add(put(new JsonObject(), "id", v.id, "title", v.title, "description", v.description,
							"videoIcon", v.videoIcon, "viewVideoNum", String.valueOf(num)));
				}
				return ok(out);
			}
			case "getTeachDetail": {
				Video v = s.video(or(p.get("teachId"), p.get("id")));
				if (v == null) return err("视频不存在");
				Map<String, Object> r = ok(teach(v, me));
				r.put("totalCount", String.valueOf(comments(v.id, null).size()));
				return r;
			}
			case "getTeachCommentList": {
				List<Comment> l = comments(p.get("teachId"), null);
				JsonArray out = new JsonArray();
				for (Comment c : page(l, p, 10)) {
					User u = s.user(c.userId);
					JsonObject o = put(json(c), "creator", u.accountNo, "userName", u.userName, "hedUrl", u.headUrl,
							"has", me != null && s.likes.contains(me.userId + "/" + c.id));
					o.remove("userId");
					out.add(o);
				}
				Map<String, Object> r = ok(out);
				r.put("totalCount", String.valueOf(l.size()));
				return r;
			}
			case "putComment": {
				if (me == null) return err("请先登录");
				String text = p.get("comment");
				if (text == null || text.trim().isEmpty()) return err("请输入评论内容");
				if (s.video(p.get("teachId")) == null) return err("视频不存在");
				long t = System.currentTimeMillis();
				for (Comment c : s.comments) // a Volley retry of the same comment
					if (c.userId.equals(me.userId) && c.teachId.equals(p.get("teachId")) && c.comment.equals(text) && t - c.createTime < 10000)
						return ok(null);
				Comment c = new Comment();
				c.id = String.valueOf(++s.seq);
				c.userId = me.userId;
				c.teachId = p.get("teachId");
				c.comment = text;
				c.createTime = t;
				s.comments.add(c);
				return ok(null);
			}
			case "zanyixia": {
				if (me == null) return err("请先登录");
				Comment c = null;
				for (Comment x : s.comments) if (x.id.equals(p.get("commentId"))) c = x;
				if (c == null) return err("评论不存在");
				if (!s.likes.add(me.userId + "/" + c.id)) return err("你已经赞过了！");
				return ok(++c.agreeNum);
			}
			case "getMyComment": {
				if (me == null) return err("请先登录");
				JsonArray out = new JsonArray();
				for (Comment c : page(comments(null, me.userId), p, 10)) {
					JsonObject o = put(json(c), "teachName", s.video(c.teachId).title);
					o.remove("userId");
					out.add(o);
				}
				return ok(out);
			}

			// dead callers only: no content of their own here
			case "unitRank":
			case "materialout":
			case "materialin":
				return ok(new ArrayList<>());
			case "RankDetail":
			case "materialDetail":
				return err("内容不存在");
			default:
				return r(404, "接口不存在", null);
		}
	}

	// ---- helpers

	static Map<String, Object> r(int code, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	static Map<String, Object> ok(Object data) {
		return r(200, "成功", data);
	}

	static Map<String, Object> err(String msg) {
		return r(400, msg, null);
	}

	static JsonObject json(Object o) {
		return GSON.toJsonTree(o).getAsJsonObject();
	}

	/** Adds name/value pairs to o. */
	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static String text(String html) {
		return html.replaceAll("<[^>]*>", "").trim();
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	static int len(String v) {
		return v == null ? 0 : v.length();
	}

	static String or(String v, String d) {
		return empty(v) ? d : v;
	}

	static long num(String v, long d) {
		try {
			return (long) Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return d;
		}
	}

	static boolean isPhone(String v) {
		return v != null && v.matches("1\\d{10}");
	}

	static boolean isEmail(String v) {
		return v != null && v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** Area codes are 12 digits, two per level: 41 0100 000000 is inside 41 0000 000000. */
	static boolean under(String code, String area) {
		if (empty(area)) return true;
		while (area.length() > 2 && area.endsWith("00")) area = area.substring(0, area.length() - 2);
		return code != null && code.startsWith(area);
	}

	/** 1-based pageNo; pageSize (or "pageSize ") defaults to def. Past the end: []. */
	static <T> List<T> page(List<T> l, Map<String, String> p, int def) {
		int size = (int) Math.max(1, num(p.get("pageSize"), def)), from = (int) (Math.max(1, num(p.get("pageNo"), 1)) - 1) * size;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	Integer code(String to, String kind) {
		int c = 1000 + RND.nextInt(9000);
		s.codes.put(to, String.valueOf(c));
		send(kind, to, "您的验证码是" + c);
		return c;
	}

	/**
	 * Nothing is actually delivered here: each SMS or e-mail, such as a verification code from
	 * code() or a new password from findPwdEmail, is only appended to Store.outbox and printed to
	 * standard output. A test must therefore read codes from outbox or from Store.codes, since no
	 * phone or mailbox receives them.
	 */
	void send(String kind, String to, String text) {
		String line = kind + " -> " + to + ": " + text;
		s.outbox.add(line);
		System.out.println("[stubserver] " + line);
	}

	User newUser(String account, String tel, String email, String password) {
		User u = new User();
		u.userId = String.valueOf(++s.seq);
		u.accountNo = account;
		u.tel = tel;
		u.email = email;
		u.password = password;
		s.users.add(u);
		return u;
	}

	/** Define.User as login returns it: never the password. */
	static JsonObject user(User u, String token) {
		JsonObject o = put(json(u), "accessToken", token);
		o.remove("password");
		return o;
	}

	List<News> news(List<News> all, String area) {
		List<News> l = new ArrayList<>();
		for (News n : all) if (under(n.newsAreaBelongArea, area)) l.add(n);
		l.sort(Comparator.comparing((News n) -> n.createTime).reversed());
		return l;
	}

	/** Upserts a play record; metaId and isFinish come from the form, and isFinish stays 1 once set. */
	Play play(Map<String, Play> plays, String key, Map<String, String> p) {
		Play pl = plays.computeIfAbsent(key, k -> new Play());
		if (!empty(p.get("metaId"))) pl.metaId = p.get("metaId");
		if ("1".equals(p.get("isFinish"))) pl.isFinish = 1;
		pl.seq = ++s.seq;
		return pl;
	}

	JsonObject content(Content c, User me) {
		Play pl = me == null ? null : s.specialPlays.get(me.userId + "/" + c.subjectContentId);
		return put(json(c), "isFinish", pl == null ? 0 : pl.isFinish, "playSecond", pl == null ? 0 : pl.playSecond,
				"subjectContentUserPercent", c.contentVideo.isEmpty() ? -1 : pl == null ? 0 : pl.playSecond);
	}

	static JsonObject brief(Video v, Column c) {
		return put(new JsonObject(), "id", v.id, "title", v.title, "videoIcon", v.videoIcon, "columnId", c.id,
				"columnName", c.columnName, "areaNo", c.areaNo);
	}

	/** A video as Define.Teach: id == teachId == the video id; filePath and metaId of its first file. */
	JsonObject teach(Video v, User me) {
		Play pl = me == null ? null : s.teachPlays.get(me.userId + "/" + v.id);
		return put(brief(v, s.columnOf(v)), "teachId", v.id, "content", text(v.description), "creator", v.creator,
				"picPath", v.videoIcon, "filePath", v.files.isEmpty() ? "" : v.files.get(0).filePath,
				"metaId", v.files.isEmpty() ? "" : v.files.get(0).id, "playSecond", pl == null ? 0 : pl.playSecond,
				"isFinish", pl == null ? "0" : String.valueOf(pl.isFinish));
	}

	/** Comments of a video or of a user, newest first. */
	List<Comment> comments(String teachId, String userId) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : s.comments)
			if ((teachId == null || teachId.equals(c.teachId)) && (userId == null || userId.equals(c.userId))) l.add(c);
		l.sort(Comparator.comparingLong((Comment c) -> c.createTime).thenComparingLong(c -> num(c.id, 0)).reversed());
		return l;
	}
}
