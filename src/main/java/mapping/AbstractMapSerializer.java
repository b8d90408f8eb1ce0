package mapping;

import java.util.Map;

/**
 * Base of an enum's companion that looks its constants up by a key, for example TBLogType by its
 * numeric id.
 */
public abstract class AbstractMapSerializer<K, V> {
  private final Map<K, V> map;

  protected AbstractMapSerializer(Map<K, V> map) {
    this.map = map;
  }

  // The value stored under key, or null if there is none.
  public final V fromKey(K key) {
    return this.map.get(key);
  }
}
