/*
 * Holds four display values (title, subtitle, image URL and an integer sort order), each with a
 * plain getter and setter. Nothing is checked, so nulls and any int order are kept as given, and
 * sortOrder defaults to 0.
 */
package com.vellenia.bc.data;

/**
 * Plain display model. Fields are protected so subclasses can fill them directly.
 */
public class DisplayItem
{
	protected String title;
	protected String subtitle;
	protected String imageUrl;
	protected int sortOrder;
	
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getSubtitle()
	{
		return subtitle;
	}
	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	public String getImageUrl()
	{
		return imageUrl;
	}
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	public int getSortOrder()
	{
		return sortOrder;
	}
	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}
}
