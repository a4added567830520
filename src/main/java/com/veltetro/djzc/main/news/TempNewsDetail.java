/*
 * Holds fixed sample HTML paragraphs as public static strings. getRandomString picks one of seven
 * of them, using a new Random on each call.
 */
package com.veltetro.djzc.main.news;

import java.util.Random;

/**
 * Built-in sample article pieces (HTML) for NewsDetailFragment.getNewsString.
 */
public class TempNewsDetail {

	/**
	 * The newsf strings are not part of getRandomString's pool, which draws only from news2 to
	 * news8.
	 */
	public static String newsf1 = "<p>各地党组织认真组织党员开展集中学习，交流学习体会。</p>";
	public static String newsf2 = "<p>远程教育站点按时播放课程，党员群众踊跃参加。</p>";
	public static String newsf3 = "<p>基层党组织结合实际，为群众办实事、解难题。</p>";
	public static String newsf21 = "<p>农村党员学习种养技术，带头增收致富。</p>";
	public static String newsf22 = "<p>驻村工作队走访农户，了解群众生产生活情况。</p>";
	public static String newsf23 = "<p>志愿服务队深入社区，开展便民服务活动。</p>";
	public static String news2 = "<p>本周党员学习内容已更新，请按时参加学习。</p>";
	public static String news3 = "<p>各支部按计划召开组织生活会，开展批评与自我批评。</p>";
	public static String news4 = "<p>党员教育培训工作稳步推进，培训覆盖面不断扩大。</p>";
	public static String news5 = "<p>各地开展主题党日活动，重温入党誓词。</p>";
	public static String news6 = "<p>优秀共产党员先进事迹报告会在各地举行。</p>";
	public static String news7 = "<p>基层干部走进田间地头，帮助群众解决实际困难。</p>";
	public static String news8 = "<p>党员远程教育平台新增一批学习课程。</p>";

	/**
	 * One of the sample paragraphs news2 to news8, picked at random.
	 */
	public static String getRandomString() {
		String[] all = { news2, news3, news4, news5, news6, news7, news8 };
		// nextInt(7) returns 0 to 6, so any of the seven paragraphs can come up and the index
		// never runs past the array. Two calls in a row may return the same paragraph.
		return all[new Random().nextInt(all.length)];
	}
}
