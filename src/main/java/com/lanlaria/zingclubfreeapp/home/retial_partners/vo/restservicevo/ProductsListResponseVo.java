package com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo;

import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.ProductDetailsVO;

import java.util.List;

/**
 * Response of the product list web service of one retailer category
 * 
 */
public class ProductsListResponseVo {

	private List<ProductDetailsVO> result;

	public List<ProductDetailsVO> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "ProductsListResponseVo [result = " + result + "]";
	}
}
