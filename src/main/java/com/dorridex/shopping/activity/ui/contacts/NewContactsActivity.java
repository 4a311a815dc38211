/*
 * Lets the user create a new delivery address or edit an existing one, then add, update or delete
 * it through two presenters. When loadData finds a ContactBean in the "data" extra, it fills the
 * fields, seeds the location from the stored coordinates and shows the delete button; otherwise
 * the form starts empty. The map picker is launched with request code 2121 from two places, and
 * onActivityResult stores the returned LocationInfo and fills the area and address fields. The
 * save button validates the input and then calls saveAddress, and logMessage closes the screen
 * when a StringDataBean result reports success.
 */
package com.dorridex.shopping.activity.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.activity.presenter.AddressPresenter;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.map.LocationDemo;
import com.dorridex.shopping.activity.ui.map.LocationInfo;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.ContactBean;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

public class NewContactsActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText telEdit;
    private EditText areaEdit;
    private EditText addressEdit;
    private TextView defaultTv;
    private TextView nextBtn;
    private TextView deleteTv;
    /**
     * Starts true, so a new address is marked as default until the user toggles it; in edit mode
     * loadData replaces it with the stored flag.
     */
    private boolean defaultFlag = true;
    private AddressPresenter addPresenter = null;
    private DeleteAddressPresenter deletePresenter = null;
    private TextView titleTv;
    /**
     * Stays null until the map returns a pick or edit mode seeds it; saving is refused while it is
     * null, and its coordinates go into the save request.
     */
    private LocationInfo location = null;
    /**
     * Non-null only in edit mode; it decides between the update and add URLs and supplies the id
     * for update and delete.
     */
    private ContactBean contact;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_contacts;
    }

    @Override
    public void initViews(Context context, View view) {
        addPresenter = new AddressPresenter();
        addComponent(addPresenter);
        deletePresenter = new DeleteAddressPresenter();
        addComponent(deletePresenter);
        titleTv = (TextView) findViewById(R.id.title_tv);
        nameEdit = (EditText) findViewById(R.id.name_et);
        telEdit = (EditText) findViewById(R.id.tel_et);
        areaEdit = (EditText) findViewById(R.id.area_et);
        addressEdit = (EditText) findViewById(R.id.address_et);
        defaultTv = (TextView) findViewById(R.id.is_def_tv);
        nextBtn = (TextView) findViewById(R.id.next_btn);
        deleteTv = (TextView) findViewById(R.id.del_tv);
    }

    @Override
    public void bindListeners() {
        defaultTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        areaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map for a result, like the go_to_laction button.
                LocationDemo.startForResult(NewContactsActivity.this, 2121);
            }
        });
        findViewById(R.id.go_to_laction).setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }


    @Override
    public void loadData() {
        contact = (ContactBean) getIntent().getSerializableExtra("data");
        // Delete is hidden by default and made visible only when an existing contact was passed
        // in.
        deleteTv.setVisibility(View.GONE);
        // Applies the initial flag (true) to the toggle before any contact data is read.
        showDefaultFlag();
        if (contact != null) {
            nameEdit.setText(contact.getAddressee());
            telEdit.setText(contact.getPhoneNo());
            areaEdit.setText(contact.getMapAddress());
            addressEdit.setText(contact.getAddressDetail());
            // Only the exact string "YES" selects the toggle; any other value clears it.
            defaultFlag = contact.getDefaultFlag().equals("YES");
            showDefaultFlag();
            titleTv.setText("修改收货地址");
            // Only seeds the location when none is set, so a location already picked from the map
            // is kept.
            if (location == null) {
                location = new LocationInfo();
                // Converts the stored coordinate strings so an edit can be saved without reopening
                // the map.
                location.latitude = StringUtils.parseDouble(contact.getLatitude());
                location.longitude = StringUtils.parseDouble(contact.getLongitude());
            }
            deleteTv.setVisibility(View.VISIBLE);
        }

    }

    private void showDefaultFlag() {
        defaultTv.setSelected(defaultFlag);
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, NewContactsActivity.class));
    }

    public static void startForEdit(Context context, ContactBean contact) {
        Intent intent = new Intent(context, NewContactsActivity.class);
        intent.putExtra("data", contact);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_tv: {
                HashMap<String, String> map = new HashMap<>();
                map.put("deliveryAddressId", contact.getDeliveryAddressId());
                deletePresenter.request(ApiConstants.DELETE_ADDRESS_URL, map);
                break;
            }
            case R.id.go_to_laction:
                LocationDemo.startForResult(this, 2121);
                break;
            case R.id.is_def_tv:
                // The toggle's selected state mirrors defaultFlag, which saveAddress sends as
                // "YES" or "NO".
                defaultFlag = !defaultFlag;
                showDefaultFlag();
                break;
            case R.id.next_btn:
                hideLoading();
                String name = nameEdit.getText().toString();
                String phone = telEdit.getText().toString();
                String area = areaEdit.getText().toString();
                String address = addressEdit.getText().toString();
                // The checks run in order, and the first one that fails shows a toast and breaks
                // out without saving.
                if (StringUtils.isEmpty(name)) {
                    ToastUtil.show("姓名不能为空");
                    break;
                }
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.show("电话号码不能为空");
                    break;
                }
                // This checks length only: "1234567890" (10 chars) is rejected, while any 11 or
                // more characters pass, digits or not.
                if (phone.length() < 11) {
                    ToastUtil.show("电话号码格式不正确");
                    break;
                }
                // The location must come from the map picker or from the coordinates seeded in
                // edit mode.
                if (location == null) {
                    ToastUtil.show("请通过地图选择位置");
                    break;
                }
                saveAddress();
                break;
        }
    }


    /**
     * Builds the save request. In edit mode it adds the address id and switches to the update URL.
     * defaultFlag goes out as "YES"/"NO", the same form loadData reads.
     */
    private void saveAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("addressee", nameEdit.getText().toString());
        map.put("phoneNo", telEdit.getText().toString());
        map.put("mapAddress", areaEdit.getText().toString());
        map.put("addressDetail", addressEdit.getText().toString());
        // Coordinates are sent as their decimal string forms.
        map.put("longitude", location.longitude.toString());
        map.put("latitude", location.latitude.toString());
        map.put("defaultFlag", defaultFlag ? "YES" : "NO");
        String url = ApiConstants.ADD_ADDRESS_URL;
        if (contact != null) {
            map.put("deliveryAddressId", contact.getDeliveryAddressId());
            url = ApiConstants.UPDATE_ADDRESS_URL;
        }
        addPresenter.post(url, map);
    }

    @Override
    public void logMessage(Object data) {
        // Results of any other type, or failed results, are ignored and the screen stays open.
        if (data instanceof StringDataBean) {
            StringDataBean bean = (StringDataBean) data;
            if (bean.isSuccess()) {
                ToastUtil.show("操作成功");
                // Finishing on success covers both a save and a delete, since either presenter's
                // result can arrive here.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both map launch points use request code 2121, and a cancelled pick leaves the previous
        // location untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 2121) {
            location = (LocationInfo) data.getSerializableExtra("data");
            // The area field is overwritten only when a city came back; the address detail is
            // always replaced with addStr.
            if (!StringUtils.isEmpty(location.city)) {
                areaEdit.setText(location.city);
            }
            addressEdit.setText(location.addStr);
        }
    }


}
