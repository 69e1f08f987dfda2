/*
 * Parses a JSON rule string, held in the field named url, on a worker and installs it on the
 * owner, using the built-in defaults whenever parsing yields null.
 */
package cn.brivovia.gamemanager.biz.directurl;

class RuleParseTask implements Runnable {
	final UrlDirector owner;
	final String url;
	
	RuleParseTask(final UrlDirector o, final String u) {
		owner = o;
		url = u;
	}

	@Override
	public void run() {
		try {
			PatternRules r = PatternRules.fromJson(url);
			if (r == null) {
				r = UrlDirector.buildDefaultRules();
			}
			owner.setRules(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
