package com.lanlaria.zingclubfreeapp.home.retial_partners.vo;

/**
 * One retailer that has items in the user's cart. It has the same wire fields as a retailer of
 * the retailer list (retailId, retailName), so it is that VO.
 */
public class AddToCartRetailerDetailsVO extends RetailerDetailsVO {
}
