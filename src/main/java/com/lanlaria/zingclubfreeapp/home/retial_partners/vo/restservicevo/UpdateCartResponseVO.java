package com.lanlaria.zingclubfreeapp.home.retial_partners.vo.restservicevo;

import com.lanlaria.zingclubfreeapp.home.retial_partners.vo.Result;

import java.util.List;

/**
 * Cart update sent to the server as the update_content parameter. Gson writes it with these
 * field names: countItems, status, message, statusCode and result (productCount, productPrice,
 * subOrderId per row).
 */
public class UpdateCartResponseVO {

	private int countItems;

	private String status;

	private String message;

	private String statusCode;

	private List<Result> result;

	public void setCountItems(int countItems) {
		this.countItems = countItems;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setResult(List<Result> result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "UpdateCartResponseVO [countItems = " + countItems + ", status = " + status + ", message = " + message
				+ ", statusCode = " + statusCode + ", result = " + result + "]";
	}
}
