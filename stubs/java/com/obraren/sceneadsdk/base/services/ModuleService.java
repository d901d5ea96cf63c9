// Replacement of the maker's SDK (not served): finds the one implementation of a service,
// named in META-INF/services, makes it with the application context and keeps it.
package com.obraren.sceneadsdk.base.services;

import android.content.Context;

import com.obraren.sceneadsdk.base.BaseApplicationProxy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ModuleService {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static synchronized <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            String resource = "META-INF/services/" + type.getName();
            try (InputStream in = ModuleService.class.getClassLoader().getResourceAsStream(resource)) {
                String name = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine().trim();
                service = Class.forName(name).getConstructor(Context.class).newInstance(BaseApplicationProxy.getContext());
            } catch (Exception e) {
                throw new IllegalStateException("no implementation of " + type.getName(), e);
            }
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }
}
