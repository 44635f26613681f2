/*
 * Holds one activity entry made of three strings: a link, an icon and a title. It is Serializable,
 * so it can travel inside ActivityResult.
 */
package cn.raldetra.ebp.entity;

import java.io.Serializable;

public class Activity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String link_url;
	private String ico_url;
	private String title;
	public Activity() {
		
	}
	public Activity(String link_url, String ico_url, String title) {
		super();
		this.link_url = link_url;
		this.ico_url = ico_url;
		this.title = title;
	}
	
	public String getLink_url() {
		return link_url;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public String getIco_url() {
		return ico_url;
	}
	public void setIco_url(String ico_url) {
		this.ico_url = ico_url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
