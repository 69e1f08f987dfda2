package cn.brivovia.gamemanager.model.db;

import cn.brivovia.gamemanager.model.db.dao.IgnoredAppDao;
import cn.brivovia.gamemanager.model.db.dao.PackageDao;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance per DAO class, built on first request through the class's own
 * (usually private) no-argument constructor. get, getService and getDao are the same lookup.
 */
public final class ServiceLocator {

	private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	/** DAO interfaces and the classes that implement them. */
	private static final Map<Class<?>, Class<?>> bindings = new HashMap<Class<?>, Class<?>>();

	static {
		bindings.put(IgnoredAppDao.class, IgnoredUpgradeDao.class);
		bindings.put(PackageDao.class, PkgDao.class);
	}

	private ServiceLocator() {
	}

	public static synchronized <T> T get(Class<T> type) {
		Class<?> impl = bindings.containsKey(type) ? bindings.get(type) : type;
		Object instance = instances.get(impl);
		if (instance == null) {
			try {
				Constructor<?> constructor = impl.getDeclaredConstructor();
				constructor.setAccessible(true);
				instance = constructor.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + impl.getName(), e);
			}
			instances.put(impl, instance);
		}
		return type.cast(instance);
	}

	public static <T> T getService(Class<T> type) {
		return get(type);
	}

	public static <T> T getDao(Class<T> type) {
		return get(type);
	}
}
