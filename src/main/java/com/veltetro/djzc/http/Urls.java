/*
 * Holds the server addresses and endpoint paths as static constants, all fixed when the class is
 * first loaded. BMFU and farmer are built from BASE_URL at that moment, so they are complete
 * addresses that keep that base for the life of the process. Every api/ path stays relative and
 * only becomes a full address when RequestHelper prepends BASE_URL. Handing a page address to
 * RequestHelper would therefore put the base in front twice.
 */
package com.veltetro.djzc.http;

import com.veltetro.djzc.util.PropertiesHelper;

/**
 * 服务器地址与接口路径。接口路径相对于 BASE_URL（RequestHelper 以 BASE_URL + 路径 发送）；
 * 图片、视频的相对路径以 IMG_URL 为前缀。两者来自 assets/configuration.properties。
 */
public class Urls {

    /**
     * Must stay declared above BMFU and farmer: Java rejects a simple-name use of a static field
     * before its declaration, and those two copy this value when they are initialized.
     */
    public static final String BASE_URL = PropertiesHelper.getProperty("BASE_URL");
    public static final String IMG_URL = PropertiesHelper.getProperty("IMG_URL");

    // 网页
    public static final String BMFU = BASE_URL + "page/bmfw.html";
    /**
     * Both page addresses already include the base, so they are used as complete addresses and not
     * passed as RequestHelper paths.
     */
    public static final String farmer = BASE_URL + "page/farmer.html";

    // 账号
    public static final String login = "api/login";
    /**
     * Account paths are relative; for example, a RequestHelper built with register posts to
     * BASE_URL followed by api/register.
     */
    public static final String register = "api/register";
    public static final String sendMessage = "api/sendMessage";
    public static final String sendEmail = "api/sendEmail";
    public static final String regEmail = "api/regEmail";
    public static final String findPassWordSms = "api/findPassWordSms";
    public static final String findPwdEmail = "api/findPwdEmail";
    public static final String reSetPassWord = "api/reSetPassWord";
    public static final String updatePwd = "api/updatePwd";
    public static final String updateUser = "api/updateUser";
    public static final String uploadImg = "api/uploadImg";
    public static final String uploadImgPath = "api/uploadImgPath";
    public static final String feedback = "api/feedback";

    // 应用
    public static final String checkUpdate = "api/checkUpdate";
    public static final String getBanner = "api/getBanner";
    public static final String getData = "api/getData";
    public static final String sendXingwei = "api/sendXingwei";

    // 新闻、通知
    public static final String getNewsList = "api/getNewsList";
    public static final String getNewsDetail = "api/getNewsDetail";
    public static final String studyNews = "api/studyNews";
    public static final String studyNewsDetail = "api/studyNewsDetail";
    public static final String getNoticeList = "api/getNoticeList";
    public static final String getNoticeDetail = "api/getNoticeDetail";

    // 市县之窗、考试
    public static final String studyVideo = "api/studyVideo";
    public static final String studyVideo2 = "api/studyVideo2";
    public static final String getExamList = "api/getExamList";
    public static final String studyexam = "api/studyexam";
    public static final String getPaper = "api/getPaper";
    public static final String submitAnswer = "api/submitAnswer";
    public static final String submitExam = "api/submitExam";

    // 党建专题、资料
    public static final String getSpecial = "api/getSpecial";
    public static final String getSpecialDetailList = "api/getSpecialDetailList";
    public static final String getSpecialDetail = "api/getSpecialDetail";
    public static final String updateVideoTime = "api/updateVideoTime";
    public static final String materialout = "api/materialout";
    public static final String materialin = "api/materialin";
    public static final String materialDetail = "api/materialDetail";
    public static final String unitRank = "api/unitRank";
    public static final String RankDetail = "api/RankDetail";

    // 远程教育
    public static final String teachlist = "api/teachlist";
    public static final String teachhistlist = "api/teachhistlist";
    public static final String teachhistory = "api/teachhistory";
    public static final String teachmore = "api/teachmore";
    public static final String getTeachDetail = "api/getTeachDetail";
    public static final String teachsave = "api/teachsave";
    public static final String getTeachCommentList = "api/getTeachCommentList";
    public static final String putComment = "api/putComment";
    public static final String zanyixia = "api/zanyixia";
    public static final String getTeachVideoDetail = "api/getTeachVideoDetail";
    public static final String getMyComment = "api/getMyComment";
}
