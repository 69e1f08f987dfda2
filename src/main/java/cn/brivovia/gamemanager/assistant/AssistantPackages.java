package cn.brivovia.gamemanager.assistant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Packages that carry the floating assistant; the settings page counts the assistant switch
 * only when one of them is installed.
 */
public final class AssistantPackages {

	/** The client itself hosts the assistant (AssistantActivity, FloatingButton). */
	public static final List<String> PACKAGE_NAMES = Collections.unmodifiableList(Arrays
			.asList("cn.brivovia.gameb"));

	private AssistantPackages() {
	}
}
