/*
 * Flattens a list of cart groups into one list: each group row is followed by its SKU rows, and
 * positions are resolved by walking the groups on every call. Selection lives on the beans: a
 * group checkbox sets every SKU in the group, a SKU checkbox sets one, and both then run
 * selectionChanged, which recomputes group flags, redraws and reports whether everything is
 * selected. Plus, minus and delete taps only reach the listener; quantities are not changed here.
 * With editable false the checkboxes and controls are hidden.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.ShoppingCartBean;
import com.dorridex.shopping.bean.ShoppingCartSubBean;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;

/**
 * 购物车列表：每组（商家、分类、日期）一行标题，组内每个商品一行。
 * 选中状态直接改在 bean 上；加、减、删除交给监听者（由服务端处理）。
 */
public class ShoppingCartAdapter extends BaseAdapter {

    /**
     * onSelectChanged runs after every checkbox tap; the other three carry the SKU whose control
     * was tapped.
     */
    public interface OnCartChangeListener {
        /**
         * @param isAllSelect 是否全部选中
         */
        void onSelectChanged(boolean isAllSelect);

        void onIncrease(ShoppingCartSubBean item);

        void onDecrease(ShoppingCartSubBean item);

        void onDelete(ShoppingCartSubBean item);
    }

    /**
     * Two view types let the list recycle group rows only into group rows and SKU rows only into
     * SKU rows.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;

    protected final Context context;
    /**
     * Read live by getCount and getItem, so changes to it take effect at the next
     * notifyDataSetChanged.
     */
    private final ArrayList<ShoppingCartBean> carts;
    /**
     * 为 false 时只显示（确认订单界面）
     */
    protected boolean editable = true;
    /**
     * Null means control taps are ignored and selection changes go unreported.
     */
    private OnCartChangeListener listener;

    public ShoppingCartAdapter(Context context, ArrayList<ShoppingCartBean> carts) {
        this.context = context;
        this.carts = carts;
    }

    public void setOnCartChangeListener(OnCartChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Each group adds one header plus its SKUs: groups of 2 and 3 SKUs give 3 + 4 = 7 rows.
        int count = 0;
        for (ShoppingCartBean cart : carts) {
            count += 1 + cart.getSkuList().size();
        }
        return count;
    }

    /**
     * 位置上的组（ShoppingCartBean）或商品（ShoppingCartSubBean）
     */
    @Override
    public Object getItem(int position) {
        // Walks the groups, spending one position on each header and then its SKUs. Groups of 2
        // and 3 SKUs at position 4: the first group leaves 4-1-2 = 1, the second spends its header
        // and returns its SKU 0.
        for (ShoppingCartBean cart : carts) {
            if (position == 0) {
                return cart;
            }
            position--;
            if (position < cart.getSkuList().size()) {
                return cart.getSkuList().get(position);
            }
            position -= cart.getSkuList().size();
        }
        // Reached only for positions past the last row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Derived from getItem, so it walks the groups again on each call.
        return getItem(position) instanceof ShoppingCartBean ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type guarantees a recycled view matches the layout of this item's kind.
        Object item = getItem(position);
        if (item instanceof ShoppingCartBean) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_cart_group, parent, false);
            }
            bindGroup(convertView, (ShoppingCartBean) item);
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_cart_sku, parent, false);
            }
            bindItem(convertView, (ShoppingCartSubBean) item);
        }
        return convertView;
    }

    /**
     * Shows merchant, category and date on one line and wires the group checkbox.
     */
    private void bindGroup(View view, final ShoppingCartBean cart) {
        ((TextView) view.findViewById(R.id.shop_group_name_tv)).setText(cart.getMerchantName() + "  "
                + cart.getCategoryName() + "  " + cart.getShowDate());
        CheckBox check = (CheckBox) view.findViewById(R.id.shop_select_cb);
        check.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Derived from the SKUs rather than the group's own flag, so a group with no SKUs shows
        // unchecked.
        check.setChecked(isGroupSelected(cart));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the listener runs, so its new state is applied
                // to the group and every SKU in it.
                boolean select = ((CheckBox) v).isChecked();
                cart.setSelect(select);
                for (ShoppingCartSubBean sku : cart.getSkuList()) {
                    sku.setSelect(select);
                }
                selectionChanged();
            }
        });
    }

    /**
     * Binds name, price and count, and wires the checkbox and the three controls to this SKU.
     */
    private void bindItem(View view, final ShoppingCartSubBean sku) {
        ((TextView) view.findViewById(R.id.shop_sku_name_tv)).setText(sku.getSkuName());
        ((TextView) view.findViewById(R.id.shop_sku_price_tv)).setText("¥" + StringUtils.formatPrice(sku.getSalePrice()));
        ((TextView) view.findViewById(R.id.shop_sku_num_tv)).setText(editable ? sku.getNum() : "x" + sku.getNum());
        CheckBox check = (CheckBox) view.findViewById(R.id.shop_select_cb);
        // Set on every bind so a recycled row shows this SKU's state.
        check.setChecked(sku.isSelect());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sku.setSelect(((CheckBox) v).isChecked());
                selectionChanged();
            }
        });
        // One listener serves all three controls and dispatches by view id; only the delete view
        // reaches the last branch, since only these three get it.
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v.getId() == R.id.shop_plus_tv) {
                    listener.onIncrease(sku);
                } else if (v.getId() == R.id.shop_minus_tv) {
                    listener.onDecrease(sku);
                } else {
                    listener.onDelete(sku);
                }
            }
        };
        // The checkbox is listed so its visibility follows editable, but it keeps its own listener
        // instead of the shared one.
        int[] controls = {R.id.shop_plus_tv, R.id.shop_minus_tv, R.id.shop_delete_tv, R.id.shop_select_cb};
        for (int id : controls) {
            View control = view.findViewById(id);
            control.setVisibility(editable ? View.VISIBLE : View.GONE);
            if (id != R.id.shop_select_cb) {
                control.setOnClickListener(action);
            }
        }
    }

    /**
     * True only when the group has at least one SKU and all are selected; an empty group counts as
     * unselected.
     */
    private boolean isGroupSelected(ShoppingCartBean cart) {
        for (ShoppingCartSubBean sku : cart.getSkuList()) {
            if (!sku.isSelect()) {
                return false;
            }
        }
        return cart.getSkuList().size() > 0;
    }

    private void selectionChanged() {
        // Starts false for an empty cart so "all selected" is never reported with nothing in it.
        boolean all = carts.size() > 0;
        for (ShoppingCartBean cart : carts) {
            cart.setSelect(isGroupSelected(cart));
            all = all && cart.isSelect();
        }
        // Redraws before notifying, so group checkboxes already reflect the recomputed flags.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectChanged(all);
        }
    }
}
