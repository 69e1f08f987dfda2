package cn.brivovia.gamemanager.lib.datadroid.requestmanager;

/**
 * The request listener under its long name: the same callbacks as {@link c}.
 */
public interface RequestListener extends c {
}
