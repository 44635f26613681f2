/*
 * Wraps a list of MainGvCategory entries. The no-argument constructor leaves the list null, and a
 * list passed in is stored as is, not copied.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class MainCategory {
	private List<MainGvCategory> category;

	public MainCategory(List<MainGvCategory> category) {
		super();
		this.category = category;
	}

	public MainCategory() {
		super();
	}

	public List<MainGvCategory> getCategory() {
		return category;
	}

	public void setCategory(List<MainGvCategory> category) {
		this.category = category;
	}
}
