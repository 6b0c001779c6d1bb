/*
 * Pages a menu of food categories. Each reply's list array holds categories, each named by its
 * type and filled from its list array. A refresh replaces listCategoryData, while load-more
 * appends to it. The count passed to fitItems sums each category's dishes halved and rounded up,
 * so canLoadMore compares that count, not the number of categories, with the page size.
 */
package com.norrofen.bcbapp.datasource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFoodDataSource extends ListDataSource {
    /**
     * Used instead of the inherited items list, which stays empty because parseContent is
     * overridden here.
     */
    public List<FoodCategory> listCategoryData = new ArrayList<>();

    public OrderFoodDataSource(DataSourceDelegate delegate) {
        super(delegate);
        isContentArray = false;
    }

    @Override
    public void parseContent(JSONObject jContent) throws JSONException {
        dataContent = jContent;
        JSONArray dataList = jContent.optJSONArray(LIST_MARK);
        if(dataList != null){
            int nCursor=jContent.optInt(CURSOR_MARK);
            cursor=String.format("%d",nCursor);
            switch (this.tag){
                case ProxyProtocol.URLRequestItemsRefresh:
                    //解析json数据

                    //获取数据
                    //创建列表
                    listCategoryData.clear();
                    int nCount = 0;
                    for (int i = 0 ; i < dataList.length(); i++) {
                        FoodCategory categoryOne = this.dataToCate(dataList.getJSONObject(i));
                        listCategoryData.add(categoryOne);
                        // getItemCount includes the name row, so subtract one to get the dish
                        // count.
                        int nCur = categoryOne.getItemCount()-1;
                        // Example: categories of 3 and 4 dishes add 2 + 2 = 4 to the page count.
                        nCount += (nCur / 2 + nCur%2);
                    }
                    fitItems(nCount);
                    break;
                case ProxyProtocol.URLRequestItemsLoadmore:
                    // nCount was declared in the refresh case and is shared across the switch, so
                    // it must be reset here.
                    nCount = 0;
                    for (int i = 0 ; i < dataList.length(); i++) {
                        FoodCategory categoryOne = this.dataToCate(dataList.getJSONObject(i));
                        listCategoryData.add(categoryOne);
                        int nCur = categoryOne.getItemCount()-1;
                        nCount += (nCur / 2 + nCur%2);
                    }
                    fitItems(nCount);
                    break;
                default:
                    break;
            }
        }
    }

    public FoodCategory dataToCate(JSONObject objItem)
    {
        FoodCategory categoryOne =new FoodCategory(objItem.optString(DataDefine.kFoodType));
        JSONArray listData = objItem.optJSONArray(DataDefine.kFoodList);
        for (int j = 0 ; j < listData.length(); j++) {
            JSONObject obj = listData.optJSONObject(j);
            categoryOne.addItem(new FoodItem(false,obj));
        }

        return categoryOne;
    }

    public ArrayList<FoodCategory> cloneSelect()
    {
        // Categories with no selected dish are left out, so an empty result means nothing is
        // selected.
        ArrayList<FoodCategory> listClone = new ArrayList<>();
        for (int i=0;i<listCategoryData.size();i++){
            FoodCategory itemFood = listCategoryData.get(i);
            FoodCategory itemClone= itemFood.cloneSelect();
            if (itemClone != null) {
                listClone.add(itemClone);
            }
        }
        return listClone;
    }

    public void resetState()
    {
        // Clears the selected flag on every dish in every category.
        for (int i=0;i<listCategoryData.size();i++){
            FoodCategory itemFood = listCategoryData.get(i);
            itemFood.resetState();
        }
    }
}
