/*
 * Wraps the default EventBus so that registering twice, unregistering an unregistered object and
 * posting null are silently skipped.
 */
package net.bravidor.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

	private static EventBus getBus() {
		return EventBus.getDefault();
	}

	public static void register(Object obj) {
		if (!getBus().isRegistered(obj))
			getBus().register(obj);
	}

	public static void unregister(Object obj) {
		if (getBus().isRegistered(obj))
			getBus().unregister(obj);
	}

	public static void post(Object event) {
		if (event != null)
			getBus().post(event);
	}

}
