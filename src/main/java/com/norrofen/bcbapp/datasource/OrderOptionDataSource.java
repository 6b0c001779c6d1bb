/*
 * Sends one of four order actions (cancel, delete, justFood, finish) as a POST whose JSON body
 * carries only the order id under orderId. Each action sets its own tag before posting, so the
 * delegate can tell which action finished or failed.
 */
package com.norrofen.bcbapp.datasource;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOptionDataSource  extends DataSource {
    public OrderOptionDataSource(DataSourceDelegate delegate) {
        super(delegate);
    }

    public void cancelOrder(String strFid)
    {
        sendOrderOption(ProxyProtocol.URLRequestCancelOrder,ProxyProtocol.cancelOrder(),strFid);
    }

    public void deleteOrder(String strFid)
    {
        sendOrderOption(ProxyProtocol.URLRequestDeleteOrder,ProxyProtocol.deleteOrder(),strFid);
    }

    public void justFood(String strFid)
    {
        sendOrderOption(ProxyProtocol.URLRequestJustFood,ProxyProtocol.justFood(),strFid);
    }

    public void finishOrder(String strFid)
    {
        sendOrderOption(ProxyProtocol.URLRequestFinishOrder,ProxyProtocol.finishOrder(),strFid);
    }

    private void sendOrderOption(int nTag,String strUrl,String strFid){
        // Set before post so the reply is reported under this action's tag.
        tag = nTag;
        try {
            JSONObject objBody = new JSONObject();
            objBody.put(DataDefine.kOrderID,strFid);
            post(strUrl,objBody.toString());
        } catch (JSONException e) {
            // If building the body fails, nothing is posted and the delegate is not called.
            e.printStackTrace();
        }
    }
}
