package sbrt.kernel.math;

/**
 * An interface providing a method to determine when two given values
 * of type <code>T</code> are equivalent. <code>A</code> and <code>B</code>
 * must be of type <code>T</code>, but they do not need to be classes
 * related by inheritance.
 * <br/>
 * Note. Preferably, this interface would not be required.
 * In particular, the short answer to the question "why doesn't
 * <code>T</code> have a method such as <code>equals()</code> instead" is
 * that the Java type system isn't up to providing a suitable
 * <code>equals()</code> equivalent.
 */
public interface EquivTester<T> {
	/**
	 * a and b may be different subtypes of T, so implementations must accept any such pair.
	 */
	public <A extends T, B extends T> boolean areEquiv(A a, B b);
}
