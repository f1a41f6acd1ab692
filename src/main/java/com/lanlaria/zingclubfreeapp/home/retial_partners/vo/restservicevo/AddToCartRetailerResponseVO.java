package com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo;

import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.AddToCartRetailerDetailsVO;

import java.util.List;

/**
 * Response of the web service that lists the retailers with items in the user's cart
 * 
 */
public class AddToCartRetailerResponseVO {

	private List<AddToCartRetailerDetailsVO> result;

	public List<AddToCartRetailerDetailsVO> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "AddToCartRetailerResponseVO [result = " + result + "]";
	}
}
