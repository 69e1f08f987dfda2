package cn.brivovia.gamemanager.net.api;

/**
 * The ApiUtil helpers under the name the stats reporter and the /combine panels use.
 */
public class RequestUtils extends ApiUtil {
}
