package com.e1c.g5rt.types;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the platform's class: an unmodifiable set of types, equal to any set of the same
 * members.
 */
public final class G5TypeSet extends AbstractSet<IG5Type> {

	public static G5TypeSet typeSet(IG5Type... types) {
		return new G5TypeSet(Set.of(types));
	}

	private final Set<IG5Type> types;

	private G5TypeSet(Set<IG5Type> types) {
		this.types = types;
	}

	@Override
	public Iterator<IG5Type> iterator() {
		return types.iterator();
	}

	@Override
	public int size() {
		return types.size();
	}

	@Override
	public String toString() {
		return types.stream().map(type -> type.getClass().getSimpleName()).sorted().collect(Collectors.joining(", ", "[", "]"));
	}
}
