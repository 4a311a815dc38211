package com.umeng.message;

/**
 * Stand-in for Umeng push's UTrack (the Umeng SDK cannot be had here): only the alias callback.
 */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
