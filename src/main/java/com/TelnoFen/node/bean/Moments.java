/*
 * Serializable data holder for one moment post: author, text, location, visibility, anonymity,
 * like and comment counts, and lists of image URLs, likers and comments. MomentOperation edits
 * isLiked, likeCount, commentCount, likeList and seekList in place after server calls succeed.
 */
package com.TelnoFen.node.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类说明：朋友圈实体类
 *
 */
public class Moments implements Serializable {
	/**
	 * Fixed so that serialized moments stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -405996723024733831L;

	public int id;
	public int recid;
	public String sid;
	public String pid;
	public String recName;
	public String avatar;
	public String content;
	public String address;
	public String mapX;
	public String mapY;
	public int see;
	public int isAnony;
	public boolean isShowAdds;
	public int likeCount;
	public int commentCount;
	public String createData;
	public boolean isLiked;

	public ArrayList<String> imageUrls;
	/**
	 * likeList and seekList may be null until MomentOperation creates them empty on the first add
	 * or remove.
	 */
	public ArrayList<LikePeople> likeList;
	public ArrayList<SeekEntity> seekList;

	@Override
	public String toString() {
		// Labelled ItemEntity, it prints createData under the name createTime and leaves out sid,
		// pid, see and isAnony.
		return "ItemEntity [id=" + id + ", recid=" + recid + ", recName=" + recName + ", avatar=" + avatar + ", content=" + content + ", address=" + address + ", mapX=" + mapX + ", mapY=" + mapY + ", isShowAdds=" + isShowAdds + ", likeCount=" + likeCount + ", commentCount=" + commentCount + ", createTime=" + createData + ", imageUrls=" + imageUrls + ", likeList=" + likeList
				+ ", seekList=" + seekList + "]";
	}

}
