/*
 * Holds the reply to ordering the cart: a grand total, a retail id, a message, a status and a
 * status code. All five are strings, so the grand total arrives unparsed.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

public class OrderCartItemsVO {

	/**
	 * Stored as text; a caller must parse it before doing arithmetic, and it is null if never set.
	 */
	private String grandTotal;

	private String retailId;

	private String messsge;

	private String status;

	private String statusCode;

	public String getRetailId ()
	{
		return retailId;
	}

	public void setRetailId (String retailId)
	{
		this.retailId = retailId;
	}

	public String getStatusCode ()
	{
		return statusCode;
	}

	public void setStatusCode (String statusCode)
	{
		this.statusCode = statusCode;
	}

	public String getMesssge ()
	{
		return messsge;
	}

	public void setMesssge (String messsge)
	{
		this.messsge = messsge;
	}

	public String getStatus ()
	{
		return status;
	}

	public void setStatus (String status)
	{
		this.status = status;
	}

	public String getGrandTotal ()
	{
		return grandTotal;
	}

	public void setGrandTotal (String grandTotal)
	{
		this.grandTotal = grandTotal;
	}

	@Override
	public String toString()
	{
		// The fields are printed in a different order from the one they are declared in, and the
		// label is "ClassPojo".
		return "ClassPojo [retailId = "+retailId+", statusCode = "+statusCode+", messsge = "+messsge+", status = "+status+", grandTotal = "+grandTotal+"]";
	}
}
