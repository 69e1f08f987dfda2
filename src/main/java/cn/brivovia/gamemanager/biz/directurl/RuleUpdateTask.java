/*
 * Parses a rule JSON string on a worker and installs it only on success; on failure it logs and
 * keeps the current rules instead of falling back to defaults.
 */
package cn.brivovia.gamemanager.biz.directurl;

import cn.brivovia.gamemanager.module.logging.Logger;

class RuleUpdateTask implements Runnable {
	final UrlDirector owner;
	final String rulesJson;
	
	RuleUpdateTask(final UrlDirector o, final String r) {
		owner = o;
		rulesJson = r;
	}
	
	@Override
	public void run() {
		final PatternRules rules = PatternRules.fromJson(rulesJson);
		if (rules != null) {
			owner.setRules(rules);
		} else {
			Logger.error("updateRules rules is null");
		}
	}

}
