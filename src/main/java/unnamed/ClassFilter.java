package unnamed;

/**
 * Decides which classes match.
 */
interface ClassFilter {
	boolean matches(ClassHolder c);

	/**
	 * The same test for a bare class, with no holder around it.
	 */
	boolean matches(Class<?> clazz);
}
