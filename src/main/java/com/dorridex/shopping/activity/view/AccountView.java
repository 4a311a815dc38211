/*
 * Callback through which a screen receives the user's accounts as a list of string maps.
 */
package com.dorridex.shopping.activity.view;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户的账户：每项有 accountCode、accountName、totalAmount（分）
 */
public interface AccountView {

    void showAccounts(ArrayList<HashMap<String, String>> accounts);
}
