/*
 * Matches classes that are anonymous or local, whether given directly or as a ClassHolder's target
 * class, through one shared check.
 */
package unnamed;

final class AnonymousClassFilter implements ClassFilter {

	private static boolean isAnonymousOrLocal(Class<?> clazz) {
		// isLocalClass will catch named local classes too
		return clazz.isAnonymousClass() || clazz.isLocalClass();
	}

	@Override
	public final boolean matches(ClassHolder c) {
		return isAnonymousOrLocal(c.getTargetClass());
	}

	@Override
	public final boolean matches(Class<?> clazz) {
		return isAnonymousOrLocal(clazz);
	}

}
