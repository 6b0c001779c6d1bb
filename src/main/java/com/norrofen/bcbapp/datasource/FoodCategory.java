/*
 * Groups food items under one category name and flattens them for a list where position 0 is the
 * name and later positions are the items. It is Parcelable: writeToParcel stores the name, the
 * count and each item in order, and the private constructor reads them back in that same order.
 * cloneSelect and resetState work on the items' selected flags.
 */
package com.norrofen.bcbapp.datasource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 食物列表，封装为一个class，重写parcelable接口
 */
public class FoodCategory implements Parcelable{
    private String mCategoryName;
    /**
     * Public and mutable; the parcel records its size at the moment of writing.
     */
    public List<FoodItem> mCategoryItem = new ArrayList<>();
    private FoodCategory(Parcel in) {
        mCategoryName = in.readString();
        // The count must be read before the items, matching the order in writeToParcel.
        int nSize = in.readInt();
        for(int i=0;i<nSize;i++)
        {
            FoodItem itemValue = in.readParcelable(FoodItem.class.getClassLoader());
            mCategoryItem.add(itemValue);
        }
    }

    public static final Creator<FoodCategory> CREATOR = new Creator<FoodCategory>() {
        @Override
        public FoodCategory createFromParcel(Parcel in) {
            return new FoodCategory(in);
        }

        @Override
        public FoodCategory[] newArray(int size) {
            return new FoodCategory[size];
        }
    };

    public FoodCategory(String mCategroyName) {
        this.mCategoryName = mCategroyName;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void addItem(FoodItem pItem)
    {
        this.mCategoryItem.add(pItem);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCategoryName);
        dest.writeInt(mCategoryItem.size());
        for(int i=0;i<mCategoryItem.size();i++)
        {
            dest.writeParcelable(mCategoryItem.get(i),flags);
        }
    }

    /**
     * Position 0 gives the name String and position p>0 gives item p-1. With 3 items, position 3
     * is the last item and position 4 throws.
     */
    public Object getItem(int pPosition)
    {
        if (pPosition == 0)
        {
            return mCategoryName;
        }
        else
        {
            return mCategoryItem.get(pPosition-1);
        }
    }
    public int getItemCount()
    {
        // One more than the item count, for the name row.
        return mCategoryItem.size()+1;
    }

    public int getOffsetCount()
    {
        // Half the items rounded up, plus one. For example, 5 items give 5/2 + 5%2 = 3, so the
        // result is 4.
        int nCount = (mCategoryItem.size() / 2 + mCategoryItem.size()%2);
        return nCount+1;
    }

    public FoodCategory cloneSelect()
    {
        // Stays null unless some item is selected, so callers get null rather than an empty
        // category.
        FoodCategory cItem = null;
        for (int i=0;i<mCategoryItem.size();i++)
        {
            FoodItem fItem = mCategoryItem.get(i);
            if (fItem.selected){
                if(cItem == null)
                {
                    cItem = new FoodCategory(mCategoryName);
                }
                // Stores the results of fItem.clone(), not the original items.
                cItem.addItem(fItem.clone());
            }
        }

        return cItem;
    }

    public void resetState()
    {
        for (int i=0;i<mCategoryItem.size();i++)
        {
            FoodItem fItem = mCategoryItem.get(i);
            // Clears the flag that cloneSelect checks.
            fItem.selected = false;
        }
    }
}
