/*
 * Turns a Mathematica solution expression, a vector of Rule(symbol, value) items, into a map from
 * variable name to linear combination. The static interpretSolution creates a stateless instance
 * and calls makeSolution. makeSolution gets the items through getVector and getList, splits each
 * one with getRule, and parses its right side with getLinComb. A value may be a real number, a
 * symbol, a two-argument Times of a number and a symbol, or a Plus of these. Any other shape
 * throws IllegalArgumentException, and J/Link ExprFormatException is rethrown as
 * ExternalSoftwareException.
 */
package sbrt.ext.mma.algebra;

import com.wolfram.jlink.Expr;
import com.wolfram.jlink.ExprFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sbrt.ext.ExternalSoftwareException;
import sbrt.kernel.math.HashLinearComb;
import sbrt.kernel.math.LinearComb;

public class MMaExprInterpretter {
	
	/**
	 * Head symbols that parsed expressions are matched against with equals.
	 */
	private static Expr PLUS = new Expr(Expr.SYMBOL,"Plus");
	private static Expr TIMES = new Expr(Expr.SYMBOL,"Times");
	private static Expr LIST = new Expr(Expr.SYMBOL,"List");
	private static Expr RULE = new Expr(Expr.SYMBOL,"Rule");
	
	protected static Map<String,LinearComb<String>> interpretSolution(Expr solution){
		return new MMaExprInterpretter().makeSolution(solution);
	}

	private MMaExprInterpretter(){}
	
	private Map<String, LinearComb<String>> makeSolution(Expr solution) {
		// TreeMap keeps variables sorted by name. If a variable appears in two rules, the later
		// rule's value replaces the earlier one.
		Map<String,LinearComb<String>> sol = new TreeMap<String,LinearComb<String>>();
		List<Expr> rules = getVector(solution);
		for(Expr rule:rules){
			Map<Expr,Expr> ruleMap = getRule(rule);
			// getRule returns a singleton map, so the first entry is its only entry.
			Map.Entry<Expr,Expr> entry = ruleMap.entrySet().iterator().next();
			String var = getStringFromSymbol(entry.getKey());
			LinearComb<String> value = getLinComb(entry.getValue());
			sol.put(var, value);
		}
		return sol;
	}

	private Map<Expr,Expr> getRule(Expr rule){
		if(!rule.head().equals(RULE)){
			String s = rule.toString()+" is not a "+RULE.toString();
			throw new IllegalArgumentException(s);
		}
		if(rule.length()!=2){
			String s = rule.toString()+" does not have 2 arguments.";
			throw new IllegalArgumentException(s);
		}
		// J/Link parts are 1-based: part 1 is the rule's left side (the variable) and part 2 is
		// its right side (the value).
		return Collections.singletonMap(rule.part(1), rule.part(2));
	}
	
	private List<Expr> getVector(Expr vector){
		if(!vector.vectorQ()){
			String s = vector.toString()+" is not a vector";
			throw new IllegalArgumentException(s);
		}
		return getList(vector);
	}

	private List<Expr> getList(Expr list) {
		if(!list.listQ()){
			String s = list.toString()+" is not a "+LIST.toString();
			throw new IllegalArgumentException(s);
		}
		int length = list.length();
		List<Expr> javaList = new ArrayList<Expr>(length);
		// Counting starts at 1 because part 0 of an Expr is its head, not an element.
		for(int i=1;i<=length;i++){
			javaList.add(list.part(i));
		}
		return javaList;
	}
	
	private LinearComb<String> getLinComb(Expr expr){
		// The head tests for Plus and Times run first, then the atom tests. For example, 3 becomes
		// a constant with no terms, x becomes a single term, and Times[3, y] becomes the single
		// term 3*y.
		if(expr.head().equals(PLUS)){
			return getLinCombFromPlus(expr);
		}
		if(expr.head().equals(TIMES)){
			return getLinCombFromTimes(expr);
		}
		if(expr.symbolQ()){
			return getLinCombFromSymbol(expr);
		}
		if(expr.numberQ()){
			return getLinCombFromNumber(expr);
		}
		String s = "The expression "+expr+" was not understood.";
		throw new IllegalArgumentException(s);
	}
	
