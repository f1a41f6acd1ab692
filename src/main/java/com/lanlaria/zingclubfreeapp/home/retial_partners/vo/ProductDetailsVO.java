/*
 * Holds one product as Gson fills it from the JSON keys productId, productName, productPrice,
 * productImage and productDescription. There are no setters, so values come only from
 * deserialisation.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

/**
 * VO class to hold one product of the product list web service response
 * 
 */
public class ProductDetailsVO {

	private String productId;

	private String productName;

	/**
	 * Price is kept as text. ScreenSlidePageFragment shows it after the rupee symbol without
	 * parsing it.
	 */
	private String productPrice;

	private String productImage;

	private String productDescription;

	public String getProductId ()
	{
		return productId;
	}

	public String getProductName ()
	{
		return productName;
	}

	public String getProductPrice ()
	{
		return productPrice;
	}

	public String getProductImage ()
	{
		return productImage;
	}

	public String getProductDescription ()
	{
		return productDescription;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [productId = "+productId+", productName = "+productName+", productPrice = "+productPrice+", productImage = "+productImage+", productDescription = "+productDescription+"]";
	}
}
