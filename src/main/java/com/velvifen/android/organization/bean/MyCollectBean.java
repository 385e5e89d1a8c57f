/*
 * Data holder for one collected article: ids and text, two flags kept as strings and their counts
 * kept as ints, each with a plain getter and setter.
 */
package com.velvifen.android.organization.bean;

/**
 * One collected article; like and favorite are "1" when set, with their int counts, and its PDF
 * address kfzsURL.
 */
public class MyCollectBean {

	private String knowledgeId;
	private String title;
	private String author;
	private String like;
	private String favorite;
	/**
	 * The counts are separate from the flags. Setting like or favorite does not change likeCount
	 * or favoriteCount, so a caller must update each pair together.
	 */
	private int likeCount;
	private int favoriteCount;
	/**
	 * kfzsURL is stored as received, with no check that it is a valid address.
	 */
	private String kfzsURL;

	public String getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getKfzsURL() {
		return kfzsURL;
	}

	public void setKfzsURL(String kfzsURL) {
		this.kfzsURL = kfzsURL;
	}
}
