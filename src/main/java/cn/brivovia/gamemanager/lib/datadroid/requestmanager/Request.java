package cn.brivovia.gamemanager.lib.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to the request service: its type (which picks the operation), its named parameters
 * and its cache settings. Parameters are kept as text and converted when read.
 */
public final class Request implements Parcelable {

    private final int requestType;
    private final Bundle params;
    private int cacheTime;
    private boolean cacheIncludeParams;
    private boolean dbCache;

    public Request(int requestType) {
        this.requestType = requestType;
        this.params = new Bundle();
    }

    private Request(Parcel in) {
        requestType = in.readInt();
        params = in.readBundle(getClass().getClassLoader());
        cacheTime = in.readInt();
        cacheIncludeParams = in.readInt() != 0;
        dbCache = in.readInt() != 0;
    }

    /** The request type. */
    public int getRequestType() {
        return requestType;
    }

    public int getRequestId() {
        return requestType;
    }

    /** Seconds the response may be served from the cache. */
    public void setCacheTime(int seconds) {
        cacheTime = seconds;
    }

    /** Whether the cache key includes the parameters. */
    public void setCacheIncludeParams(boolean includeParams) {
        cacheIncludeParams = includeParams;
    }

    /** Whether the cached response is also kept in the database. */
    public void setDbCache(boolean keepInDatabase) {
        dbCache = keepInDatabase;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public boolean isCacheIncludeParams() {
        return cacheIncludeParams;
    }

    public boolean isDbCache() {
        return dbCache;
    }

    public void put(String name, String value) {
        params.putString(name, value);
    }

    public void put(String name, int value) {
        params.putString(name, String.valueOf(value));
    }

    public void put(String name, long value) {
        params.putString(name, String.valueOf(value));
    }

    public void put(String name, boolean value) {
        params.putString(name, String.valueOf(value));
    }

    /** The parameter as text, or null if absent. */
    public String getString(String name) {
        return params.getString(name);
    }

    /** The parameter as an int, 0 if absent. */
    public int getInt(String name) {
        String v = params.getString(name);
        return v == null ? 0 : Integer.parseInt(v);
    }

    /** The parameter as a long, 0 if absent. */
    public long getLong(String name) {
        String v = params.getString(name);
        return v == null ? 0L : Long.parseLong(v);
    }

    @Override
    public String toString() {
        return "Request[" + requestType + ", " + params + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestType);
        dest.writeBundle(params);
        dest.writeInt(cacheTime);
        dest.writeInt(cacheIncludeParams ? 1 : 0);
        dest.writeInt(dbCache ? 1 : 0);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
