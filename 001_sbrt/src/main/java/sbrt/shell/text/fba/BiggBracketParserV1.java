/*
 * Turns a BiGG association rule such as "( b1 and b2 ) or b3" into "and" groups joined by "or",
 * returned as Or<And<String>>. parse blanks every parenthesis, splits the flat text on the word
 * "or", then getAnd splits each piece on "and" into a sorted set of names. Bracket nesting is
 * dropped, so grouping comes only from "and" binding tighter than "or". main runs sample rules
 * through parse and exits with status 1 on the first mismatch.
 */
package sbrt.shell.text.fba;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import sbrt.kernel.utilities.And;
import sbrt.kernel.utilities.Or;

/**
 * This is a class for parsing the CATALYST rules that are provided by the
 * BiGG Database Browser.
 * 
 * Each BiGG reaction node in the SBML file may or may not have gene
 * association rules.
 * 
 **/
public class BiggBracketParserV1 {

	private static final char openBracket = '(';
	private static final char closeBracket = ')';
	/**
	 * Both patterns need whitespace on each side and match only the lowercase words, so names such
	 * as "Band" or "Orf" are not split and "AND" is not taken as an operator.
	 */
	private static final Pattern and = Pattern.compile("\\s+and\\s+");
	private static final Pattern or = Pattern.compile("\\s+or\\s+");

	public static void main(String[] args) {

		// Each expected number is the count of top-level "or" groups in its rule. A LinkedHashMap
		// keeps the cases in listed order, and a repeated rule overwrites its earlier entry, so it
		// runs once.
		Map<String, Integer> tests = new LinkedHashMap<>();
		tests.put("AckA", 1);
		tests.put("( b1900 ) and ( b1898 and b1899 ) and ( b1901 )", 1);
		tests.put("( b1817 and b1818 and b1819 and b2415 and b2416 )", 1);
		tests.put(" ( IlvB ) or ( IlvG ) or ( IlvH )", 3);
		tests.put("( ( b3670 and b3671 ) or ( b3767 and b3768 and b3769 ) or ( b0077 and b0078 ) )", 3);
		tests.put("( NagE and PtsH and PtsI ) or ( Crr and PtsG and PtsH and PtsI )", 2);
		tests.put("( ( b0679 and b2415 and b2416 ) or ( b2417 and b1101 and b2415 and b2416 ) )", 2);
		tests.put("( b2530 and b3992 and ( b3990 and b3991 ) and b0423 and b4407 )", 1);
		tests.put("( b1814 or b2797 or b3708 or ( b3111 and b3112 ) )", 4);
		tests.put("( SdaAec ) or ( SdaB ) or ( TnaA ) or ( TdcG )", 4);
		tests.put("( ( b3951 and b3952 ) or b3114 or ( b0902 and b0903 ) )", 3);
		tests.put("( b2530 and b3992 and ( b3990 and b3991 ) and b0423 and b4407 )", 1);
		tests.put("( PotA and PotB and PotC and PotDec ) or ( YdcS and YdcT and YdcU and YdcV )", 2);
		tests.put("( ( x ) and ( y and ( z and q ) ) and ( ( w ) and ( r ) ) )", 1);
		tests.put("( ( x ) or ( y and ( z and q ) ) or ( ( w ) and ( r ) ) )", 3);
		tests.put("(b1900) and (b1898 and b1899) and (b1901)", 1);
		tests.put("(b1817 and b1818 and b1819 and b2415 and b2416)", 1);
		tests.put("(IlvB) or (IlvG) or (IlvH)", 3);
		tests.put("((b3670 and b3671) or (b3767 and b3768 and b3769) or (b0077 and b0078))", 3);
		tests.put("(NagE and PtsH and PtsI) or (Crr and PtsG and PtsH and PtsI)", 2);
		tests.put("((b0679 and b2415 and b2416) or (b2417 and b1101 and b2415 and b2416))", 2);
		tests.put("(b2530 and b3992 and (b3990 and b3991) and b0423 and b4407)", 1);
		tests.put("(b1814 or b2797 or b3708 or (b3111 and b3112))", 4);
		tests.put("(SdaAec) or (SdaB) or (TnaA) or (TdcG )", 4);
		tests.put("((b3951 and b3952) or b3114 or (b0902 and b0903))", 3);
		tests.put("(b2530 and b3992 and (b3990 and b3991) and b0423 and b4407)", 1);
		tests.put("(PotA and PotB and PotC and PotDec) or (YdcS and YdcT and YdcU and YdcV)", 2);
		tests.put("((x) and (y and (z and q)) and ((w) and (r)))", 1);
		tests.put("((x) or (y and (z and q)) or ((w) and (r)))", 3);

		BiggBracketParserV1 parser = new BiggBracketParserV1();

		for (Map.Entry<String, Integer> e: tests.entrySet()) {
			Or<And<String>> pieces = parser.parse(e.getKey());
			if (pieces.elements() != e.getValue()) {
			  String s1 = new StringBuilder("The string '").append(e.getKey()).append("' could not be parsed.").toString();
				String s2 = new StringBuilder("Parsed pieces = ").append(pieces.elements()).toString();
				System.err.println(s1);
				System.err.println(s2);
				System.exit(1);
			}
		}
		System.out.println("No errors were detected.");
	}

	/**
	 * 
	 * All parentheses in the String are first replaced with spaces. The
	 * remaining String is then split into "or" groups, and each group is
	 * split into its "and" elements.
	 * 
	 **/
	public Or<And<String>> parse(String string) {

		// Copying into a StringBuilder lets removeBrackets overwrite characters in place.
		// Replacing each bracket with a space instead of deleting it turns "(a)or(b)" into " a  or
		// b ", so the spaced "or" pattern still matches.
		StringBuilder sb = new StringBuilder(string);
		removeBrackets(sb);

		// Split first with the "or" pattern, then with the "and" pattern
		String[] groups = or.split(sb, -1);
		List<And<String>> andGroups = new LinkedList<>();
		for (String g: groups)
			andGroups.add(getAnd(g));

		return new Or<>(andGroups);
	}

	private void removeBrackets(StringBuilder sb) {
		int size = sb.length();
		for (int i = 0; i < size; i++) {
			char c = sb.charAt(i);
			if (c == openBracket || c == closeBracket)
				sb.setCharAt(i, ' ');
		}
	}

	private And<String> getAnd(String string) {
		// Trimming removes the spaces left at a piece's ends, which the and-pattern cannot
		// consume. The TreeSet then sorts the names and drops repeats, so "b2 and b1 and b2"
		// yields {b1, b2}.
		String[] elements = and.split(string.trim(), -1);
		Set<String> s = new TreeSet<>();
		for (String e : elements) 
			s.add(e);
		return new And<>(s);
	}

}
