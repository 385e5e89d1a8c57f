package com.velvifen.android.organization.bean;

/**
 * One collected article; like and favorite are "1" when set, with their int counts.
 */
public class MyCollectBean {

	private String knowleggeId;
	private String title;
	private String author;
	private String like;
	private String favorite;
	private int likeCount;
	private int favoriteCount;

	public String getKnowleggeId() {
		return knowleggeId;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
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
}
