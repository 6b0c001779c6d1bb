/*
 * Builds the fixed rows of a profile edit form: name, phone, a change-password header, password
 * and confirm password. The rows are created once, on the first update. After that only the name
 * and phone values are refreshed from a user JSON object, by default the one held by the app's
 * user center. The password rows keep whatever value they were given.
 */
package com.norrofen.bcbapp.datasource;

import com.norrofen.bcbapp.system.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditProfileDataSource extends DataSource{
    /**
     * One row: a label, its current text, and whether it is a section header or an editable field.
     */
    public class EditProfileItem
    {
        private String _strName;
        private String _strValue;
        private int _nType;

        /**
         * Set only on the two password rows.
         */
        public boolean pwdStyle = false;

        public static final int TYPE_ITEM_HEADER = 0;
        public static final int TYPE_ITEM_CONTENT = 1;

        public EditProfileItem(String strName,String strValue,int nType)
        {
            _strName = strName;
            _strValue = strValue;
            _nType = nType;
        }

        public int getType()
        {
            return _nType;
        }

        public String getName()
        {
            return _strName;
        }

        public String getValue()
        {
            return _strValue;
        }

        public void setValue(String strValue)
        {
            _strValue = strValue;
        }
    }


    public List<EditProfileItem> listCategoryData = new ArrayList<>();

    public EditProfileDataSource(DataSourceDelegate delegate) {
        super(delegate);
        isContentArray = false;
    }

    public void updateProfileInfo()
    {
        // Reads the current user object from AppUtil's user center and reuses the JSON overload.
        updateProfileInfo(AppUtil.getInstance().userCenter.getUserInfo());
    }

    public void updateProfileInfo(JSONObject objItem)
    {
        // Rows are built only while the list is empty, so repeated calls keep the same row objects
        // and their typed values.
        if(listCategoryData.size() == 0)
        {
            EditProfileItem valueItem = new EditProfileItem("姓名:","",EditProfileItem.TYPE_ITEM_CONTENT);
            listCategoryData.add(valueItem);
            valueItem = new EditProfileItem("电话:","",EditProfileItem.TYPE_ITEM_CONTENT);
            listCategoryData.add(valueItem);
            valueItem = new EditProfileItem("修改密码","",EditProfileItem.TYPE_ITEM_HEADER);
            listCategoryData.add(valueItem);
            valueItem = new EditProfileItem("密        码:","",EditProfileItem.TYPE_ITEM_CONTENT);
            listCategoryData.add(valueItem);
            valueItem.pwdStyle = true;
            valueItem = new EditProfileItem("确认密码:","",EditProfileItem.TYPE_ITEM_CONTENT);
            listCategoryData.add(valueItem);
            valueItem.pwdStyle = true;
        }

        //解析json数据
        EditProfileItem valueItem = listCategoryData.get(0);
        // A missing userName yields an empty string rather than null.
        valueItem.setValue(objItem.optString(DataDefine.kUserName));
        valueItem = listCategoryData.get(1);
        valueItem.setValue(objItem.optString(DataDefine.kUserPhone));
    }
}
