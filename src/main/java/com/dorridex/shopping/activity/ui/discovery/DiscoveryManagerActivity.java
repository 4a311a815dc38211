/*
 * Hosts a tabbed discovery feed with a changeable header image. loadData starts loadLabels, which
 * fetches the label list and hands it to setLabels; setLabels builds an "all" tab plus one list
 * fragment per label and then calls initActionMenu. That menu offers one item per label, and each
 * item opens NewDiscoveryActivity for that label's type code. List fragments share a single reply
 * panel through showInputLayout and hideInputLayout, and the send button forwards the typed text
 * to the fragment that opened it last. Tapping the header picks one picture, which flows through
 * picEntries, uploadPics, onUploadFinished and updateTipsImg before the new URL is posted and
 * shown.
 */
package com.dorridex.shopping.activity.ui.discovery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.LogUtil;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.net.ErrorCallback;
import com.dorridex.shopping.activity.net.HttpClient;
import com.dorridex.shopping.activity.net.ResponseCallback;
import com.dorridex.shopping.activity.ui.BaseFragmentActivity;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.discovery.DiscoveryTab;
import com.dorridex.shopping.bean.discovery.Label;
import com.dorridex.shopping.function.dialog.ImageActionDialog;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.function.upload.PicUploader;
import com.dorridex.shopping.service.MyService;
import com.dorridex.shopping.views.viewpageindicator.TabPageIndicator;
import com.google.gson.Gson;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own permission callback and its own upload callback, so PermissionHelper and
 * PicUploader report back to the methods below.
 */
public class DiscoveryManagerActivity extends BaseFragmentActivity implements View.OnClickListener, PermissionCallback, PicUploader.UploadCallback {

    private ImageView topImage;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private View inputLayout;
    private EditText contentEt;
    private View sendBtn;
    private PermissionHelper permissionHelper;
    private PicUploader picUploader;
    private ArrayList<View> editTexts;
    /**
     * Server labels kept in arrival order; initActionMenu reads this list, so it must be filled
     * before the menu is built.
     */
    private ArrayList<Label> labels = new ArrayList<>();
    /**
     * Picked header pictures; the selector is limited to one, so this holds at most one entry
     * after a pick.
     */
    private ArrayList<SharePicEntry> picEntries = new ArrayList<>();
    /**
     * Tab list given to the pager adapter; index 0 is always the "全部" tab once setLabels has run.
     */
    private ArrayList<DiscoveryTab> tabs = new ArrayList<>();
    /**
     * Reply target for the send button; it stays null until a fragment calls showInputLayout.
     */
    private DiscoveryListFragment listFragment = null;

    @Override
    protected void lockPortrait() {
        super.lockPortrait();
        // Adds the fullscreen window flag on top of the base class's portrait lock.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DiscoveryManagerActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.market_activity;
    }

    @Override
    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    @Override
    public void initViews(Context context, View view) {
        // The policy is installed before detectFileUriExposure() is applied, so file:// URI checks stay off
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        permissionHelper = new PermissionHelper(this, this);
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewpager);
        inputLayout = findViewById(R.id.input_layout);
        contentEt = findViewById(R.id.content_et);
        sendBtn = findViewById(R.id.send_btn);
        topImage = findViewById(R.id.top_img);

