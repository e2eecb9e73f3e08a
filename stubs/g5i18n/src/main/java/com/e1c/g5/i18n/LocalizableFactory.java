package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the platform's factory: each method of the interface returns its {@link RuString}
 * text with {0}, {1}, ... replaced by the arguments in order.
 */
public final class LocalizableFactory {

	private LocalizableFactory() {
	}

	public static Object create(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String text = method.getAnnotation(RuString.class).value();
			for (int i = 0; args != null && i < args.length; i++)
				text = text.replace("{" + i + "}", String.valueOf(args[i]));
			return text;
		});
	}
}
