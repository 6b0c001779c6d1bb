/*
 * Opens order details by order id and order type and checks the text they show and the single
 * footer button. Its label and its action depend on the order's state: cancel for a pending order,
 * settle and then delete for a placed one. Each action must finish the screen with the "操作成功"
 * toast and change the server's order and table records.
 */
package com.norrofen.bcbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;

import com.norrofen.bcbapp.view.LoadingStatus;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h1200dp")
public class OrderDetailActivityTest extends AppTestBase {

    @Test
    public void showsTheOrderAndItsButtonCancelsSettlesOrDeletesByItsState() throws Exception {
        login(CUSTOMER);
        // With type 5 the title reads "待下单" and the footer offers "取消订单"; cancelling removes order
        // 1 and returns table 12 to status 0.
        OrderDetailActivity pending = open(1, 5);
        String shown = texts(pending.findViewById(R.id.ll_odl_content));
        assertTrue(shown, shown.contains("订单号：|202405010001|下单时间：|2024-05-01 12:10|菜品数量：|3|台面：|2|总价(元)：|52|"
                + "发票抬头：|上海某某科技有限公司|备注：|少辣|热菜|宫保鸡丁|单价：|32.0￥|数量：|1份|凉菜|拍黄瓜|单价：|10.0￥|数量：|2份|"));
        assertEquals("待下单", pending._titleView.getText().toString());
        act(pending, "取消订单");
        assertNull(server.findOrder(1));
        assertEquals(0, server.findTable(12).optInt("status"));

        // Order 2 opened with type 6 offers "结账"; settling sets its status to 2, and the same
        // order reopened then offers "删除订单".
        act(open(2, 6), "结账");
        assertEquals(2, server.findOrder(2).optInt("status"));

        act(open(2, 6), "删除订单");
        assertNull(server.findOrder(2));
    }

    @Test
    public void editOpensEvenWhenTheOrderCouldNotBeLoaded() {
        // Keeps the active network so it can be restored once the load has failed without one.
        NetworkInfo wifi = connectivity().getActiveNetworkInfo();
        network(null);
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent(OrderDetailActivity.class)
                .putExtra("jsonData", "{\"orderId\":1}").putExtra("ordertype", 5));
        LoadingStatus state = (LoadingStatus) detail.findViewById(R.id.g_loadstatus);
        waitFor(() -> state.getLoadState() == LoadingStatus.ERROR);
        network(wifi);
        // The edit button must still start EditOrderActivity even though the load ended in ERROR
        // and no order was shown.
        detail.rightButton.performClick();
        assertEquals(EditOrderActivity.class.getName(), started(detail).getComponent().getClassName());
    }

    private static OrderDetailActivity open(int orderId, int orderType) {
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent(OrderDetailActivity.class)
                .putExtra("jsonData", "{\"orderId\":" + orderId + "}").putExtra("ordertype", orderType));
        // Waits until the footer button has a label, which it gets only after the order has
        // loaded.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.btn_od_footer).length() > 0);
        return detail;
    }

    /**
     * The label is asserted first, so a wrong state fails here before any action runs; the toast
     * is reset so the final check sees only the toast from this click.
     */
    private static void act(OrderDetailActivity detail, String button) {
        assertEquals(button, text(detail.getWindow().getDecorView(), R.id.btn_od_footer));
        ShadowToast.reset();
        detail.findViewById(R.id.btn_od_footer).performClick();
        waitFor(detail::isFinishing);
        assertEquals("操作成功", toast());
    }
}
