package com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo;

import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.ShoppingCartVO;

import java.util.List;

/**
 * Response of the cart list web service of one retailer
 * 
 */
public class ShoppingCartListResponseVo {

	private List<ShoppingCartVO> result;

	private double totalAmount;

	public List<ShoppingCartVO> getResult() {
		return result;
	}

	/**
	 * The grand total: the sum of count × price of the rows, worked out afresh on each call so a
	 * count edit shows at once. With no rows it is the amount last set.
	 */
	public double getTotalAmount() {
		if (result != null) {
			double total = 0;
			for (ShoppingCartVO shoppingCartVO : result) {
				total += shoppingCartVO.getProductSubTotal();
			}
			totalAmount = total;
		}
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * Links every row back to this response, so that a row's refreshGrandTotal reads this total.
	 */
	public void prepareGrandTotalUpdate() {
		if (result != null) {
			for (ShoppingCartVO shoppingCartVO : result) {
				shoppingCartVO.setShoppingCartListResponseVo(this);
			}
		}
	}

	@Override
	public String toString() {
		return "ShoppingCartListResponseVo [result = " + result + ", totalAmount = " + totalAmount + "]";
	}
}
