/*
 * A fixed-length PIN entry field that draws its own cells and hides the standard EditText
 * rendering. onSizeChanged splits the width into maxCount equal cells and stores their geometry in
 * fields. onDraw reads those fields to draw either a boxed grid with the current cell highlighted
 * or a row of underlines, then draws dots or digits for the typed characters. onTextChanged
 * updates the typed length and cursor cell, reports a match or mismatch against a preset password
 * once the field is full, and triggers a redraw.
 */
package com.dorridex.shopping.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;

/**
 * Extends the framework EditText directly, so the lint warning about AppCompat widgets is
 * suppressed.
 */
@SuppressLint("AppCompatCustomView")
public class PayEditText extends EditText {

    //密码框为微信样式
    private static final int psdType_weChat = 0;
    //密码框为底部下划线样式
    private static final int psdType_bottomLine = 1;

    /**
     * The Paint fields are built once in initPaint from the colors read in getAtt, so attribute
     * values must be read before initPaint runs.
     */
    private Paint circlePaint;//画圆形

    private Paint bottomLinePaint;//底部下划线

    private Paint numPaint;//画数字

    private Paint borderPaint;//边框

    private Paint divideLinePaint;//分割线

    //私有变量
    private int radius = 10;

    private float startX;//线的开始X
    private float startY;//线的开始Y
    /**
     * cX is scratch state rewritten for each cell inside drawBottomBorder.
     */
    private float cX;//因为需要居中为了计算每一个位置的圆点
    private int height;//控件的高度，对于内容居中
    private int width;
    /**
     * textLength and position are updated only in onTextChanged and read by onDraw.
     */
    private int textLength = 0;
    private int maxCount = 6;

    //通过自定义属性的 circleColor 决定
    private int circleColor = Color.BLACK;
    private int bottomLineColor = Color.GRAY;
    private int borderColor = Color.GRAY;
    private int divideLineWidth = 2;
    private int divideLineColor = Color.GRAY;
    private int focusedColor = Color.BLUE;
    private RectF rectF = new RectF();
    private RectF focusedRecF = new RectF();
    private int bottomLineLength;
    private int psdType = psdType_weChat;
    private int rectAngle = 0;//外面边框角度
    private int divideLineWStartX;
    private onPasswordListener mListener;
    private String mComparePassword = null;//对比密码
    private Context mContext;
    /**
     * position is the index of the cell to highlight; it equals maxCount once every cell is
     * filled, and drawItemFocused then draws no highlight.
     */
    private int position = 0;
    private boolean isPassword = true;

