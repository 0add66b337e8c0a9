/*
 * Compares two maps from keys to Double values under a tolerance, testing each pair of values with
 * a DoubleEquiv built from that tolerance. areSame gives a yes/no answer that also requires
 * identical key sets. getDiffs walks the first map and collects a Diff for each shared key whose
 * values differ, in that map's iteration order.
 */
package sbrt.kernel.math;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VectorComparer {
	public static class Diff<V> {
		private V variable;
		private Double v1;
		private Double v2;

		private Diff(V variable, Double v1, Double v2) {
			this.variable = variable;
			this.v1 = v1;
			this.v2 = v2;
		}
		public V getVariable() {
			return variable;
		}
		public Double getValue1() {
			return v1;
		}
		public Double getValue2() {
			return v2;
		}
	}
	public boolean areSame(Map<?, Double> m1, Map<?, Double> m2, double tolerance){
		// When the key sets differ the method returns false at once, so the loop below only meets
		// keys present in both maps.
		if (!m1.keySet().equals(m2.keySet())) return false;
		DoubleEquiv eqTester = new DoubleEquiv(tolerance);
		for (Map.Entry<?,Double> e:m1.entrySet()){
			Object key = e.getKey();
			Double a = e.getValue();
			Double b = m2.get(key);

			if (!eqTester.areEquiv(a,b)) return false;
		}
		return true;
	}
	public <V> Set<Diff<V>> getDiffs(Map<? extends V,Double> m1, Map<? extends V,Double> m2, double tolerance){
		DoubleEquiv eqTester = new DoubleEquiv(tolerance);
		Set<Diff<V>> vars = new LinkedHashSet<Diff<V>>();
		for (Map.Entry<? extends V,Double> e:m1.entrySet()){
			V variable = e.getKey();
			Double a = e.getValue();
			Double b = m2.get(variable);
			// variables missing from m2 are skipped
			if (b!=null && !eqTester.areEquiv(a,b)) {
				Diff<V> d = new Diff<V>(variable, a, b);
				vars.add(d);
			}
		}
		return vars;
	}

}
