/*
 * Robolectric tests that build the app's custom input widgets, either from attribute sets or
 * inside real screens, and check what they show, format, draw and report. Widgets get a window
 * from host(). whole() turns attribute id/value pairs into a WholeEditText on that window. draw()
 * lays a PayEditText out at a fixed 600 by 100 pixels and paints it into a bitmap whose pixels are
 * then read. touchUp() sends a lone finger-up event at a chosen x. Each test opens its own host
 * screen, so widget state never carries from one test to the next.
 */
package com.dorridex.shopping.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.PayWithQrcodeActivity;
import com.dorridex.shopping.activity.ui.TempActivity;
import com.dorridex.shopping.views.PayEditText;
import com.dorridex.shopping.views.SoftKeyboardCloseDialog;
import com.dorridex.shopping.views.SuperEditText;
import com.dorridex.shopping.views.WholeEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputWidgetsTest extends AppTestSupport {

    /** WholeEditText as a phone field: title, hint, get-code button, spaced number, error and tip lines, from its attributes. */
    @Test
    public void wholeEditTextPhoneField() {
        // Type "4" is built with the code button switched on; getTextSize returns pixels, so the
        // 20px title size is compared as 20.
        WholeEditText phone = whole(host(), "4", R.attr.wet_code_visible, "true", R.attr.wet_title_name, "手机号",
                R.attr.wet_code_text, "获取验证码", R.attr.wet_value_hint, "请输入手机号", R.attr.wet_title_size, "20px");
        TextView title = phone.findViewById(R.id.title_tv);
        assertEquals("手机号", title.getText().toString());
        assertEquals(20f, title.getTextSize(), 0.01);
        assertEquals("请输入手机号", phone.getValueView().getHint().toString());
        // The title stays invisible until the value field gains focus, as the check after
        // requestFocus shows.
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, phone.getCodeView().getVisibility());
        assertEquals("获取验证码", phone.getCodeView().getText().toString());
        final int[] clicks = {0};
        // A click on the code button reaches the listener set on the whole widget, so one tap
        // counts exactly once.
        phone.setOnClickListener(v -> clicks[0]++);
        phone.getCodeView().performClick();
        assertEquals(1, clicks[0]);

        // Eleven digits are shown grouped 3-4-4 with spaces, while getTextNotSpace gives them back
        // without the spaces.
        phone.setValue("13800000001");
        assertEquals("138 0000 0001", phone.getValueView().getText().toString());
        assertEquals("13800000001", phone.getTextNotSpace());
        phone.getValueView().requestFocus();
        assertEquals(View.VISIBLE, title.getVisibility());
        TextView tip = phone.findViewById(R.id.show_tip_tv);
        phone.setError("手机号格式错误");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("手机号格式错误", tip.getText().toString());
        // An empty error hides the tip line with INVISIBLE rather than GONE, so the line keeps its
        // place in the layout.
        phone.setError("");
        assertEquals(View.INVISIBLE, tip.getVisibility());
    }

    /** The other types: password masked, ID card and bank card spaced, the real-name field forwards taps; without the attribute no get-code button. */
    @Test
    public void wholeEditTextTypes() {
        Activity host = host();
        WholeEditText password = whole(host, "1");
        // Type "1" sets a masked text input type, the text class and password variation OR-ed
        // together.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getValueView().getInputType());
        WholeEditText idCard = whole(host, "5");
        idCard.setValue("11010119900307123X");
        // Eighteen characters are grouped 6-4-4-4, and the trailing X is kept as typed.
        assertEquals("110101 1990 0307 123X", idCard.getValueView().getText().toString());
        assertEquals("11010119900307123X", idCard.getTextNotSpace());
        WholeEditText bank = whole(host, "6");
        bank.setValue("6222021234567890123");
        // Nineteen digits are grouped in fours, with the last group holding the remaining three;
        // without the code attribute the button is GONE.
        assertEquals("6222 0212 3456 7890 123", bank.getValueView().getText().toString());
        assertEquals(View.GONE, bank.getCodeView().getVisibility());
        WholeEditText realName = whole(host, "3");
        final int[] clicks = {0};
        realName.setOnClickListener(v -> clicks[0]++);
        // Type "3" makes the value field unfocusable, so a tap on it is passed to the widget's
        // listener instead of starting input.
        assertFalse(realName.getValueView().isFocusable());
        realName.getValueView().performClick();
        assertEquals(1, clicks[0]);
    }

    /** PayEditText: the six cells in the WeChat style, shown text with a space, the bottom-line style with four cells, and the password comparison. */
    @Test
    public void payEditTextStylesAndComparison() {
        Activity host = host();
        // Only the circle colour is set here; every other part of the look comes from the widget's
        // defaults.
        PayEditText weChat = new PayEditText(host, Robolectric.buildAttributeSet().addAttribute(R.attr.circleColor, "#FF0000").build());
        Bitmap drawn = draw(weChat, "1");
        // At 600 pixels over six cells, each cell is 100 wide: x=50 is the centre of the filled
        // first cell (red dot), x=150 the centre of the empty second cell (white), and x=100 the
        // border between them (blue).
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        assertEquals(Color.WHITE, drawn.getPixel(150, 50));
        assertEquals(Color.BLUE, drawn.getPixel(100, 50));

        PayEditText bottomLine = new PayEditText(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.psdType, "bottomLine").addAttribute(R.attr.maxCount, "4").build());
        drawn = draw(bottomLine, "12");
        // Four cells over 600 pixels gives 150 each: y=99 is the bottom row, where the grey line
        // runs under the first cell; x=0 is bare background; x=225 is the centre of the filled
        // second cell (black).
        assertEquals(Color.GRAY, drawn.getPixel(75, 99));
        assertEquals(Color.WHITE, drawn.getPixel(0, 50));
        assertEquals(Color.BLACK, drawn.getPixel(225, 50));

        // With password mode off, the widget is redrawn with a text that starts with a space.
        weChat.setPassWord(false);
        draw(weChat, " 12");

        // Callbacks are recorded in order, so the final assertion checks both which ones fired and
        // their sequence.
        final List<String> got = new ArrayList<String>();
        PayEditText.onPasswordListener listener = new PayEditText.onPasswordListener() {
            @Override
            public void onDifference() {
                got.add("difference");
            }

            @Override
            public void onEqual(String inputPassword) {
                got.add(inputPassword);
            }
        };
        // Trace: "12345" is one short of six cells and fires nothing, "123450" fills them and
        // differs, and "123456" fills them and matches, which adds "difference" and then "123456".
        weChat.setComparePassword("123456", listener);
        weChat.setText("12345");
        weChat.setText("123450");
        weChat.setText("123456");
        bottomLine.setComparePassword("1234", listener);
        // Six digits typed into a four-cell field are cut to "1234", which then matches and is
        // reported through onEqual.
        bottomLine.setText("123456");
        assertEquals("1234", bottomLine.getPasswordString());
        assertEquals(Arrays.asList("difference", "123456", "1234"), got);
    }

    /** SuperEditText (the amount field of the QR payment): the clear icon shows while focused and not empty, and only then clears. */
    @Test
    public void superEditTextClearIcon() {
        // The amount field comes from the real payment screen, opened with a phone number as its
        // content extra.
        PayWithQrcodeActivity pay = open(PayWithQrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayWithQrcodeActivity.class).putExtra("content", "13800000001"));
        idle();
        SuperEditText amount = pay.findViewById(R.id.value_et);
        amount.setText("12");
        // Index 2 of getCompoundDrawables is the right-hand drawable; it is absent while the field
        // is unfocused, even though it holds text.
        assertNull(amount.getCompoundDrawables()[2]);
        // This x lands two pixels inside the right padding edge, where the clear icon sits; with
        // no icon shown, the tap must leave the text alone.
        touchUp(amount, amount.getWidth() - amount.getPaddingRight() - 2);
        assertEquals("12", amount.getText().toString());
        amount.requestFocus();
        assertNotNull(amount.getCompoundDrawables()[2]);
        // A tap at mid-width is outside the icon and keeps the text.
        touchUp(amount, amount.getWidth() / 2f);
        assertEquals("12", amount.getText().toString());
        touchUp(amount, amount.getWidth() - amount.getPaddingRight() - 2);
        // Clearing empties the field, and an empty field hides the icon again.
        assertEquals("", amount.getText().toString());
        assertNull(amount.getCompoundDrawables()[2]);
    }

    /** SoftKeyboardCloseDialog hides the keyboard on dismiss only when asked to. */
    @Test
    public void softKeyboardClosedOnDismiss() {
        Activity host = host();
        InputMethodManager keyboard = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs once without and once with the close flag, each time on a fresh dialog and field.
        for (boolean close : new boolean[]{false, true}) {
            SoftKeyboardCloseDialog dialog = new SoftKeyboardCloseDialog(host);
            EditText input = new EditText(host);
            dialog.setContentView(input);
            dialog.setNeedCloseInput(close);
            dialog.show();
            input.requestFocus();
            keyboard.showSoftInput(input, 0);
            dialog.dismiss();
            // The keyboard is still visible after dismissal only when closing was not asked for.
            assertEquals(!close, shadowOf(keyboard).isSoftInputVisible());
        }
    }

    /**
     * Any screen with a content root can serve as the host; a fresh one is opened on every call.
     */
    private static Activity host() {
        return open(TempActivity.class, new Intent(RuntimeEnvironment.getApplication(), TempActivity.class).putExtra("type", "wuye"));
    }

    /** A WholeEditText of the type, inflated from the app's attributes (attr, value pairs) and shown on the host screen. */
    private static WholeEditText whole(Activity host, String type, Object... attrs) {
        // The varargs must alternate an Integer attribute id and its String value; any other shape
        // fails with a cast or index error.
        AttributeSetBuilder set = Robolectric.buildAttributeSet().addAttribute(R.attr.wet_type, type);
        for (int i = 0; i < attrs.length; i += 2) {
            set.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        }
        WholeEditText view = new WholeEditText(host, set.build());
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    private static Bitmap draw(PayEditText view, String text) {
        // The view is laid out at exactly 600 by 100 before the text is set, so the cell positions
        // used in the pixel checks are fixed.
        view.setLayoutParams(new ViewGroup.LayoutParams(600, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 100);
        view.setText(text);
        // An ARGB_8888 bitmap of the same size receives the drawing, so getPixel returns full
        // colour values for the assertions.
        Bitmap bitmap = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touchUp(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Only an UP event is sent, straight to onTouchEvent at mid-height, with its down time
        // equal to its event time.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
