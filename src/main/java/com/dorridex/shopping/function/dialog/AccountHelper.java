/*
 * Lets the user pick from a list of items (restaurants, coupons or accounts) in an AlertDialog,
 * either with one tap or with ticks confirmed by a button, and hands the picks to whichever of two
 * listeners are set. It can also fetch the user's accounts from the server and turn each into an
 * item whose code and name come from the response.
 */
package com.dorridex.shopping.function.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorridex.shopping.activity.net.ErrorCallback;
import com.dorridex.shopping.activity.net.HttpClient;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 选择对话框：从一组项目（餐厅、优惠券、账户）中单选或多选，选好后回调；也可加载当前用户的账户列表
 */
public class AccountHelper {

    /**
     * 一个可选项。餐厅用 merchantId/merchantName，优惠券用 id/label，账户用 code/name
     */
    public static class ContactGroupItem {
        public String id;
        public String label;
        public String merchantId;
        public String merchantName;
        public String code;
        public String name;

        /**
         * Display text: label if set, else merchantName, else name; an account item from
         * loadAccounts has only code and name, so it shows its name. All three null gives null.
         */
        String text() {
            return label != null ? label : merchantName != null ? merchantName : name;
        }
    }

    public interface GroupSelectCallback {
        void onSelected(ArrayList<ContactGroupItem> selectedItems);
    }

    public interface OnSelectListener {
        void onSelected(ArrayList<ContactGroupItem> selectedItems);
    }

    public interface AccountCallback {
        void onAccountsLoaded(ArrayList<ContactGroupItem> accounts);
    }

    /**
     * Both listeners have the same shape; deliver calls each one that is set, callback first.
     */
    private GroupSelectCallback callback;
    private OnSelectListener onSelectListener;

    public void setCallback(GroupSelectCallback callback) {
        this.callback = callback;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * @param single true 单选（点一项即选定），false 多选（确定后回调所选各项）
     */
    public void show(Context context, final ArrayList<ContactGroupItem> items, boolean single) {
        String[] texts = new String[items.size()];
        // Texts follow the order of items, so the dialog's index which maps straight back into
        // items.
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).text();
        }
        // Cancel closes the dialog without calling deliver.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setNegativeButton("取消", null);
        if (single) {
            // A tap delivers a one-item list, and AlertDialog closes itself after an item click.
            builder.setItems(texts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<ContactGroupItem> selected = new ArrayList<ContactGroupItem>();
                    selected.add(items.get(which));
                    deliver(selected);
                }
            });
        } else {
            // One flag per item, all false at start; the click listener records each tick or
            // untick by index.
            final boolean[] checked = new boolean[texts.length];
            builder.setMultiChoiceItems(texts, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<ContactGroupItem> selected = new ArrayList<ContactGroupItem>();
                    // Picks come out in list order, not tap order; confirming with nothing ticked
                    // still delivers an empty list.
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            selected.add(items.get(i));
                        }
                    }
                    deliver(selected);
                }
            });
        }
        builder.show();
    }

    public void showAccountDialog(Context context, ArrayList<ContactGroupItem> accounts, boolean single) {
        show(context, accounts, single);
    }

    /**
     * With neither listener set, the selection is dropped.
     */
    private void deliver(ArrayList<ContactGroupItem> selected) {
        if (callback != null) {
            callback.onSelected(selected);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(selected);
        }
    }

    /**
     * 加载当前用户的账户（code 为账户编号，name 为账户名）
     */
    public void loadAccounts(final AccountCallback accountCallback) {
        // GET with no parameters; results arrive only through the callbacks below.
        new HttpClient().get(ApiConstants.ACCOUNT_LIST, null, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean bean) {
                // An unsuccessful reply shows its description as a toast and does not call
                // accountCallback.
                if (!bean.isSuccess()) {
                    ToastUtil.show(bean.getDescription());
                    return;
                }
                ArrayList<ContactGroupItem> accounts = new ArrayList<ContactGroupItem>();
                try {
                    // data must be a JSON array string; if parsing fails partway, items read so
                    // far are kept and the callback still gets that partial, possibly empty, list.
                    JSONArray array = new JSONArray(bean.getData());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ContactGroupItem item = new ContactGroupItem();
                        // optString gives an empty string for a missing key, so code and name are
                        // never null.
                        item.code = object.optString("accountCode");
                        item.name = object.optString("accountName");
                        accounts.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                accountCallback.onAccountsLoaded(accounts);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors only show a toast; accountCallback is not called.
                ToastUtil.show(errorMessage);
            }
        });
    }
}
