/*
 * Response envelopes. BaseModel<T> carries a numeric code, a message and a payload of type T, and
 * each nested subclass fixes T to one Define record or to a list of them. Java erases type
 * arguments, but a subclass's generic superclass keeps them. That is why a concrete class such as
 * UserModel.class, passed to RequestHelper in SendDataService, can name the payload type at
 * runtime. A few wrappers add a field beside data, such as totalCount or accessToken.
 */
package com.veltetro.djzc.model;

import java.io.Serializable;
import java.util.List;

public class Model {

	/**
	 * Extends the raw BaseModel, so data is typed Object; xiazai starts at 0.
	 */
	public static class Book extends BaseModel{
		public String title;
		public int logo;
		public int detail;
		public int xiazai=0;
	}
	
	public static class ApkModel extends BaseModel<Define.Apk> {

	}

	/**
	 * data is an Integer, and accessToken travels beside it rather than inside data.
	 */
	public static class SMS extends BaseModel<Integer> {
		public String accessToken;
	}

	public static class BaseTestPaper extends BaseModel<List<Define.TestPaper>> {

	}

	public static class UserModel extends BaseModel<Define.User> {

	}
	
	public static class StudyVideoList extends BaseModel<List<Define.StudyVideo>> {

	}

	public static class BaseBannerList extends BaseModel<List<Define.Banner>> {

	}

	/**
	 * totalCount sits beside the list, held as a String.
	 */
	public static class CommentList extends BaseModel<List<Define.Comment>> {
		public String totalCount;
	}

	public static class MyCommentList extends BaseModel<List<Define.MyComment>> {

	}

	public static class TeachList extends BaseModel<List<Define.Teach>> {
	}

	public static class TeachMoreList extends BaseModel<List<Define.TeachMore>> {

	}

	public static class TeachHistList extends BaseModel<List<Define.TeachHist>> {

	}

	public static class TeachModel extends BaseModel<Define.Teach> {
		public String totalCount;
	}
	
	public static class StudyVideoModel extends BaseModel<Define.StudyVideo> {
		
	}
	
	public static class BaseString extends BaseModel<String> {

	}
	
	/**
	 * Shares its simple name with Define.Teach2s, so code that uses both must qualify one of them.
	 */
	public static class Teach2s extends BaseModel<Define.Teach2s> {
		
	}
	
	public static class BaseFarmInfoList extends BaseModel<List<Define.FarmItem>> {
		
	}

	public static class BaseFarmInfo extends BaseModel<Define.FarmItem> {
		
	}
	
	public static class BaseFarmPriceList extends BaseModel<List<Define.FarmPrice>> {
		
	}
	
	public static class BaseFarmItemPriceList extends BaseModel<Define.FarmDetailPriceParent> {
		
	}
	
	public static class BaseExamList extends BaseModel<List<Define.Exam>> {
		
	}
	
	public static class BaseNewsList extends BaseModel<List<Define.News>> {
		
	}
	
	public static class BaseNews extends BaseModel<Define.News> {
		
	}
	
	public static class BaseNoticeList extends BaseModel<List<Define.Notice>> {
		
	}
	
	public static class BaseNotice extends BaseModel<Define.Notice> {
		
	}
	
	public static class BaseSpecialList extends BaseModel<List<Define.Special>> {
		
	}
	
	public static class BaseSpecialContentList extends BaseModel<List<Define.SpecialContent>> {
		
	}
	
	public static class BaseSpecialContent extends BaseModel<Define.SpecialContent> {
		
	}
	
	public static class UnitRankList extends BaseModel<List<Define.UnitRanking>> {
		
	}
	
	public static class PersonRankList extends BaseModel<List<Define.PersonRanking>> {
		
	}
	
	public static class MaterialOutList extends BaseModel<List<Define.MaterialOut>> {
		
	}
	
	public static class MaterialInList extends BaseModel<List<Define.MaterialIn>> {
		
	}
	
	public static class MaterialDetailList extends BaseModel<List<Define.MateriaDetail>> {
		
	}
	
	/**
	 * Despite the List suffix, data is a single Define.PersonDetail.
	 */
	public static class PersonDetailList extends BaseModel<Define.PersonDetail> {
		
	}
	
	public static class BaseMateriaDetail extends BaseModel<Define.MateriaDetail> {
		
	}
	
	public static class BaseTeachVideoDetail extends BaseModel<Define.TeachVideoDetail> {
		
	}
	
	public static class BaseModel<T> implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized forms compatible while the fields stay
		 * compatible. Serialization still fails when data holds a non-Serializable value, such as
		 * a Define.News.
		 */
		private static final long serialVersionUID = 1L;
		public int code;
		public String msg;
		public T data;
	}
}
