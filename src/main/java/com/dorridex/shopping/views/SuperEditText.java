/*
 * An EditText with a clear icon in the right compound drawable slot. The icon is shown only while
 * the field has focus and contains text. init reads the icon and its size from attributes. The
 * text-change and focus callbacks show or hide the icon. onTouchEvent treats a release over the
 * icon as a clear action and notifies an optional listener.
 */
package com.dorridex.shopping.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;

public class SuperEditText extends AppCompatEditText {

    /**
     * -1 marks that no icon is configured.
     */
    private int ic_deleteResID;
    private Drawable ic_delete;
    /**
     * The four values are passed to setBounds as left, top, right and bottom. With x and y at 0,
     * the icon is therefore delete_width by delete_height pixels.
     */
    private int delete_x,delete_y,delete_width,delete_height;
    private int def_width=22;
    DeleteOnClickListener mDeleteOnClickListener=null;
    /**
     * This constructor skips init, so ic_delete stays null and no icon appears until
     * setDeleteVisiable(int) is called.
     */
    public SuperEditText(Context context) {
        super(context);
    }
    public SuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    public SuperEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    //设置右侧图标是否可见
    public void setDeleteVisiable(boolean isVisible){
        // Passing false clears the icon, which stays visible until the next text or focus change
        // rebuilds the compound drawables. Passing true changes nothing.
        if(!isVisible){
            ic_deleteResID=-1;
            ic_delete=null;
        }
    }
    //设置右侧图标  id
    public void setDeleteVisiable(int resid){
        // Passing -1 selects the default delete drawable. The new icon reuses the bounds computed
        // in init.
        ic_deleteResID=(resid==-1?R.drawable.edittext_delete:resid);
        if(ic_deleteResID!=-1){
            ic_delete=getResources().getDrawable(ic_deleteResID);
            ic_delete.setBounds(delete_x,delete_y,delete_width,delete_height);
            setDeleteIconVisible(true,false);
        }
    }

    //从资源文件中读取参数
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperEditText);
        ic_deleteResID = typedArray.getResourceId(R.styleable.SuperEditText_ic_delete, R.drawable.edittext_delete);
        if (ic_deleteResID != -1) {
            ic_delete = getResources().getDrawable(ic_deleteResID);
            delete_x = typedArray.getInteger(R.styleable.SuperEditText_delete_x, 0);//图标规定的矩形区域的起始点横坐标
            delete_y = typedArray.getInteger(R.styleable.SuperEditText_delete_y, 0);//图标规定的矩形区域的起始点纵坐标
            delete_width = typedArray.getInteger(R.styleable.SuperEditText_delete_width, def_width);//宽
            delete_height = typedArray.getInteger(R.styleable.SuperEditText_delete_height, def_width);//高
            // Only the width and height are converted from dp to px; the x and y offsets are used
            // as raw pixels.
            delete_width= StringUtils.dp2px(context, delete_width);
            delete_height=StringUtils.dp2px(context, delete_height);
            ic_delete.setBounds(delete_x, delete_y, delete_width, delete_height);
        }
    }
    /**
     * 输入框中文字改变
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The icon shows only when the field is focused and non-empty, so clearing the text hides
        // it.
        setDeleteIconVisible(hasFocus()&&text.length()>0,hasFocus());
    }
    /**
     * 输入框获得焦点是显示图标
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setDeleteIconVisible(focused&&length()>0,focused);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = getCompoundDrawables()[2];
            // The hit area is the icon's width, measured leftward from the inner right edge. With
            // width 400, right padding 10 and a 66 px icon, x from 324 to 390 counts as a tap on
            // the icon.
            if (drawable != null && event.getX() <= (getWidth() - getPaddingRight()) && event.getX() >= (getWidth() - getPaddingRight() - drawable.getBounds().width())) {
                setText("");
                if(mDeleteOnClickListener!=null){
                    mDeleteOnClickListener.onDeleteOnClick();
                }
                // The release is consumed, so the superclass does not also handle it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    /*
     * 设置删除图标是否显示
     */
    private void setDeleteIconVisible(boolean isVisible,boolean focus) {
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], isVisible?ic_delete:null, drawables[3]);
        invalidate();
    }

    /**
     * 当下面的删除按钮被点击后的点击事件
     * @param mDeleteOnClickListener
     */
    public void setDeleteOnClickListener(DeleteOnClickListener mDeleteOnClickListener) {
        this.mDeleteOnClickListener = mDeleteOnClickListener;
    }

    public interface DeleteOnClickListener{
        void onDeleteOnClick();
    }
}
