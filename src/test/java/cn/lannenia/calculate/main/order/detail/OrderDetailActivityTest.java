/*
 * Tests the order detail screen, with a fresh signed-in user in each test and a test server that
 * is stopped after each test. openNewOrder buys a service through the master detail screen and
 * starts the order screen from the intent that screen produced, so the order screen shows an order
 * the server really created. pay clicks pay, waits for the payment request, runs a hook, builds
 * PaymentActivity from the same intent and hands its result back to the order screen. The last two
 * tests build the screen from a hand-made intent or from no intent at all.
 */
package cn.lannenia.calculate.main.order.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.main.message.MessageTeamActivityNew;
import cn.lannenia.calculate.model.bean.order.OrderBean;

import com.google.gson.Gson;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
        AppState.signedIn(server, "13800000010");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Buys 月影's service (29.00) on the master detail screen and opens the order screen it starts. */
    private OrderDetailActivity openNewOrder() throws Exception {
        // Master id 105 and column -1 are passed as the extras the master screen reads at launch.
        Intent launch = new Intent().putExtra("master_id", 105L).putExtra("master_column", -1)
                .putExtra("master_name", "月影");
        final MasterDetailActivity master = Robolectric.buildActivity(MasterDetailActivity.class,
                launch.setClassName("cn.lannenia.calculate", MasterDetailActivity.class.getName())).setup().get();
        // Waiting until the server's name is shown ensures the master's details have loaded before
        // buy is clicked.
        TestServer.waitFor(() -> "月影".equals(((TextView) master.findViewById(R.id.tv_name)).getText().toString()));
        master.findViewById(R.id.tv_buy).performClick();
        final Intent[] next = new Intent[1];
        // Buying creates the order over the network first, so the launch is polled for. The
        // one-element array lets the lambda keep the intent for use after the wait.
        TestServer.waitFor(() -> (next[0] = shadowOf(master).getNextStartedActivity()) != null);
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(OrderDetailActivity.class, next[0]).setup().get();
    }

    /** Clicks pay, lets the Ping++ stand-in answer and hands its answer back to the order screen. */
    private void pay(OrderDetailActivity detail, Runnable beforeAnswer) throws Exception {
        detail.findViewById(R.id.bt_pay).performClick();
        final ShadowActivity shadow = shadowOf(detail);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Other requests for a result are skipped; only the one with the payment request code ends
        // the wait.
        TestServer.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null
                && started[0].requestCode == Pingpp.REQUEST_CODE_PAYMENT);
        // The hook runs after the payment request but before the payment activity produces its
        // answer, so a test can change the server in between.
        beforeAnswer.run();
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started[0].intent).create().get();
        // The payment activity's own result code and intent are delivered as if that activity had
        // finished.
        shadow.receiveResult(started[0].intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    @Test
    public void aNewOrderShowsItsDataAndAnUnpaidAnswerLetsTheUserPayAgain() throws Exception {
        OrderDetailActivity detail = openNewOrder();
        assertTrue(((TextView) detail.findViewById(R.id.order_number)).getText().toString().startsWith("订单号："));
        assertEquals("月影", ((TextView) detail.findViewById(R.id.tv_master_name)).getText().toString());
        assertEquals("¥29.00", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        // The private current field of the progress view is 1 for a new unpaid order, and it
        // reaches 3 after payment.
        assertEquals(1, (int) ReflectionHelpers.getField(detail.findViewById(R.id.order_progress), "current"));

        // With an empty hook and no paid answer set, the payment result leads to the not-installed
        // toast. The pay button is enabled again and the choice of method stays visible.
        pay(detail, () -> { });
        final View payButton = detail.findViewById(R.id.bt_pay);
        // Polling for the button being enabled again waits out the whole payment round trip.
        TestServer.waitFor(payButton::isEnabled);
        assertEquals("未安装客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rg_pay_method).getVisibility());
    }

    @Test
    public void aPaidOrderMovesOnAndThePaidDialogOpensTheChat() throws Exception {
        final OrderDetailActivity detail = openNewOrder();
        // The order id is read from the screen's private field so the server can mark the same
        // order paid.
        final long orderId = ReflectionHelpers.getField(detail, "orderId");
        detail.findViewById(R.id.bt_ali).performClick();
        Pingpp.answerPaidForTest(true);
        // markPaid must return true. The order is marked paid before the answer arrives, so the
        // screen's check after payment finds it paid.
        pay(detail, () -> assertTrue(server.markPaid(orderId)));

        // The paid dialog is added only after that check completes, so the test waits for its
        // fragment tag.
        TestServer.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("OrderPayDialog") != null);
        assertEquals(View.GONE, detail.findViewById(R.id.rg_pay_method).getVisibility());
        assertEquals(detail.getString(R.string.ali_payment), ((TextView) detail.findViewById(R.id.tv_pay_method)).getText().toString());
        assertEquals(detail.getString(R.string.consult_master), ((TextView) detail.findViewById(R.id.bt_pay)).getText().toString());
        assertEquals(3, (int) ReflectionHelpers.getField(detail.findViewById(R.id.order_progress), "current"));

        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("OrderPayDialog");
        dialog.getView().findViewById(R.id.tv_start).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageTeamActivityNew.class.getName(), chat.getComponent().getClassName());
        assertEquals(105L, chat.getLongExtra("master_id", 0));
        assertEquals(orderId, chat.getLongExtra("order_id", 0));
        // Starting the chat from the dialog also finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void amountsInYuanAreShownToTheCent() {
        // Amounts arrive as decimal yuan. 19.99 is shown as ¥19.99 and 0.29 as ¥0.29, always with
        // two decimals.
        OrderBean order = new Gson().fromJson("{\"order_id\":7,\"total_amount\":19.99,\"pay_amount\":0.29}",
                OrderBean.class);
        Intent intent = new Intent().setClassName("cn.lannenia.calculate", OrderDetailActivity.class.getName())
                .putExtra("order_data", order);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        assertEquals("¥19.99", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("¥0.29", ((TextView) detail.findViewById(R.id.tv_real_price)).getText().toString());
    }

    @Test
    public void withoutOrderDataTheScreenSaysSo() {
        // The activity is built with no intent extras, so order_data is missing and the screen
        // reports it with a toast.
        Robolectric.buildActivity(OrderDetailActivity.class).setup();
        assertEquals("数据缺失", ShadowToast.getTextOfLatestToast());
    }
}
