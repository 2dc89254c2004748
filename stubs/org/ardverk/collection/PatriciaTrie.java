// Stand-in for org.ardverk.collection.PatriciaTrie (ardverk patricia-trie); only what the app calls.
package org.ardverk.collection;

import java.util.SortedMap;

/**
 * A trie of String keys, handed on to commons-collections4's PatriciaTrie. K must be String: the
 * keys are cast to it. Not thread-safe, like the trie it hands on to.
 */
public class PatriciaTrie<K, V> {

    private final org.apache.commons.collections4.trie.PatriciaTrie<V> trie =
            new org.apache.commons.collections4.trie.PatriciaTrie<V>();

    public PatriciaTrie(StringKeyAnalyzer keyAnalyzer) {
    }

    /** Stores the value under the key and returns the value it replaces, or null. */
    public V put(K key, V value) {
        return trie.put((String) key, value);
    }

    public void clear() {
        trie.clear();
    }

    public boolean isEmpty() {
        return trie.isEmpty();
    }

    /** A live view of the entries whose keys start with the prefix, in key order. */
    @SuppressWarnings("unchecked")
    public SortedMap<K, V> prefixMap(K prefix) {
        return (SortedMap<K, V>) (SortedMap<?, ?>) trie.prefixMap((String) prefix);
    }
}
