/*
 * Gson fills result from the JSON "result" array. A missing key leaves it null, and
 * CatalogListAdapter treats a null list as zero rows.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo;

import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.CategoryDetailsVO;

import java.util.List;

/**
 * Response of the retail category list web service
 * 
 */
public class CategoriesListResponseVO {

	private List<CategoryDetailsVO> result;

	public List<CategoryDetailsVO> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "CategoriesListResponseVO [result = " + result + "]";
	}
}