    /**
     * getAtt runs before initPaint and before the length filter is built, so a maxCount set in XML
     * both limits input and sizes the cells.
     */
    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        getAtt(attrs);
        initPaint();
        // The background and cursor are replaced because onDraw paints the boxes and dots itself.
        this.setBackgroundColor(Color.WHITE);
        this.setCursorVisible(false);
        //通过滤镜控制 输入的密码位数
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
    }

    /**
     * 是否需要显示密码
     */
    public void setPassWord(boolean isPassword){
        this.isPassword = isPassword;
    }

    //获取自定义属性
    private void getAtt(AttributeSet attrs) {
        // Each attribute falls back to the field's initial value when the layout omits it.
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);
        maxCount = array.getInt(R.styleable.PayPsdInputView_maxCount, maxCount);
        circleColor = array.getColor(R.styleable.PayPsdInputView_circleColor, circleColor);
        bottomLineColor = array.getColor(R.styleable.PayPsdInputView_bottomLineColor, bottomLineColor);
        radius = array.getDimensionPixelOffset(R.styleable.PayPsdInputView_radius, radius);
        divideLineWidth = array.getDimensionPixelSize(R.styleable.PayPsdInputView_divideLineWidth, divideLineWidth);
        divideLineColor = array.getColor(R.styleable.PayPsdInputView_divideLineColor, divideLineColor);
        psdType = array.getInt(R.styleable.PayPsdInputView_psdType, psdType);
        rectAngle = array.getDimensionPixelOffset(R.styleable.PayPsdInputView_rectAngle, rectAngle);
        focusedColor = array.getColor(R.styleable.PayPsdInputView_focusedColor, focusedColor);
        array.recycle();
    }

    private void initPaint() {
        circlePaint = getPaint(5, Paint.Style.FILL, circleColor);
        bottomLinePaint = getPaint(5, Paint.Style.FILL, bottomLineColor);
        // Digits are drawn in the underline color rather than the dot color.
        numPaint = getPaint(5, Paint.Style.FILL, bottomLineColor);
        borderPaint = getPaint(3, Paint.Style.STROKE, borderColor);
        divideLinePaint = getPaint(divideLineWidth, Paint.Style.FILL, divideLineColor);
    }

    private Paint getPaint(int width, Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Worked example for w=600, h=100 and maxCount=6: each cell is 100 px wide, startX=50 (centre
     * of the first cell), startY=50, and each underline is 600/8=75 px long. Integer division
     * rounds down, so w=605 gives the same values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        //每一个分割线的位置
        divideLineWStartX = w / maxCount;
        startX = w / maxCount / 2;
        startY = h / 2;
        bottomLineLength = w / (maxCount + 2);//底边的横线的长度
        rectF.set(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // psdType values other than 0 and 1 draw no border, but the dots or digits are still
        // drawn.
        switch (psdType) {
            case psdType_weChat:
                //画一个边框
                drawWeChatBorder(canvas);
                drawItemFocused(canvas, position);
                break;
            case psdType_bottomLine:
                drawBottomBorder(canvas);
                break;
            default:
                break;
        }
        //画一个个圆点
        drawPsdCircle(canvas);
    }

    private void drawWeChatBorder(Canvas canvas) {
        //画边框
        canvas.drawRoundRect(rectF, rectAngle, rectAngle, borderPaint);
        //画竖线
        int i = 0;
        // Draws maxCount-1 dividers; with 100 px cells they fall at x=100, 200 and so on up to
        // 500.
        while (i < maxCount - 1) {
            i++;
            canvas.drawLine(divideLineWStartX * i, 0, divideLineWStartX * i, height, divideLinePaint);
        }
    }

    /**
     * 画哪一个边框
     *
     * @param canvas
     */
    private void drawItemFocused(Canvas canvas, int position) {
        // Once the field is full, position equals maxCount, so no cell is highlighted.
        if (position > maxCount - 1) return;
        focusedRecF.set(divideLineWStartX * position, 0, (position + 1) * divideLineWStartX, height);
        canvas.drawRoundRect(focusedRecF, rectAngle, rectAngle, getPaint(3, Paint.Style.STROKE, focusedColor));
    }

    private void drawBottomBorder(Canvas canvas) {
        //画线
        for (int i = 0; i < maxCount; i++) {
            // Each centre is startX plus two half-cells per index, giving 50, 150, 250 and so on
            // with 100 px cells; the underline is centred on it.
            cX = startX + (2 * i * startX);
            //画线
            canvas.drawLine(cX - bottomLineLength / 2,
                    height,
                    cX + bottomLineLength / 2,
                    height, bottomLinePaint);
        }
    }


    private void drawPsdCircle(Canvas canvas) {
        if(isPassword){
            for (int i = 0; i < textLength; i++) {
                // Draws one filled circle per typed character, at the same cell centres used by
                // the underlines.
                canvas.drawCircle(startX + (2 * i * startX), startY, radius, circlePaint);
            }
        }else{
            final String password = getText().toString();
            // Subtracting half of itemWidth from the cell centre centres each drawn digit
            // horizontally.
            float itemWidth=numPaint.measureText("1");
            numPaint.setTextSize(StringUtils.dp2px(mContext,18));
            numPaint.setTypeface(Typeface.DEFAULT_BOLD);
            for (int i = 0; i < textLength; i++) {
                canvas.drawText(password.substring(i,i+1),startX + (2 * i * startX)-itemWidth/2,startY,numPaint);
            }
        }

    }

    /**
     * 添加文本
     *
     * @param text
     * @param start
     * @param lengthBefore
     * @param lengthAfter
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // start+lengthAfter is the index just after the edited span. Typing the third digit gives
        // 2+1=3, which highlights the fourth cell.
        position = start + lengthAfter;
        textLength = text.toString().length();
        // The comparison runs only when a compare password has been set, and only when the length
        // reaches exactly maxCount.
        if (mComparePassword != null) {
            if (textLength == maxCount) {
                if (TextUtils.equals(mComparePassword, getPasswordString())) {
                    mListener.onEqual(getPasswordString());
                } else {
                    mListener.onDifference();
                }
            }
        }
        // invalidate forces onDraw so the dots and highlight follow the new text.
        invalidate();
    }

    /**
     * 光标总定位在最后一位
     *
     * @param selStart
     * @param selEnd
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Moving a collapsed cursor back to the end keeps new digits appending after the existing
        // ones; range selections are left unchanged.
        if (selStart == selEnd) {
            this.setSelection(this.getText().length());
        }
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPasswordString() {
        // Leading and trailing whitespace is trimmed before the text is returned or compared.
        return (this.getText().toString().trim());
    }

    /**
     * 对比密码，回调接口
     */
    public void setComparePassword(String mComparePassword, onPasswordListener onPasswordListener) {
        // Both values are used together in onTextChanged; passing a null password turns the
        // comparison off.
        this.mComparePassword = mComparePassword;
        this.mListener = onPasswordListener;
    }

    public interface onPasswordListener {
        void onDifference();

        void onEqual(String inputPassword);
    }

}
