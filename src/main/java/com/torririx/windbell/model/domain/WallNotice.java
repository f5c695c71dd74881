/*
 * Serializable pair of a wall comment and the wall detail it appears with; both are null until
 * set.
 */
package com.torririx.windbell.model.domain;

import java.io.Serializable;

public class WallNotice implements Serializable {
	private WallComment wallComment;
	private WallDetail wallDetail;

	public WallComment getWallComment() {
		return wallComment;
	}

	public WallDetail getWallDetail() {
		return wallDetail;
	}

	public void setWallComment(WallComment wallComment) {
		this.wallComment = wallComment;
	}

	public void setWallDetail(WallDetail wallDetail) {
		this.wallDetail = wallDetail;
	}

	@Override
	public String toString() {
		return "WallNotice [wallComment=" + wallComment + ", wallDetail="
				+ wallDetail + "]";
	}

}
