package fox.core.proxycall;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects offered to pages as script interfaces, by the name the page uses.
 */
public class ProxyLoaderManager {
    private static final ProxyLoaderManager instance = new ProxyLoaderManager();
    private final Map<String, Object> proxies = new HashMap<>();

    public static ProxyLoaderManager getInstance() {
        return instance;
    }

    /**
     * Returns the live map, not a copy. Callers add and read proxies through it, and it has no
     * locking.
     */
    public Map<String, Object> getAll() {
        return proxies;
    }
}
