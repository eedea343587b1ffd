package proxy;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class ProxyFactory {
    /**
     * Creates and returns an object of the given {@code clazz}, using the give {@code handler}.
     */
    public static <T> T createProxy(@NonNull Class<T> clazz, InvocationHandler handler) {
        // A null handler yields null rather than a proxy.
        if(handler == null) {
            return null;
        }

		Class[] destinations = new Class[1];
		destinations[0] = clazz;
		// clazz must be an interface visible to this class loader, or newProxyInstance throws
		// IllegalArgumentException.
		Object proxy = Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(), destinations, handler);

		return clazz.cast(proxy);
    }
}
