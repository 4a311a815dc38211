/*
 * A compound form row that inflates a title label, an input field, an underline, a tip line and a
 * side button, then configures them from XML attributes. initView reads the styling and the
 * numeric wet_type, which decides input type and focusability. bindListener then uses that type to
 * attach space-formatting watchers and click forwarding, so it must run after initView. A focus
 * callback shows the title whenever the field is focused or non-empty and forwards focus changes
 * to an optional external callback.
 */
package com.dorridex.shopping.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.login.AddSpaceTextWatcher;
import com.dorridex.shopping.activity.ui.login.FocusLineListener;

public class WholeEditText extends RelativeLayout {
    private Context mContext;
    private View root,value_et_line;
    private TextView title_tv,show_tip_tv;
    private EditText value_et;
    private TextView get_code_tv;
    /**
     * type comes from wet_type: 1 password, 2 and 3 not focusable, 4 phone number, 5 ID card
     * number, 6 bank card number, anything else plain text.
     */
    private int type;
    private int def_value_size=18;
    private int def_title_size=12;
    /**
     * Created only for types 4, 5 and 6; it stays null otherwise, and getTextNotSpace then falls
     * back to the raw text.
     */
    AddSpaceTextWatcher mAddSpaceTextWatcher=null;
    FocusLineListener.FocusChangeCallback mOnFocusChangeListener=null;

