/*
 * Holds the three string fields of an add-to-cart reply: a status code, a message and a status.
 * Each field starts as null until its setter is called.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

public class AddItemToCartVO {

	private String statuCode;

	private String messsge;

	private String status;

	public String getStatuCode ()
	{
		return statuCode;
	}

	public void setStatuCode (String statuCode)
	{
		this.statuCode = statuCode;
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

	@Override
	public String toString()
	{
		// The output is labelled "ClassPojo", not with this class's name.
		return "ClassPojo [statuCode = "+statuCode+", messsge = "+messsge+", status = "+status+"]";
	}
}
