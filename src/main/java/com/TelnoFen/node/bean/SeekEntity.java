/*
 * Serializable comment entry naming its writer (uid, name), the user replied to (fid, fName) and
 * its text. Equality rests on id alone, which lets MomentOperation drop a comment from a list
 * using a blank instance that holds only the id.
 */
package com.TelnoFen.node.bean;

import java.io.Serializable;

public class SeekEntity  implements Serializable{
	private static final long serialVersionUID = -4535040012000203009L;
	public int id;
	public int uid;
	public String name;
	public int fid;
	public String fName;
	public String content;

	public SeekEntity() {

	}

	/**
	 * id stays 0 here until setId supplies it.
	 */
	public SeekEntity(int uid, String name, int fid, String fName, String content) {
		this.uid = uid;
		this.name = name;
		this.fid = fid;
		this.fName = fName;
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// The label id prints uid, not the id field.
		return "SeekEntity [id=" + uid + ", name=" + name + ", fid=" + fid + ", fName=" + fName + ", content=" + content + "]";
	}

	/**
	 * Compares only id, so entries that differ in every other field are equal, and two never given
	 * an id both hold 0 and match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SeekEntity) {
			SeekEntity another = (SeekEntity)o;
			if (this.id == another.id) {
				return true;
			}
		}
		return false;
	}
}
