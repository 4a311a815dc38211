package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for Umeng push's PushAgent (the Umeng SDK cannot be had here). It keeps the push service class and
 * the aliases (one per type), and hands a message to the registered service as Umeng would: an intent with
 * extra "body". There is no push channel; a test hands messages in with {@link #deliverMessage(String)}.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private Class<? extends UmengMessageService> serviceClass;
    private final HashMap<String, String> aliases = new HashMap<String, String>();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> clazz) {
        serviceClass = clazz;
    }

    public void onAppStart() {
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        aliases.put(aliasType, alias);
        callBack.onMessage(true, "");
    }

    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean bound = alias != null && alias.equals(aliases.get(aliasType));
        if (bound) {
            aliases.remove(aliasType);
        }
        callBack.onMessage(bound, "");
    }

    /** Stand-in only: the alias bound for a type, or null. */
    public String getAlias(String aliasType) {
        return aliases.get(aliasType);
    }

    /** Stand-in only: delivers a pushed message body to the registered service, as the push channel would. */
    public void deliverMessage(String body) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("body", body);
        context.startService(intent);
    }
}
