/*
 * Turns an order reply into food categories. Each entry of the items array becomes a FoodCategory
 * named by its type field, holding one unselected FoodItem per entry of its list array. The list
 * is rebuilt from scratch on every successful reply.
 */
package com.norrofen.bcbapp.datasource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailDataSource extends DataSource {
    public List<FoodCategory> listCategoryData = new ArrayList<>();

    public OrderDetailDataSource(DataSourceDelegate delegate) {
        super(delegate);
        isContentArray = false;
    }

    @Override
    public void parseContent(JSONObject jContent) throws JSONException {
        // Kept before the loop, so dataContent is set even if a later entry throws.
        dataContent = jContent;
        //解析json数据
        //获取数据
        JSONArray dataList = jContent.optJSONArray("items");
        //创建列表
        listCategoryData.clear();
        // No items array gives an empty list.
        for (int i = 0 ; dataList != null && i < dataList.length(); i++) {
            FoodCategory categoryOne = this.dataToCate(dataList.getJSONObject(i));
            listCategoryData.add(categoryOne);
        }
    }

    public FoodCategory dataToCate(JSONObject objItem)
    {
        FoodCategory categoryOne =new FoodCategory(objItem.optString(DataDefine.kFoodType));
        JSONArray listData = objItem.optJSONArray(DataDefine.kFoodList);
        for (int j = 0 ; j < listData.length(); j++) {
            JSONObject obj = listData.optJSONObject(j);
            // Items start unselected; a non-object list entry is passed on as null.
            categoryOne.addItem(new FoodItem(false,obj));
        }

        return categoryOne;
    }
}
