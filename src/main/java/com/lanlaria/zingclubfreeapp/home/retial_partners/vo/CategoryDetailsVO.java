package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

/**
 * VO class to hold one category of the retail category list web service response
 * 
 */
public class CategoryDetailsVO {

	private String categoryId;

	private String categoryName;

	public String getCategoryId ()
	{
		return categoryId;
	}

	public void setCategoryId (String categoryId)
	{
		this.categoryId = categoryId;
	}

	public String getCategoryName ()
	{
		return categoryName;
	}

	public void setCategoryName (String categoryName)
	{
		this.categoryName = categoryName;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [categoryId = "+categoryId+", categoryName = "+categoryName+"]";
	}
}
