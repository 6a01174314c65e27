/*
 * Declares a generic store that puts and gets values by key.
 */
package unnamed;

interface KeyValueStore<K, V> {

	void put(K key, V value);

	V get(K key);

}
