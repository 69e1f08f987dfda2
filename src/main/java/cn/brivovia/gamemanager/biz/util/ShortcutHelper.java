package cn.brivovia.gamemanager.biz.util;

/**
 * ShortcutUtil under the name the settings page uses.
 */
public class ShortcutHelper extends ShortcutUtil {
}
