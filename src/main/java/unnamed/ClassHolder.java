package unnamed;

/**
 * Something, such as a field, that stands for a class and can describe itself.
 */
interface ClassHolder {
	/**
	 * The class this holder stands for.
	 */
	Class<?> getTargetClass();

	String describe();
}
