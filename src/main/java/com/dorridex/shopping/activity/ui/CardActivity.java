/*
 * Shows the user's card number or, when there is none, the options to create or bind a card.
 * loadData first fills the screen from the cardNo extra set by start, and each onResume asks the
 * presenter for CARD_INFO. When a StringDataBean is passed to logMessage, the number is saved
 * through UserManager and the same views are redrawn from it. Clicks on the two option views open
 * NewCardActivity or BindCardActivity1.
 */
package com.dorridex.shopping.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.StringDataBean;

import java.util.HashMap;

public class CardActivity extends BaseActivity implements View.OnClickListener {


    private TextView newCardTv, bindCardTv, cardTv;


    private DeleteAddressPresenter presenter;

    @Override
    public void initViews(Context context, View view) {
        presenter = new DeleteAddressPresenter();
        addComponent(presenter);

        newCardTv = (TextView) findViewById(R.id.new_card_tv);
        bindCardTv = (TextView) findViewById(R.id.bind_card_tv);
        cardTv = (TextView) findViewById(R.id.card_tv);
    }

    @Override
    public void bindListeners() {
        // cardTv gets no listener, so only the two option views react to clicks.
        newCardTv.setOnClickListener(this);
        bindCardTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.new_card_tv:
                NewCardActivity.start(context);
                break;
            case R.id.bind_card_tv:
                BindCardActivity1.launch(context);
                break;
        }
    }

    /**
     * Stores the returned card number in UserManager, then reads it back from the stored user, so
     * the screen shows what was saved. An empty number hides the card layout and shows the
     * new/bind options.
     */
    @Override
    public void logMessage(Object object) {
        if (object instanceof StringDataBean) {
            StringDataBean dataBean = (StringDataBean) object;
            UserManager.getInstance(context).updateCardNo(dataBean.getData());
            String card = UserManager.getInstance(context).getUser().getCardNo();
            if (StringUtils.isEmpty(card)) {
                findViewById(R.id.card_layout).setVisibility(View.GONE);
                newCardTv.setVisibility(View.VISIBLE);
                bindCardTv.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.card_layout).setVisibility(View.VISIBLE);
                cardTv.setText(card);
                newCardTv.setVisibility(View.GONE);
                bindCardTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_card;
    }


    /**
     * cardno travels as the cardNo extra that loadData reads; a null or empty value makes loadData
     * hide the card layout.
     */
    public static void start(Context context, String cardno) {
        Intent intent = new Intent(context, CardActivity.class);
        intent.putExtra("cardNo", cardno);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, so returning from the create or bind screens fetches
        // the card info again.
        loadCardData();
    }

    private void loadCardData() {
        // The parameter map is empty, so the request carries only the CARD_INFO endpoint.
        presenter.request(ApiConstants.CARD_INFO, new HashMap<>());
    }

    @Override
    public void loadData() {
        String cardNo = getIntent().getStringExtra("cardNo");
        // Unlike logMessage, the empty branch hides only the card layout and leaves the option
        // views as the layout declares them.
        if (StringUtils.isEmpty(cardNo)) {
            findViewById(R.id.card_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.card_layout).setVisibility(View.VISIBLE);
            cardTv.setText(cardNo);
            newCardTv.setVisibility(View.GONE);
            bindCardTv.setVisibility(View.GONE);
        }

    }

}
