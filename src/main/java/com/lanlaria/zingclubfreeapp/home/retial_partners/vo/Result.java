/*
 * Holds one cart line: an item count, a unit price and a sub-order id. The two numbers are
 * primitives, so unset they read 0 and 0.0 rather than null.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

public class Result {

	private int productCount;

	/**
	 * A double, so sums of prices can show binary rounding, for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double productPrice;

	private String subOrderId;

	public double getProductPrice ()
	{
		return productPrice;
	}

	public void setProductPrice (double productPrice)
	{
		this.productPrice = productPrice;
	}

	public String getSubOrderId ()
	{
		return subOrderId;
	}

	public void setSubOrderId (String subOrderId)
	{
		this.subOrderId = subOrderId;
	}

	public int getProductCount ()
	{
		return productCount;
	}

	public void setProductCount (int productCount)
	{
		this.productCount = productCount;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [productCount = "+productCount+", productPrice = "+productPrice+", subOrderId = "+subOrderId+"]";
	}
}