    public WholeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView(context,attrs);
        bindListener();
    }

    public EditText getValueView(){
        return value_et;
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as the parent attaches the layout's views directly under this
        // RelativeLayout, so the findViewById calls below search it.
        root= LayoutInflater.from(context).inflate(R.layout.whole_edittext_layout,this);
        value_et_line=root.findViewById(R.id.value_et_line);
        title_tv=root.findViewById(R.id.title_tv);
        show_tip_tv=root.findViewById(R.id.show_tip_tv);
        show_tip_tv.setVisibility(View.INVISIBLE);
        value_et=root.findViewById(R.id.value_et);
        get_code_tv=root.findViewById(R.id.get_code_tv);
        TypedArray arr=context.obtainStyledAttributes(attrs,R.styleable.ItemViewStyle);
        int titleColor = arr.getColor(R.styleable.ItemViewStyle_wet_title_color, mContext.getResources().getColor(R.color.color_73262626));
        title_tv.setTextColor(titleColor);
        int valueColor = arr.getColor(R.styleable.ItemViewStyle_wet_value_color, mContext.getResources().getColor(R.color.color_262626));
        value_et.setTextColor(valueColor);
        // The sp defaults are converted to pixels and applied in COMPLEX_UNIT_PX, so attribute
        // dimensions, which getDimension already returns in pixels, are not scaled again.
        float titleSize = arr.getDimension(R.styleable.ItemViewStyle_wet_title_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, def_title_size, getResources().getDisplayMetrics()));
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        float valueSize = arr.getDimension(R.styleable.ItemViewStyle_wet_value_size, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, def_value_size, getResources().getDisplayMetrics()));
        value_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
        String title = arr.getString(R.styleable.ItemViewStyle_wet_title_name);
        title_tv.setText(title);
        String hintValue = arr.getString(R.styleable.ItemViewStyle_wet_value_hint);
        value_et.setHint(hintValue);
        type=arr.getInt(R.styleable.ItemViewStyle_wet_type,0);
        if(type==1){  //输入为密码类型
            value_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else if(type==2){
            value_et.setFocusable(false);
        }else if(type==3){ //此输入框为输入实名认证
            value_et.setFocusable(false);
        }else if (type==4){ //输入为手机号码
            value_et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Type 4 also shows the side button, even when wet_code_visible is false; the
            // wet_code_visible check below then sets it to GONE.
            get_code_tv.setVisibility(View.VISIBLE);
        }else if (type==5){ //输入为身份证号码

        }else if(type==6){//输入为银行卡号
            value_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else{     //默认为文本类型

        }

        boolean single_line_enable_get_code = arr.getBoolean(R.styleable.ItemViewStyle_wet_code_visible, false);
        if(single_line_enable_get_code){
            get_code_tv.setVisibility(View.VISIBLE);
            String textGetCode = arr.getString(R.styleable.ItemViewStyle_wet_code_text);
            Drawable dwGetCode = arr.getDrawable(R.styleable.ItemViewStyle_wet_code_bg);
            // A background drawable replaces the button text rather than drawing behind it.
            if(dwGetCode!=null){//背景图片一定要是drawable的圆角图片
                get_code_tv.setText("");
                get_code_tv.setBackground(dwGetCode);
            }else{
                get_code_tv.setText(textGetCode);
            }
        }else{
            get_code_tv.setVisibility(View.GONE);
        }

        int root_inputType = arr.getInt(R.styleable.ItemViewStyle_wet_input_type, 0);
        if(root_inputType==0){//默认 输入为文本类型

        }else if(root_inputType==1){//输入为数字类型
            // wet_input_type is applied after type, so a value of 1 overrides any input type that
            // type set.
            value_et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        arr.recycle();
        // The title acts as a floating label: it is visible while focused or when text is present,
        // and invisible otherwise.
        if(value_et.isFocused()){
            title_tv.setVisibility(View.VISIBLE);
        }else{
            if(TextUtils.isEmpty(value_et.getText().toString())){
                title_tv.setVisibility(View.INVISIBLE);
            }else{
                title_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindListener() {
        if(type==1){//输入为密码类型

        }else if(type==2){

        }else if(type==3){ //此输入框为输入实名认证
            // value_et is not focusable here, so taps go to the listener given to setOnClickListener.
            value_et.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs get_code_tv's current listener, which is the one installed
                    // last through setOnClickListener or the empty default below.
                    get_code_tv.performClick();
                }
            });
        }else if (type==4){ //输入为手机号码
            // Each formatting watcher gets a type-specific length and format, and is attached to
            // value_et for types 4, 5 and 6.
            mAddSpaceTextWatcher=new AddSpaceTextWatcher(value_et, 13);
            mAddSpaceTextWatcher.setFormatType(AddSpaceTextWatcher.FormatType.mobilePhoneNumberType);
        }else if (type==5){ //输入为身份证号码
            mAddSpaceTextWatcher=new AddSpaceTextWatcher(value_et, 21);
            mAddSpaceTextWatcher.setFormatType(AddSpaceTextWatcher.FormatType.IDCardNumberType);
        }else if(type==6){//输入为银行卡号
            mAddSpaceTextWatcher=new AddSpaceTextWatcher(value_et, 24);
            mAddSpaceTextWatcher.setFormatType(AddSpaceTextWatcher.FormatType.bankCardNumberType);
        }else{     //默认为文本类型

        }
        // FocusLineListener is given the underline view. The callback below runs the title
        // visibility rule on each focus change before forwarding the event.
        FocusLineListener focusLineListener=new FocusLineListener(value_et_line);
        focusLineListener.setmOnFocusChangeListener(new FocusLineListener.FocusChangeCallback() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    title_tv.setVisibility(View.VISIBLE);
                }else{
                    if(TextUtils.isEmpty(value_et.getText().toString())){
                        title_tv.setVisibility(View.INVISIBLE);
                    }else{
                        title_tv.setVisibility(View.VISIBLE);
                    }
                }
                if(mOnFocusChangeListener!=null){
                    mOnFocusChangeListener.onFocusChange(v,hasFocus);
                }
            }
        });
        value_et.setOnFocusChangeListener(focusLineListener);
        // This default listener does nothing for any type; setOnClickListener replaces it.
        get_code_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==5){//输入为身份证号码

                }else if(type==6){//输入为银行卡号

                }else{     //默认为文本类型

                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Clicks are redirected to the side button rather than the row. A call that arrives before
        // initView has set get_code_tv is dropped.
        if(get_code_tv!=null){
            get_code_tv.setOnClickListener(l);
        }
    }

    public void addTextChangedListener(TextWatcher watcher){
        if(value_et!=null){
            value_et.addTextChangedListener(watcher);
        }
    }

    public void setmTextChanged(AddSpaceTextWatcher.TextFormatListener listener){
        // This has an effect only for types 4, 5 and 6, where a formatting watcher exists.
        if(mAddSpaceTextWatcher!=null){
            mAddSpaceTextWatcher.setTextFormatListener(listener);
        }
    }

    public void setError(String message){
        if(TextUtils.isEmpty(message)){
            show_tip_tv.setVisibility(View.INVISIBLE);
        }else{
            // Shows the message without changing its color, whereas setInfo also applies the gray
            // info color.
            show_tip_tv.setVisibility(View.VISIBLE);
            show_tip_tv.setText(message);
        }
    }

    public String getTextNotSpace(){
        return mAddSpaceTextWatcher!=null?mAddSpaceTextWatcher.getTextWithoutSpace():value_et.getText().toString();
    }
    public void setValue(String content){
        if(value_et!=null){
            value_et.setText(content);
            int length=content.length();
            // For type 5 the cursor is placed 3 characters past the raw content length. If that
            // exceeds the formatted text, setSelection throws, and the exception is printed and
            // ignored.
            if(type==5){
                length=length+3;
            }else if(type==6){

            }else{

            }
            try{
                value_et.setSelection(length);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setInfo(String content){
        if(TextUtils.isEmpty(content)){
            show_tip_tv.setVisibility(View.INVISIBLE);
        }else{
            show_tip_tv.setVisibility(View.VISIBLE);
            show_tip_tv.setText(content);
            show_tip_tv.setTextColor(mContext.getResources().getColor(R.color.color_73262626));
        }
    }

    public TextView getCodeView(){
        return get_code_tv;
    }

    public void setDeleteVisiable(boolean isVisiable){
        // Works only when the inflated value_et is a SuperEditText; otherwise the call does
        // nothing.
        if(value_et instanceof SuperEditText){
            ((SuperEditText)value_et).setDeleteVisiable(isVisiable);
        }
    }
    public void setmOnFocusChangeListener(FocusLineListener.FocusChangeCallback listener){
        mOnFocusChangeListener=listener;
    }

    public void setTitle(Spannable string){
        title_tv.setText(string);
        // LinkMovementMethod makes clickable spans in the title respond to taps.
        title_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
