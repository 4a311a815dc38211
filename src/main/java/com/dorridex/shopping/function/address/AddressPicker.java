/*
 * Shows a given list of addresses in a dialog anchored to the screen bottom. Each row shows
 * recipient, phone and a default tag over the map address and detail; tapping a row hands that
 * ContactBean to the registered listener, while the row's edit button and the add-address button
 * each close the dialog and open NewContactsActivity, for editing or for a new entry. The listener
 * is kept in a field and read at click time, so it can be set after construction.
 */
package com.dorridex.shopping.function.address;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.contacts.NewContactsActivity;
import com.dorridex.shopping.bean.ContactBean;

import java.util.ArrayList;

/**
 * 从底部弹出的收货地址选择框：点一个地址回调选中；可新增地址或修改某个地址（打开 NewContactsActivity）
 */
public class AddressPicker extends Dialog {

    public interface AddressSelectListener {
        void onAddressSelected(ContactBean bean);
    }

    private AddressSelectListener listener;

    public AddressPicker(final Context context, final ArrayList<ContactBean> contacts) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_address_picker);
        ListView listView = (ListView) findViewById(R.id.th_address_lv);
        // Layout id 0 is passed because getView is overridden and inflates item_th_address itself.
        listView.setAdapter(new ArrayAdapter<ContactBean>(context, 0, contacts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; every text and the edit click are set again below, so
                // no stale data carries over.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_th_address, parent, false);
                }
                // Example: addressee A, phone 555 and defaultFlag YES give "A 555 [默认]"; any other
                // flag, null included, leaves out the tag.
                final ContactBean bean = getItem(position);
                ((TextView) convertView.findViewById(R.id.th_name_tv)).setText(
                        bean.getAddressee() + " " + bean.getPhoneNo() + ("YES".equals(bean.getDefaultFlag()) ? " [默认]" : ""));
                ((TextView) convertView.findViewById(R.id.th_address_tv)).setText(
                        bean.getMapAddress() + " " + bean.getAddressDetail());
                convertView.findViewById(R.id.th_edit_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        NewContactsActivity.startForEdit(context, bean);
                    }
                });
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting doesn't dismiss; closing the dialog is up to the listener, and with
                // none set a tap does nothing.
                if (listener != null) {
                    listener.onAddressSelected(contacts.get(position));
                }
            }
        });
        findViewById(R.id.th_add_address_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                NewContactsActivity.start(context);
            }
        });
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_show_style);
        // Set after setContentView; full width with height wrapping the list.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setOnAddressSelectListener(AddressSelectListener listener) {
        this.listener = listener;
    }
}
