package cmn;

/**
 * A callback that takes one value.
 */
public interface Callable1<T> {
	void call(T value);
}
