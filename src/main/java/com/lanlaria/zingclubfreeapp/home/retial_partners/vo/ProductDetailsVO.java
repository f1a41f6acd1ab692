package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

/**
 * VO class to hold one product of the product list web service response
 * 
 */
public class ProductDetailsVO {

	private String productId;

	private String productName;

	private String productPrice;

	private String productImage;

	private String productDescription;

	public String getProductId ()
	{
		return productId;
	}

	public void setProductId (String productId)
	{
		this.productId = productId;
	}

	public String getProductName ()
	{
		return productName;
	}

	public void setProductName (String productName)
	{
		this.productName = productName;
	}

	public String getProductPrice ()
	{
		return productPrice;
	}

	public void setProductPrice (String productPrice)
	{
		this.productPrice = productPrice;
	}

	public String getProductImage ()
	{
		return productImage;
	}

	public void setProductImage (String productImage)
	{
		this.productImage = productImage;
	}

	public String getProductDescription ()
	{
		return productDescription;
	}

	public void setProductDescription (String productDescription)
	{
		this.productDescription = productDescription;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [productId = "+productId+", productName = "+productName+", productPrice = "+productPrice+", productImage = "+productImage+", productDescription = "+productDescription+"]";
	}
}
