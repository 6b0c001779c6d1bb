/*
 * Central list of backend endpoints and request tags. Each static method returns a full URL by
 * appending a path to BASE_URL, plus a cursor and page size for paged lists; no request is sent
 * here. The integer URLRequest* values are tags that data sources store before a request so
 * responses can be told apart, as RestDetailDataSource does for favourite calls.
 */
package com.norrofen.bcbapp.datasource;

public class ProxyProtocol {
	/**
	 * Read once when the class loads: the bcbapp.base.url system property if it is set, otherwise
	 * the built-in default.
	 */
	public static final String BASE_URL = System.getProperty("bcbapp.base.url", "http://www.app.example");
	/**
	 * Request tags. -1 marks no valid request, and the rest are distinct so one data source can
	 * tell which call a response belongs to.
	 */
	public static final int URLRequestInvalid = -1;
	public static final int URLRequestItemsRefresh = 0;
	public static final int URLRequestItemsLoadmore = 1;
	public static final int URLRequestCancelOrder = 2;
	public static final int URLRequestDeleteOrder = 3;
	public static final int URLRequestJustFood = 4;
	public static final int URLRequestFinishOrder = 5;
	public static final int URLRequestModifyUser = 6;
	public static final int URLRequestUploadFile = 7;
	public static final int URLRequestFav = 8;
	public static final int URLRequestUnFav = 9;
	
	/**
	 * Page size sent with paged list requests; foodListByRestaurantID uses a fixed 50 instead.
	 */
	public static final int kMaxPageCount = 30;
	
	/**
	 * Example: cursor "0" gives BASE_URL + "/restaurants?cursor=0&count=30". The cursor is
	 * appended as passed.
	 */
	public static String getRestaurantList(String strCursor) {
		String strResult = BASE_URL + "/restaurants?cursor=" + strCursor + "&count=" + kMaxPageCount;
		return strResult;
	}

	public static String favoriteResturant() {
		String strResult = BASE_URL + "/user/collection/collect";
		return strResult;
	}

	public static String deleteFavorite() {
		String strResult = BASE_URL + "/user/collection/cancel";
		return strResult;
	}

	public static String restaurantDetailByID(String strId) {
		String strResult = BASE_URL + "/restaurants/" + strId;
		return strResult;
	}

	public static String foodListByRestaurantID(String strId, String strCursor) {
		String strResult = BASE_URL + "/cookbooks?restId=" + strId + "&cursor="
				+ strCursor + "&count=50";
		return strResult;
	}

	public static String tableListWithRestaurantID(String strId, String strCursor) {
		String strResult = BASE_URL + "/tables?restId=" + strId + "&cursor="
				+ strCursor + "&count=" + kMaxPageCount;
		return strResult;
	}

	public static String scanCode(String strCode) {
		String strResult = BASE_URL + "/scancode/" + strCode;
		return strResult;
	}

	public static String myCenterInfo() {
		String strResult = BASE_URL + "/user/info";
		return strResult;
	}

	public static String login() {
		String strResult = BASE_URL + "/user/login";
		return strResult;
	}

	public static String regiest() {
		String strResult = BASE_URL + "/user/register";
		return strResult;
	}

	/**
	 * nType goes into the query as a number. This endpoint and the favourite and waiter lists name
	 * the size parameter pagecount rather than count.
	 */
	public static String getOrderList(int nType, String strCursor) {
		String strResult = BASE_URL + "/orders/page?type=" + nType + "&cursor="
				+ strCursor + "&pagecount=" + kMaxPageCount;
		return strResult;
	}

	public static String myFavoriteList(String strCursor) {
		String strResult = BASE_URL + "/user/mycollection?cursor=" + strCursor + "&pagecount=" + kMaxPageCount;
		return strResult;
	}
	
	/**
	 * The create and update paths, and the cancel, delete, urge and finish paths below, carry no
	 * identifier in the URL, unlike orderDetailByMid.
	 */
	public static String postOrderForm() {
		String strResult = BASE_URL + "/orders/new";
		return strResult;
	}

	public static String postUpdateOrderForm() {
		String strResult = BASE_URL + "/orders/update";
		return strResult;
	}
	
	public static String cancelOrder() {
		String strResult = BASE_URL + "/orders/cancel";
		return strResult;
	}

	public static String deleteOrder() {
		String strResult = BASE_URL + "/orders/delete";
		return strResult;
	}

	public static String justFood() {
		String strResult = BASE_URL + "/orders/urge";
		return strResult;
	}

	public static String finishOrder() {
		String strResult = BASE_URL + "/orders/finish";
		return strResult;
	}
	
	public static String orderDetailByMid(String strMid) {
		String strResult = BASE_URL + "/orders/" + strMid;
		return strResult;
	}

	/**
	 * The keyword is inserted into the query string exactly as given.
	 */
	public static String searchRestaurantByKey(String strKey, String strCursor) {
		String strResult = BASE_URL + "/restaurants/search?keyword=" + strKey
				+ "&cursor=" + strCursor + "&count=" + kMaxPageCount;
		return strResult;
	}

	public static String changeUserInfo() {
		String strResult = BASE_URL + "/user/modify";
		return strResult;
	}
	
	public static String uploadUserImage() {
		String strResult = BASE_URL + "/user/uploadportrait";
		return strResult;
	}
	
	public static String waiterTableInfo(String strCursor) {
		String strResult = BASE_URL + "/tables4waiter?cursor=" + strCursor + "&pagecount=" + kMaxPageCount;
		return strResult;
	}
}
