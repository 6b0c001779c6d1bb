/*
 * Holds one dish as its raw JSON plus a selection flag, and sends both across a Parcel as an int
 * followed by the JSON text. Reading must follow that same order.
 */
package com.norrofen.bcbapp.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一道菜: 是否选中和它的数据，随FoodCategory一起打包传递
 */
public class FoodItem implements Parcelable {
    public boolean selected;
    public JSONObject objData;

    public FoodItem(boolean selected, JSONObject objData) {
        this.selected = selected;
        this.objData = objData;
    }

    private FoodItem(Parcel in) {
        selected = in.readInt() != 0;
        try {
            objData = new JSONObject(in.readString());
        } catch (JSONException e) {
            // Unparsable JSON text from the parcel gives an empty dish instead of an exception.
            objData = new JSONObject();
        }
    }

    public static final Creator<FoodItem> CREATOR = new Creator<FoodItem>() {
        @Override
        public FoodItem createFromParcel(Parcel in) {
            return new FoodItem(in);
        }

        @Override
        public FoodItem[] newArray(int size) {
            return new FoodItem[size];
        }
    };

    /**
     * 复制一份独立的数据，修改副本的number不影响原来的菜
     */
    @Override
    public FoodItem clone() {
        try {
            // Copies through toString and a reparse, so nested arrays and objects are new
            // instances too; a failed reparse yields an empty object.
            return new FoodItem(selected, new JSONObject(objData.toString()));
        } catch (JSONException e) {
            return new FoodItem(selected, new JSONObject());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 1 means selected and 0 not; the private constructor treats any nonzero value as true.
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(objData.toString());
    }
}
