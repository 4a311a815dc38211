/*
 * Binds each bill record to a recycled item_bill row: title, account name, the creation time as a
 * full date and time, and the amount. Amounts that parse above zero get a leading "+", so income
 * reads differently from spending.
 */
package com.dorridex.shopping.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.bean.BillBean;
import com.dorridex.shopping.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 账单：标题、账户、时间和金额（元，收入带 +）
 */
public class BillAdapter extends SimpleListAdapter<BillBean> {

    public BillAdapter(Context context, ArrayList<BillBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers none to recycle; a reused row keeps
        // nothing stale because every field below is overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bill, parent, false);
        }
        BillBean bill = list.get(position);
        ((TextView) convertView.findViewById(R.id.bill_title_tv)).setText(bill.getTitle());
        ((TextView) convertView.findViewById(R.id.bill_account_tv)).setText(bill.getAccountName());
        ((TextView) convertView.findViewById(R.id.bill_time_tv)).setText(
                StringUtils.formatDate(new Date(bill.getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
        // Formatted once; the sign test parses the raw value, so raw "12.5" shows with "+" while
        // "0" and "-3" show as formatted.
        String amount = StringUtils.formatPrice(bill.getAmount());
        ((TextView) convertView.findViewById(R.id.bill_amount_tv)).setText(
                StringUtils.toFloat(bill.getAmount()) > 0 ? "+" + amount : amount);
        return convertView;
    }
}