	private LinearComb<String> getLinCombFromNumber(Expr number) {
		double constant = getDouble(number);
		List<LinearComb.Term<String>> terms = Collections.emptyList();
		return new HashLinearComb<String>(terms,constant,0.0);
	}

	private LinearComb<String> getLinCombFromSymbol(Expr symbol) {
		LinearComb.Term<String> term = getTermFromSymbol(symbol);
		return HashLinearComb.singleTerm(term);
	}

	private LinearComb<String> getLinCombFromTimes(Expr times) {
		LinearComb.Term<String> term = getTermFromTimes(times);
		return HashLinearComb.singleTerm(term);
	}

	private LinearComb<String> getLinCombFromPlus(Expr plus){
		if(!plus.head().equals(PLUS)){
			String s = plus.toString()+" is not a "+PLUS.toString();
			throw new IllegalArgumentException(s);
		}
		List<LinearComb.Term<String>> terms = new LinkedList<LinearComb.Term<String>>();
		// NaN marks that no number has been seen yet. For example, Plus[2, x, Times[3, y]] gives
		// constant 2 and terms x and 3*y. Plus[2, 5, x] is rejected as having two constants, and
		// Plus[x, y] falls back to constant 0.
		double constant = Double.NaN;
		int length = plus.length();
		for(int i=1;i<=length;i++){
			Expr partI = plus.part(i);
			if(partI.numberQ() && Double.isNaN(constant)){
				constant = getDouble(partI);
			} else if(partI.numberQ() && !Double.isNaN(constant)){
				String s = "More than one constant exists in "+plus;
				throw new IllegalArgumentException(s);
			} else{
				LinearComb.Term<String> t = getTermFromSymbolOrTimes(partI);
				terms.add(t);
			}
		}
		if(Double.isNaN(constant)){
			constant = 0.;
		}
		return new HashLinearComb<String>(terms,constant,0.0);
	}
	
	private LinearComb.Term<String> getTermFromSymbol(Expr symbol){
		String var = getStringFromSymbol(symbol);
		return new HashLinearComb.Term<String>(var);
	}
	
	/**
	 * Only symbols and Times are accepted as summands here, so a nested Plus or a list is
	 * rejected.
	 */
	private LinearComb.Term<String> getTermFromSymbolOrTimes(Expr symbolOrTimes){
		if(symbolOrTimes.symbolQ()){
			return getTermFromSymbol(symbolOrTimes);
		}
		if(symbolOrTimes.head().equals(TIMES)){
			return getTermFromTimes(symbolOrTimes);
		}
		String s = symbolOrTimes+" is neither a Symbol nor "+TIMES;
		throw new IllegalArgumentException(s);
	}

	private String getStringFromSymbol(Expr symbol) {
		if(!symbol.symbolQ()){
			String s = symbol+" is not a symbol.";
			throw new IllegalArgumentException(s);
		}
		try {
			return symbol.asString();
		} catch (ExprFormatException e) {
			throw new ExternalSoftwareException(e);
		}
	}

	private double getDouble(Expr number) {
		if(!number.numberQ()){
			String s = number+" is not a number.";
			throw new IllegalArgumentException(s);
		}
		// Complex numbers also pass numberQ, so they are rejected here before any conversion to
		// double.
		if(number.complexQ()){
			String s = number+" is a complex number.";
			throw new IllegalArgumentException(s);
		}
		try {
			return number.asDouble();
		} catch (ExprFormatException e) {
			throw new ExternalSoftwareException(e);
		}
	}

	private LinearComb.Term<String> getTermFromTimes(Expr times){
		if(!times.head().equals(TIMES)){
			String s = times.toString()+" is not a "+TIMES.toString();
			throw new IllegalArgumentException(s);
		}
		// The coefficient must be the first argument and the symbol the second. Times[x, y] fails
		// in getDouble, and Times[2, 3, x] fails this length check.
		if(times.length()!=2){
			String s = times.toString()+" does not have 2 arguments.";
			throw new IllegalArgumentException(s);
		}
		double coeff = getDouble(times.part(1));
		String var = getStringFromSymbol(times.part(2));
		return new HashLinearComb.Term<String>(var,coeff);
	}

}
