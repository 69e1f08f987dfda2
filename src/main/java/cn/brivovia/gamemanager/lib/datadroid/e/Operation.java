package cn.brivovia.gamemanager.lib.datadroid.e;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.gamemanager.lib.datadroid.b.DataException;
import cn.brivovia.gamemanager.lib.datadroid.requestmanager.Request;

/**
 * One operation of the request service: runs a request (off the main thread) and returns its
 * result data.
 */
public interface Operation {

    Bundle execute(Context context, Request request) throws DataException;
}
