package cn.brivovia.gamemanager.lib.util;

/**
 * Holds the two shells commands can run in: the plain shell and the root shell ("su", absent
 * on devices without root, where its commands fail).
 */
public class ShellManager {

    public final ShellRunner sh = new ShellRunner(this, "sh");
    public final ShellRunner su = new ShellRunner(this, "su");
}
