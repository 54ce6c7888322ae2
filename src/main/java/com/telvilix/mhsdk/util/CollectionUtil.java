/*
 * Provides views that re-type a collection without copying it, plus list helpers that tolerate
 * null lists and out-of-range indexes. Each Cast view keeps a raw reference to its backing
 * collection, forwards every call to it and casts results to the view's element type. Because
 * generics are erased, a wrong element type shows up as a ClassCastException where the caller uses
 * the element, not inside the view. Writes through a view change the backing collection directly.
 */
package com.telvilix.mhsdk.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CollectionUtil {
	/**
	 * 返回一个以T为元素类型的视图，直接操作传入的set，不复制元素。
	 */
	public static <T> Set<T> castSet(Set<? extends T> collection) {
		// A null set gives null rather than an empty view.
		if (collection == null)
			return null;
		else
			return new CastSet<T>(collection);
	}

	public static <T> List<T> castList(List<? extends T> list) {
		if (list == null)
			return null;
		else
			return new CastList<T>(list);
	}

	/**
	 * Uses the two-argument constructor so the compiler picks the overload that takes a set of a
	 * supertype of T.
	 */
	public static <T> Set<T> castSuperSet(Set<? super T> collection) {
		if (collection == null)
			return null;
		else
			return new CastSet<T>(collection, true);
	}

	/**
	 * Map view whose keySet, entrySet and values are themselves cast views over the backing map's
	 * own views.
	 */
	private static class CastMap<K, V> implements Serializable,
			Map<K, V> {
		private Map backingMap;

		@Override
		public int size() {
			return backingMap.size();
		}

		@Override
		public boolean isEmpty() {
			return backingMap.isEmpty();
		}

		@Override
		public boolean containsKey(Object key) {
			return backingMap.containsKey(key);
		}

		@Override
		public boolean containsValue(Object value) {
			return backingMap.containsValue(value);
		}

		@Override
		public V get(Object key) {
			return (V) backingMap.get(key);
		}

		@Override
		public V put(K key, V value) {
			return (V) backingMap.put(key, value);
		}

		@Override
		public V remove(Object key) {
			return (V) backingMap.remove(key);
		}

		@Override
		public void putAll(Map<? extends K, ? extends V> m) {
			backingMap.putAll(m);
		}

		@Override
		public void clear() {
			backingMap.clear();
		}

		/**
		 * Caches built on first request and reused afterwards; being transient, they are not
		 * serialized and are rebuilt on the next call.
		 */
		private transient Set<K> keySet;
		private transient Set<Entry<K, V>> entrySet;
		private transient Collection<V> values;

		@Override
		public Set<K> keySet() {
			if (keySet == null)
				keySet = new CastSet<K>(backingMap.keySet());
			return keySet;
		}

		@Override
		public Set<Entry<K, V>> entrySet() {
			if (entrySet == null)
				entrySet = new CastSet<Entry<K, V>>(backingMap.entrySet());
			return entrySet;
		}

		@Override
		public Collection<V> values() {
			if (values == null)
				values = new CastCollection<V>(backingMap.values());
			return values;
		}

		@Override
		public boolean equals(Object o) {
			// Delegates to the backing map, so the view compares equal to any map equal to that
			// map and hashes the same way.
			return (o == this) || backingMap.equals(o);
		}

		@Override
		public int hashCode() {
			return backingMap.hashCode();
		}

		@Override
		public String toString() {
			return backingMap.toString();
		}
	}

	static class CastSet<E> extends CastCollection<E> implements Set<E> {
		CastSet(Set<? extends E> backingSet) {
			super(backingSet);
		}

		CastSet(Set<? super E> backingSet, boolean superClass) {
			super(backingSet, superClass);
		}

		@Override
		public boolean equals(Object o) {
			// Delegating equals and hashCode keeps the Set contract of the backing set instead of
			// identity comparison.
			return (o == this) || backingCollection.equals(o);
		}

		@Override
		public int hashCode() {
			return backingCollection.hashCode();
		}
	}

	static class CastList<E> extends CastCollection<E> implements List<E> {
		CastList(List<? extends E> backingList) {
			super(backingList);
			// A second reference typed as List is kept because backingCollection is typed as
			// Collection and cannot reach the index-based methods.
			this.backingList = backingList;
		}

		final List backingList;

		@Override
		public boolean equals(Object o) {
			return (o == this) || backingList.equals(o);
		}

		@Override
		public int hashCode() {
			return backingList.hashCode();
		}

		@Override
		public E get(int index) {
			return (E) backingList.get(index);
		}

		@Override
		public E set(int index, E element) {
			return (E) backingList.set(index, element);
		}

		@Override
		public void add(int index, E element) {
			backingList.add(index, element);
		}

		@Override
		public E remove(int index) {
			return (E) backingList.remove(index);
		}

		@Override
		public int indexOf(Object o) {
			return backingList.indexOf(o);
		}

		@Override
		public int lastIndexOf(Object o) {
			return backingList.lastIndexOf(o);
		}

		@Override
		public boolean addAll(int index, Collection<? extends E> c) {
			return backingList.addAll(index, c);
		}

		@Override
		public ListIterator<E> listIterator() {
			return backingList.listIterator();
		}

		@Override
		public ListIterator<E> listIterator(int index) {
			return backingList.listIterator(index);
		}

		@Override
		public List<E> subList(int fromIndex, int toIndex) {
			// Wrapped again so the sub-list stays a typed view; it shares storage with the backing
			// list.
			return new CastList<E>(backingList.subList(fromIndex, toIndex));
		}
	}

	static class CastCollection<E> implements Collection<E> {
		final Collection backingCollection;

		CastCollection(Collection<? extends E> backingCollection) {
			this.backingCollection = backingCollection;
		}

		CastCollection(Collection<? super E> backingCollection,
				boolean superClass) {
			this.backingCollection = backingCollection;
		}
		// boolean superClass: 强制要求传入一个类型，使编译器自动选择CastCollection这个构造方法，
		// 使编译器能验证类型检查，防止ClassCastException

		@Override
		public int size() {
			return backingCollection.size();
		}

		@Override
		public boolean isEmpty() {
			return backingCollection.isEmpty();
		}

		@Override
		public boolean contains(Object o) {
			return backingCollection.contains(o);
		}

		@Override
		public Object[] toArray() {
			return backingCollection.toArray();
		}

		@Override
		public <T> T[] toArray(T[] a) {
			return (T[]) backingCollection.toArray(a);
		}

		@Override
		public Iterator<E> iterator() {
			// The backing iterator is returned as is, so its remove acts on the backing
			// collection.
			return backingCollection.iterator();
		}

		@Override
		public boolean add(E e) {
			return backingCollection.add(e);
		}

		@Override
		public boolean remove(Object o) {
			return backingCollection.remove(o);
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			return backingCollection.containsAll(c);
		}

		@Override
		public boolean addAll(Collection<? extends E> c) {
			return backingCollection.addAll(c);
		}

		@Override
		public boolean removeAll(Collection<?> c) {
			return backingCollection.removeAll(c);
		}

		@Override
		public boolean retainAll(Collection<?> c) {
			return backingCollection.retainAll(c);
		}

		@Override
		public void clear() {
			backingCollection.clear();
		}

		@Override
		public String toString() {
			return backingCollection.toString();
		}
	}

	public static <T> T getOrNull(List<T> list, int index) {
		// Returns null for a null list or for an index outside 0..size-1. With a list of 3,
		// indexes -1 and 3 both give null, and a stored null element cannot be told apart from a
		// miss.
		if (list == null)
			return null;
		else if (index >= 0 && index < list.size())
			return list.get(index);
		else
			return null;
	}

	@NotNull
	public static <T> List<T> safeSubList(@Nullable List<T> list, int start, int end, boolean newInstance) {
		// A null list gives a new empty ArrayList, so the result is never null.
		if (list == null) {
			return new ArrayList<>();
		}
		// Clamps start into 0..size and end into start..size, so the range is never reversed.
		// Example with size 5: start -2 and end 10 give 0..5; start 4 and end 2 give 4..4, an
		// empty list; start 7 becomes 5.
		start = Math.min(Math.max(0, start), list.size());
		end = Math.max(Math.min(end, list.size()), start);
		List<T> subList = list.subList(start, end);
		// With newInstance false, the result is the list's own sub-list view, and writes through
		// it reach the source list. With true, it is copied into an independent ArrayList.
		return newInstance ? new ArrayList<T>(subList) : subList;
	}


    /**
     * 先向后查找并删除第一个等于element的元素，未找到再向前查找；
     * 结束后iterator仍指向原来的相对位置。
     */
    public static <E> void removeElement(@Nullable ListIterator<E> iterator, E element){
        // A null iterator is a no-op.
        if(iterator == null)
            return;

        boolean flag = false;
        int nextCount = 0;
        // equals is called on each visited list element, so the searched range must not hold null
        // elements.
        while (iterator.hasNext()) {
            if (iterator.next().equals(element)) {
                // After remove, the cursor sits where the match was, so stepping back nextCount
                // times returns it to the start. Example: with the cursor before b in [a,b,c,d],
                // removing d passes b and c (nextCount 2), removes d, then steps back twice to sit
                // before b again.
                iterator.remove();
                flag = true;
                break;
            }
            nextCount++;
        }
        // When nothing matched, nextCount counts every element passed, so this rewinds to the
        // starting position before the backward search.
        for (int i = 0; i < nextCount; i++) {
            iterator.previous();
        }

        if (flag) {
            return;
        }

        nextCount = 0;
        // Calling previous then remove leaves the cursor at the removed element's index, and the
        // forward steps below restore it. Example: with the cursor before d in [a,b,c,d], removing
        // a passes c and b, removes a, then two next calls leave the cursor before d in [b,c,d].
        while (iterator.hasPrevious()) {
            if (iterator.previous().equals(element)) {
                iterator.remove();
                break;
            }
            nextCount++;
        }
        for (int i = 0; i < nextCount; i++) {
            iterator.next();
        }
    }
}
