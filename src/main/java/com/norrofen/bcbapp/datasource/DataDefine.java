/*
 * Holds fixed string keys for reading JSON fields, grouped by restaurant, food, user, order and
 * table, along with small integer codes for order status, table status and table type. The data
 * sources in this package look fields up through these constants. For example, kUserName and
 * kUserPhone fill the profile rows, kFoodType and kFoodList build food categories, and kOrderID is
 * the body of order actions.
 */
package com.norrofen.bcbapp.datasource;

public class DataDefine {

    public static final int LOGIN_REQUEST_CODE = 103;
    public static final int LOGOUT_REQUEST_CODE = 200;

    public static final String kScanning = "scanning";
    public static final String kStartLogin = "StartLogin";
    public static final String kToken = "clientSessionId";
    public static final String kJSONDATA = "jsonData";
    public static final String kTableItem = "tableItem";
    public static final String kJSONLIST = "jsonlist";
    public static final String kInvoiceTitle = "invoiceTitle";

    /*
    key: 餐厅
     */
    public static final String kRestTableNum = "tableNumber";
    public static final String kRestId = "restId";
    /**
     * Plain "name" key for a restaurant's display name.
     */
    public static final String kRestName = "name";
    public static final String kRestType = "shopType";
    public static final String kRestAddress = "address";
    public static final String kRestCost = "averageCost";
    public static final String kRestDistance = "distance";
    public static final String kRestDes = "description";
    public static final String kRestShopHours = "shopHours";
    public static final String kRestFav = "isFavorite";
    public static final String kRestImage = "image";
    /**
     * Same "phone" literal as kUserPhone, so both constants read the same field.
     */
    public static final String kRestPhone = "phone";

    /*
    key: 食品
     */
    public static final String kFoodId = "id";
    /**
     * Read from each dish object, apart from the category-level keys below.
     */
    public static final String kFoodNumber = "number";
    public static final String kCookName = "cookName";
    public static final String kCookTypeName = "cookTypeName";
    public static final String kFoodCost = "money";
    /**
     * Read by dataToCate as the category title. The same "type" literal also backs kUserType and
     * kTableType.
     */
    public static final String kFoodType = "type";
    /**
     * Names the array of dishes inside each category object.
     */
    public static final String kFoodList = "list";
    /**
     * Shares the "image" literal with kRestImage.
     */
    public static final String kFoodImage = "image";
    public static final String kFoodOrderList = "menusList";

    /*
    key: 用户
     */
    public static final String kUserAccount = "userId";
    public static final String kUserPwd = "password";
    public static final String kUserType="type";

    /**
     * Same "userId" literal as kUserAccount and kOrderUserID, so changing one leaves the others as
     * they are.
     */
    public static final String kUserId = "userId";
    /**
     * EditProfileDataSource copies this value into its first row.
     */
    public static final String kUserName = "userName";
    /**
     * EditProfileDataSource copies this value into its second row.
     */
    public static final String kUserPhone = "phone";
    public static final String kUserImage = "picture";

    public static final String kUSettingOrdered = "orderedNum";
    public static final String kUSettingNoOrder = "noOrderNum";
    public static final String kUSettingFavorityCount = "myFavorite";
    public static final String kUSettingOrderHistory = "orderHistory";

    public static final String kRestImageList = "images";
    public static final String kRestImageSrc = "str";
    public static final String kParcelableList = "parcelable";

    /*
    key: 订单
     */
    public static final String kOrderType = "ordertype";
    /**
     * Sent as the only field of the body posted by OrderOptionDataSource.
     */
    public static final String kOrderID = "orderId";
    public static final String kOrderNumber = "orderNumber";
    public static final String kOrderUserID = "userId";
    /**
     * Shares the "status" literal with kTableStatus.
     */
    public static final String kOrderState = "status";
    public static final String kOrderCreateDate = "createdDate";
    public static final String kOrderFoodNumber = "totalNum";
    public static final String kOrderPrice = "price";
    public static final String kOrderDescription = "description";
    public static final String kOrderFoodCount = "menusCount";

    /**
     * Order status codes 0, 1 and 2. Compare a parsed status against these names rather than raw
     * numbers.
     */
    public static final int kOrderStatusNone = 0;
    public static final int kOrderStatusFinish = 1;
    public static final int kOrderStatusHistory = 2;

    /*
    key: 桌子
     */
    public static final String kTableId = "tableId";
    public static final String kTableStatus = "status";
    public static final String kTableType = "type";
    public static final String kTableNum = "tableNumber";
    public static final String kTableSeatCount = "capacity";

    /**
     * Table status defines only 0 and 2 here; 1 has no name in this class.
     */
    public static final int kTableStatusIdle = 0;
    public static final int kTableStatusUsed = 2;

    /**
     * Table type codes 0 and 1, read under the "type" key.
     */
    public static final int kTableTypeNormal = 0;
    public static final int kTableTypeCom = 1;

    /*
    参数key
     */
    public static final String kParamTableSeat = "paramtableseat";
    /**
     * Parameter keys whose values are separate from the JSON field names above.
     */
    public static final String kParamTableNum = "tablenum";

}
