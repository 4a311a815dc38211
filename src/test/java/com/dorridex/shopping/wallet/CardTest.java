/*
 * Walks the card screens: the card home reached from the mine tab, applying for a new card, and
 * binding an existing card through an SMS code step. Results are read back from the test server's
 * store, such as the assigned card number, the sent code or the card's owner. Tests also check
 * toasts and whether a screen finished. The card home is kept as a controller so that pausing and
 * resuming it can make it reload after a card is added.
 */
package com.dorridex.shopping.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BindCardActivity1;
import com.dorridex.shopping.activity.ui.BindCardActivity2;
import com.dorridex.shopping.activity.ui.CardActivity;
import com.dorridex.shopping.activity.ui.NewCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

import static com.dorridex.shopping.wallet.WalletTest.follow;
import static com.dorridex.shopping.wallet.WalletTest.mineTab;
import static com.dorridex.shopping.wallet.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends AppTestSupport {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The card screen as the mine tab opens it, kept as a controller so that it can be resumed. */
    private static ActivityController<CardActivity> cardScreen(String phone) {
        mineTab(phone).findViewById(R.id.layout2).performClick();
        Intent intent = nextStarted();
        // Fails early if the mine tab's second entry starts some other screen.
        assertEquals(CardActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and idle then runs pending work before the test
        // reads the screen.
        ActivityController<CardActivity> controller = Robolectric.buildActivity(CardActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Fills all three fields and taps next; the caller waits for what follows, either the code
     * step or a refusal toast.
     */
    private static BindCardActivity1 stepOne(CardActivity card, String name, String id, String cardNo) {
        card.findViewById(R.id.bind_card_tv).performClick();
        BindCardActivity1 one = follow(BindCardActivity1.class);
        type(one, R.id.name_et, name);
        type(one, R.id.shengfenzheng_et, id);
        type(one, R.id.card_et, cardNo);
        one.findViewById(R.id.next_btn).performClick();
        return one;
    }

    /** Card screen: no card gives the new/bind choices; applying for a card shows its number on resume. */
    @Test
    public void newCardShowsOnCardScreen() {
        ActivityController<CardActivity> controller = cardScreen("13800000001");
        CardActivity card = controller.get();
        // With no card, the card block is gone and both choices are offered.
        waitUntil("card info", () -> card.findViewById(R.id.card_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.new_card_tv).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.bind_card_tv).getVisibility());

        card.findViewById(R.id.new_card_tv).performClick();
        NewCardActivity apply = follow(NewCardActivity.class);
        type(apply, R.id.name_et, "小明");
        type(apply, R.id.shengfenzheng_et, "110101199001011234");
        apply.findViewById(R.id.next_btn).performClick();
        waitUntil("applied", apply::isFinishing);
        assertEquals("申请成功", lastToast());

        // The server assigns the card number, so the test reads it from the store instead of
        // writing it in.
        String cardNo = Store.str(server.store.userById("U1001"), "cardNo");
        // Pause and resume make the screen load again; now the number shows and both choices hide.
        controller.pause().resume();
        waitUntil("card shown", () -> cardNo.equals(text(card, R.id.card_tv)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_layout).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.new_card_tv).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.bind_card_tv).getVisibility());
    }

    /** New card: name and ID number required; a server refusal keeps the screen open. */
    @Test
    public void newCardRefusals() {
        loginAs("13800000002");
        NewCardActivity apply = open(NewCardActivity.class, new Intent());
        // Checks run in order, name then ID number, each refused with a toast asserted at once.
        // Only with both filled does the server answer.
        apply.findViewById(R.id.next_btn).performClick();
        assertEquals("姓名不能为空", lastToast());
        type(apply, R.id.name_et, "王芳");
        apply.findViewById(R.id.next_btn).performClick();
        assertEquals("身份证不能为空", lastToast());
        type(apply, R.id.shengfenzheng_et, "110101199202022345");
        apply.findViewById(R.id.next_btn).performClick();
        // This user already has a card, so the server refuses and the screen stays open.
        waitUntil("refusal", () -> "您已有卡片".equals(lastToast()));
        assertFalse(apply.isFinishing());
    }

    /** Bind card: step one sends an SMS code, a wrong and an empty code are refused, the right one binds. */
    @Test
    public void bindCardWithSmsCode() {
        CardActivity card = cardScreen("13800000001").get();
        BindCardActivity1 one = stepOne(card, "小明", "110101199001011234", "6217000000000000101");
        // peek leaves the entry in place so the wait can test it repeatedly, and
        // getNextStartedActivityForResult then takes it. requestCode 23 routes step two's result
        // back to step one.
        waitUntil("code step", () -> shadowOf(one).peekNextStartedActivityForResult() != null
                && shadowOf(one).peekNextStartedActivityForResult().requestCode == 23);
        ShadowActivity.IntentForResult started = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(23, started.requestCode);
        // The code that step one had sent is read back from the store for this phone and the
        // bindCard purpose.
        String code = server.store.lastSms("13800000001", "bindCard");
        BindCardActivity2 two = open(BindCardActivity2.class, started.intent);

        two.findViewById(R.id.next_btn).performClick();
        assertEquals("验证码不能为空", lastToast());
        // Picks a code that must differ from the real one: if the sent code is 000000 the test
        // types 000001, otherwise 000000.
        type(two, R.id.ma_et, code.equals("000000") ? "000001" : "000000");
        two.findViewById(R.id.next_btn).performClick();
        waitUntil("wrong code refused", () -> "验证码错误".equals(lastToast()));
        assertFalse(two.isFinishing());

        type(two, R.id.ma_et, code);
        two.findViewById(R.id.next_btn).performClick();
        waitUntil("bound", two::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
        // Step two's result is handed to step one by hand, and step one then finishes with
        // RESULT_OK as well.
        shadowOf(one).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(one.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        // The binding is checked on both sides: the user record holds the card number and the card
        // record names the user.
        assertEquals("6217000000000000101", Store.str(server.store.userById("U1001"), "cardNo"));
        assertEquals("U1001", Store.str(server.store.get("cards", "cardNo", "6217000000000000101"), "userId"));
    }

    /** Bind card: empty fields and a card that does not match are refused; no code step opens. */
    @Test
    public void bindCardRefusals() {
        loginAs("13800000001");
        BindCardActivity1 one = open(BindCardActivity1.class, new Intent());
        // Each empty field is refused at once with its own toast, in the order name, ID number,
        // card number.
        one.findViewById(R.id.next_btn).performClick();
        assertEquals("姓名不能为空", lastToast());
        type(one, R.id.name_et, "小明");
        one.findViewById(R.id.next_btn).performClick();
        assertEquals("身份证不能为空", lastToast());
        type(one, R.id.shengfenzheng_et, "110101199001011234");
        one.findViewById(R.id.next_btn).performClick();
        assertEquals("卡号不能为空", lastToast());
        type(one, R.id.card_et, "6217000000000000102");
        one.findViewById(R.id.next_btn).performClick();
        // A card that does not match the name and ID number is refused by the server. No code step
        // starts and no SMS is stored.
        waitUntil("refusal", () -> "姓名或身份证号与卡片不符".equals(lastToast()));
        assertNull(shadowOf(one).getNextStartedActivityForResult());
        assertNull(server.store.lastSms("13800000001", "bindCard"));
    }
}
