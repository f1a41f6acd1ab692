/*
 * Gson fills result from the JSON "result" array. A missing key leaves it null, which
 * RetailersGridActivity handles like an empty list.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo;

import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.RetailerDetailsVO;

import java.util.List;

/**
 * Response of the retailer list web service
 * 
 */
public class RetailersListResponseVO {

	private List<RetailerDetailsVO> result;

	public List<RetailerDetailsVO> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "RetailersListResponseVO [result = " + result + "]";
	}
}
