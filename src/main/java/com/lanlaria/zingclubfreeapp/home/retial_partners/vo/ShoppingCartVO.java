package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo.ShoppingCartListResponseVo;

/**
 * VO class to handle the  mapping of  shopping cart web service response
 * 
 *
 */


public class ShoppingCartVO {

	private String retailId;
	private int productCount;
	/**
	 * subTotal is a separate String and is not tied to productSubTotal.
	 */
	private String subTotal;
	private String categoryId;
	private double productPrice;
	private String productName;
	private String productImage;
	private String subOrderId;
	private String productId;
	private double productSubTotal;
	private ShoppingCartListResponseVo shoppingCartListResponseVo;
	
	
	/**
	 * @return the retailId
	 */
	
	public String getRetailId() {
		return retailId;
	}

	/**
	 * @param retailId
	 *            the retailId to set
	 */
	
	public void setRetailId(String retailId) {
		this.retailId = retailId;
	}

	/**
	 * @return the productCount
	 */
	
	public int getProductCount() {
		return productCount;
	}

	/**
	 * @param productCount
	 *            the productCount to set
	 */
	
	public void setProductCount(int productCount) {
		this.productCount = productCount;
		// The stored subtotal uses whatever price is held at this moment. Setting the count before
		// the price stores a stale figure; for example, count 3 with price still 0 gives 0.0.
		setProductSubTotal(productCount * productPrice);
	}

	/**
	 * @return the subTotal
	 */
	
	public String getSubTotal() {
		return subTotal;
	}

	/**
	 * @param subTotal
	 *            the subTotal to set
	 */
	
	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	/**
	 * @return the categoryId
	 */
	
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryId
	 *            the categoryId to set
	 */
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return the productPrice
	 */
	
	public double getProductPrice() {
		return productPrice;
	}

	/**
	 * @param productPrice
	 *            the productPrice to set
	 */
	
	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	/**
	 * @return the productName
	 */
	
	public String getProductName() {
		return productName;
	}

	/**
	 * @param productName
	 *            the productName to set
	 */
	
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * @return the subOrderId
	 */
	
	public String getSubOrderId() {
		return subOrderId;
	}

	/**
	 * @param subOrderId
	 *            the subOrderId to set
	 */
	
	public void setSubOrderId(String subOrderId) {
		this.subOrderId = subOrderId;
	}

	/**
	 * @return the productId
	 */
	
	public String getProductId() {
		return productId;
	}

	/**
	 * @param productId
	 *            the productId to set
	 */
	
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * @return the productSubTotal
	 */
	
	public double getProductSubTotal() {
		// Recomputed on every read from count times price, overwriting whatever setProductSubTotal
		// stored. For example, 3 × 49.5 gives 148.5.
		productSubTotal=getProductCount() * getProductPrice();
		return productSubTotal;
	}

	/**
	 * @param productSubTotal
	 *            the productSubTotal to set
	 */
	
	public void setProductSubTotal(double productSubTotal) {
		// A value set here lasts only until the next getProductSubTotal or setProductCount call.
		this.productSubTotal = productSubTotal;
	}

	
	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}
	
/**
 * Returns 0 when no ShoppingCartListResponseVo is attached. Otherwise it reads that object's total
 * afresh on each call.
 */
public double refreshGrandTotal()
{
	double retval=0;
	if(shoppingCartListResponseVo!=null)
	{
		retval=shoppingCartListResponseVo.getTotalAmount();
	}
	return retval;
}

	public void setShoppingCartListResponseVo(ShoppingCartListResponseVo shoppingCartListResponseVo) {
		this.shoppingCartListResponseVo = shoppingCartListResponseVo;
	}

	@Override
	public String toString() {
		// Prints the stored productSubTotal field, which can lag behind count × price until the
		// getter has run.
		return "ShoppingCartVO{" + "retailId='" + retailId + '\'' + ", productCount=" + productCount + ", subTotal='" + subTotal + '\''
				+ ", categoryId='" + categoryId + '\'' + ", productPrice=" + productPrice + ", productName='" + productName + '\''
				+ ", productImage='" + productImage + '\'' + ", subOrderId='" + subOrderId + '\'' + ", productId='" + productId + '\''
				+ ", productSubTotal=" + productSubTotal + '}';
	}

}
