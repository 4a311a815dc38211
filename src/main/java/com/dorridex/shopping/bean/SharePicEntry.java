/*
 * Parcelable record of one shared picture: its local path, thumbnail, web URL, upload and delete
 * flags and list position. writeToParcel and the Parcel constructor must keep the same field
 * order, and id is not among the fields written.
 */
package com.dorridex.shopping.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SharePicEntry implements Parcelable {
    public String id;
    public boolean uploaded;
    public String pic;
    public String thumbnail;
    public String picWebUrl;
    public boolean deleted;
    public int position;


    public SharePicEntry() {

    }

    public SharePicEntry(String pic, String thumbnail, String picWebUrl) {
        this.pic = pic;
        this.thumbnail = thumbnail;
        this.picWebUrl = picWebUrl;
    }

    /**
     * Reads fields in writeToParcel's order; the booleans come back from ints, where 1 means true
     * and any other value false.
     */
    public SharePicEntry(Parcel in) {
        this.pic = in.readString();
        this.thumbnail = in.readString();
        this.picWebUrl = in.readString();
        this.uploaded = in.readInt() == 1;
        this.deleted = in.readInt() == 1;
        this.position = in.readInt();
    }

    public static final Creator<SharePicEntry> CREATOR = new Creator<SharePicEntry>() {
        @Override
        public SharePicEntry createFromParcel(Parcel in) {
            return new SharePicEntry(in);
        }

        @Override
        public SharePicEntry[] newArray(int size) {
            return new SharePicEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(pic);
        dest.writeString(thumbnail);
        dest.writeString(picWebUrl);
        dest.writeInt(uploaded?1:0);
        dest.writeInt(deleted?1:0);
        dest.writeInt(position);
    }
}