        // The adapter starts over the still-empty tabs list, and setLabels replaces it once labels
        // arrive.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this.tabs);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
    }

    @Override

    public void bindListeners() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentEt.getText().toString();
                // Empty input is refused with a toast, so sendReply never receives an empty
                // string.
                if (StringUtils.isEmpty(content)) {
                    ToastUtil.show("内容不能为空");
                    return;
                }
                // listFragment is set only by showInputLayout, so sending goes to the fragment that last
                // opened the input panel.
                listFragment.sendReply(content);
                // The field is cleared only after the fragment has taken the text.
                contentEt.setText("");
            }
        });

        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageActionDialog dialog = new ImageActionDialog(context);
                dialog.setOnItemClickListener(new ImageActionDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Every dialog item leads to the picker; the position is ignored.
                        selectImage();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The character just before the cursor is tested, and the pair ending there is removed.
                int index = contentEt.getSelectionStart() - 1;
                if (index > 0 && StringUtils.isEmoji(s.charAt(index))) {
                    contentEt.getText().delete(index - 1, index + 1);
                    ToastUtil.show("不支持输入表情符号");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onUploadStateChanged(SharePicEntry sharePicEntry, Boolean status) {

    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void loadData() {
        picUploader = new PicUploader();
        picUploader.setUploadCallback(this);
        loadLabels();
        RequestOptions options = ImageOptions.defaultOptions();
        // The header first shows the tips image stored in the cached user info, before any new
        // upload.
        Glide.with(this).load(UserManager.getInstance(context).getUserInfo().getTipsImg()).apply(options).into(topImage);
    }


    public void setLabels(ArrayList<Label> labels) {
        // Both lists are cleared first, so calling this again rebuilds the tabs rather than
        // appending to them.
        this.labels.clear();
        tabs.clear();
        this.labels.addAll(labels);
        for (Label label : this.labels) {
            DiscoveryListFragment listFragment = new DiscoveryListFragment();
            listFragment.setData(label, this);
            tabs.add(new DiscoveryTab(label.getTypeName(), label.getTipsTypeId(), listFragment));
        }
        // The "all" tab uses an empty Label and an empty id and is inserted at index 0, so tabs
        // sit one position after their label; labels [A, B] become tabs [全部, A, B].
        DiscoveryListFragment listFragment = new DiscoveryListFragment();
        listFragment.setData(new Label(), this);
        tabs.add(0, new DiscoveryTab("全部", "", listFragment));
        // A new adapter is bound and the indicator is rebound, so both the pager and the tab strip
        // pick up the rebuilt list.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabs);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
        // Each call builds a new floating button and menu from the current labels.
        initActionMenu();
    }

    private void loadLabels() {
        String url = ApiConstants.DISCOVERY_LABEL_LIST;
        HashMap<String, String> params = new HashMap<>();
        HttpClient networkService = new HttpClient();
        networkService.get(url, params, new ResponseCallback<StringDataBean>() {
            @Override
            public void onSuccess(StringDataBean value) {
                // Parsing runs only for the success return code, and other codes are dropped
                // silently.
                if (value != null && value.getReturnCode() == StringDataBean.RESPONSE_CODE_SCUESS) {
                    try {
                        String data = value.getData();
                        // data must be a JSON array string; each element is turned back into a
                        // string and mapped to a Label with Gson.
                        JSONArray jsonArray = new JSONArray(data);
                        ArrayList<Label> labels = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            Gson gson = new Gson();
                            Label label = gson.fromJson(jsonObject.toString(), Label.class);
                            labels.add(label);
                        }
                        setLabels(labels);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // A network failure is only logged, which leaves the pager empty and the action
                // menu unbuilt.
                LogUtil.getInstance().log("test", "MyService中获取个人信息失败");
            }
        });
    }

    public void showInputLayout(DiscoveryListFragment listFragment) {
        // The fragment is recorded before the visibility check, so the send target changes even
        // when the panel is already open.
        this.listFragment = listFragment;
        if (inputLayout.getVisibility() != View.INVISIBLE) {
            inputLayout.setVisibility(View.VISIBLE);
            contentEt.setFocusable(true);
            contentEt.setFocusableInTouchMode(true);
            contentEt.requestFocus();
            ToastUtil.showSoftInput(this);
            // actionButton only exists after initActionMenu, so this path relies on labels having
            // loaded.
            actionButton.setVisibility(View.GONE);
        }
    }

    public void hideInputLayout() {
        // Hides the panel and the keyboard and brings back the floating button; nothing happens
        // when the panel is already GONE.
        if (inputLayout.getVisibility() != View.GONE) {
            inputLayout.setVisibility(View.GONE);
            ToastUtil.hideSoftInput(this);
            actionButton.setVisibility(View.VISIBLE);

        }
    }

    public boolean isInputShowing() {
        // An INVISIBLE panel counts as not showing.
        return inputLayout.getVisibility() == View.VISIBLE;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open input panel and consumes the key. Only a second Back
            // reaches the default handling. The keyboard is not hidden here, unlike in hideInputLayout.
            if (inputLayout.getVisibility() != View.GONE) {
                inputLayout.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    FloatingActionMenu actionMenu = null;
    FloatingActionButton actionButton = null;

    private void initActionMenu() {
        final int actionSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_size);
        final int actionMargin = getResources().getDimensionPixelOffset(R.dimen.action_button_margin);
        final int contentSize = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_size);
        final int contentMargin = getResources().getDimensionPixelSize(R.dimen.red_action_button_content_margin);
        final int radius = getResources().getDimensionPixelSize(R.dimen.red_action_menu_radius);

        int itemSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        int itemContentMargin = getResources().getDimensionPixelSize
                (R.dimen.blue_sub_action_button_content_margin);

        ImageView itemIcon = new ImageView(this);
        itemIcon.setImageResource(R.drawable.icon_bottom_jia);

        final FloatingActionButton.LayoutParams actionParams = new FloatingActionButton.LayoutParams
                (actionSize, actionSize);
        // A negative bottom margin of half the button size plus 10 px lets the button hang below
        // the bottom edge; a 100 px button gets a margin of -40.
        actionParams.setMargins(actionMargin, actionMargin, actionMargin, -actionSize / 2 + 10);

        itemIcon.setLayoutParams(actionParams);

        // The icon area is four times contentSize wide and 2.4 times tall; a contentSize of 20
        // gives 80 by 48 px.
        FloatingActionButton.LayoutParams contentParams = new FloatingActionButton.LayoutParams(contentSize * 4, (int) (contentSize * 2.4));
        contentParams.setMargins(contentMargin, contentMargin / 2, contentMargin, contentMargin);
        actionButton = new FloatingActionButton.Builder(this).setContentView(itemIcon, contentParams).setPosition(FloatingActionButton.POSITION_BOTTOM_CENTER).setLayoutParams(actionParams).build();

        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);

        itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.discovery_menu_bg));

        FrameLayout.LayoutParams blueContentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(itemContentMargin, itemContentMargin, itemContentMargin, itemContentMargin);
        itemBuilder.setLayoutParams(blueContentParams);

        // This second call replaces the margined params, so sub-buttons end up as plain itemSize
        // squares, and blueContentParams is used only for the text inside them.
        itemBuilder.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));

        FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(this);
        for (Label label : labels) {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(label.getTypeName());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            // The same params object is shared by every item, so each item gets centered gravity
            // and 4 px side margins.
            blueContentParams.gravity = Gravity.CENTER;
            blueContentParams.setMargins(4, itemContentMargin, 4, itemContentMargin);

            builder.addSubActionView(itemBuilder.setContentView(textView, blueContentParams).build());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.show(label.getTypeName());
                    // Each listener captures its own label and opens the composer with that
                    // label's type code, then closes the menu with animation.
                    NewDiscoveryActivity.start(context, label.getTypeCode());
                    actionMenu.close(true);
                }
            });
        }

        // Items fan out on an arc from -10 to -170 degrees around the bottom-center button, with a
        // radius taken from the dimension resource.
        actionMenu = builder.setRadius(radius).setStartAngle(-10).setEndAngle(-170).attachTo(actionButton).build();
        actionMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // The plus icon is swapped to reflect whether the menu is open.
                itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bottom_jia_open));
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                itemIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_bottom_jia));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only fills editTexts; the returned list is not used here.
        findEditTexts();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    public List<View> findEditTexts() {
        return findEditTexts(this.getWindow().getDecorView());
    }

    // Recursively collects every EditText below the given view
    private List<View> findEditTexts(View root) {
        // Walks the view tree depth first and appends each EditText to the editTexts field,
        // creating it on the first hit, then returns that field, which stays null if none has been
        // found.
        if (root instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) root;
            int num = vp.getChildCount();
            for (int i = 0; i < num; i++) {
                View viewChild = vp.getChildAt(i);
                if (viewChild instanceof EditText) {
                    if (editTexts == null) editTexts = new ArrayList<>();
                    editTexts.add(viewChild);
                }
                findEditTexts(viewChild);
            }
        }
        return editTexts;
    }

    public void selectImage() {
        // Without permissions it only requests them, and since onPermissionGranted does nothing,
        // the user has to tap again after granting.
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.requestPermissions();
        } else {
            // Request code 201 is matched in onActivityResult, and count(1) limits the pick to one
            // picture.
            MultiImageSelector.create().showCamera(true).count(1).multi().start(this, 201);
        }
    }

    private void uploadPics() {
        // Only entries with a local path and no web URL are sent; if none need sending, the tips
        // image is updated at once.
        showLoading();
        boolean needUpload = false;
        int size = picEntries.size();
        for (int i = 0; i < size; i++) {
            SharePicEntry entry = picEntries.get(i);
            if (!StringUtils.isEmpty(entry.pic) && entry != null && StringUtils.isEmpty(entry.picWebUrl)) {
                picUploader.upload(entry);
                needUpload = true;
            }
        }
        if (!needUpload) {
            updateTipsImg();
        }
    }

    @Override
    public void onUploadFinished(final SharePicEntry entry, final String picWebUrl, final String thumbnail, final boolean uploaded) {
        // The result is moved onto the UI thread before it touches the list or the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (picEntries == null || picEntries.size() == 0)
                    return;
                // An empty URL counts as a failure: loading is hidden and updateTipsImg is never
                // reached.
                if (StringUtils.isEmpty(picWebUrl)) {
                    ToastUtil.show("文件上传失败");
                    hideLoading();
                    return;
                }
                entry.picWebUrl = picWebUrl;
                entry.thumbnail = thumbnail;
                entry.uploaded = uploaded;
                // A result for an entry that is no longer in the list, for example after a new
                // pick replaced it, is ignored.
                int index = picEntries.indexOf(entry);
                if (index < 0) return;
                picEntries.set(index, entry);
                boolean allUploaded = true;
                // The upload that finishes last finds no pending entry and triggers updateTipsImg.
                for (int i = 0; i < picEntries.size(); i++) {
                    SharePicEntry entryi = picEntries.get(i);
                    if (!StringUtils.isEmpty(entryi.pic) && entryi != null && StringUtils.isEmpty(entryi.picWebUrl)) {
                        allUploaded = false;
                        break;
                    }
                }
                if (allUploaded) {
                    updateTipsImg();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that belong to the helper's own request stop here; any others go to the base
        // class.
        if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    }

    @Override
    public void onPermissionDenied() {
        // Opens the helper's settings dialog with a message formatted around the app name.
        permissionHelper.showSettingsDialog(this, getString(R.string.open_Pic_str, getString(R.string.app_name)));
    }

    private void updateTipsImg() {
        // Only the first entry's web URL is posted as the tips image.
        if (picEntries.size() > 0) {
            final String picUrl = picEntries.get(0).picWebUrl;
            String url = ApiConstants.UPDATE_TIPS_IMG;
            final HashMap<String, String> params = new HashMap<>();
            params.put("tipsImg", picUrl);
            HttpClient networkService = new HttpClient();
            networkService.post(url, params, new ResponseCallback<StringDataBean>() {
                @Override
                public void onSuccess(StringDataBean value) {
                    if (value != null && value.getReturnCode() == StringDataBean.RESPONSE_CODE_SCUESS) {
                        // On success the header reloads from the new URL, and
                        // MyService.sendPersonalInfoAction is called.
                        if (value.isSuccess()) {
                            RequestOptions options = ImageOptions.defaultOptions();
                            Glide.with(DiscoveryManagerActivity.this).load(picUrl).apply(options).into(topImage);
                            MyService.sendPersonalInfoAction();
                        }
                    }
                    // Loading is hidden whether or not the server reported success.
                    hideLoading();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    LogUtil.getInstance().log("test", "MyService中刷新TOKEN失败");
                    hideLoading();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; a confirmed pick replaces picEntries and starts the upload
        // straight away.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> selectedPaths = new ArrayList<>();
            selectedPaths.addAll(data.getStringArrayListExtra("select_result"));
            picEntries.clear();
            for (String path : selectedPaths) {
                SharePicEntry entry = new SharePicEntry();
                entry.pic = path;
                picEntries.add(entry);
            }
            uploadPics();
        }
    }
}
