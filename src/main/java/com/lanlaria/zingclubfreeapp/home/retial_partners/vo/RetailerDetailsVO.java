/*
 * Holds one retailer's id, cashback, image and name, all kept as strings with plain getters and
 * setters.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

/**
 * VO class to hold retailer details of the retailer list web service response 
 * 
 *
 */
public class RetailerDetailsVO {
	
	private String retailId;

	/**
	 * Kept as a string, so no numeric or percentage format is enforced here.
	 */
	private String retailCashback;

	/**
	 * A plain string with no format check; whatever was set is returned unchanged.
	 */
	private String retailImage;

	private String retailName;

	public String getRetailId ()
	{
		return retailId;
	}

	public void setRetailId (String retailId)
	{
		this.retailId = retailId;
	}

	public String getRetailCashback ()
	{
		return retailCashback;
	}

	public void setRetailCashback (String retailCashback)
	{
		this.retailCashback = retailCashback;
	}

	public String getRetailImage ()
	{
		return retailImage;
	}

	public void setRetailImage (String retailImage)
	{
		this.retailImage = retailImage;
	}

	public String getRetailName ()
	{
		return retailName;
	}

	public void setRetailName (String retailName)
	{
		this.retailName = retailName;
	}

	@Override
	public String toString()
	{
		// Prints all four fields under the generic "ClassPojo" label; a null field appears as
		// "null".
		return "ClassPojo [retailId = "+retailId+", retailCashback = "+retailCashback+", retailImage = "+retailImage+", retailName = "+retailName+"]";
	}

}
