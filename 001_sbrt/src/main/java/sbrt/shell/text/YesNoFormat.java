package sbrt.shell.text;

/**
 * A pair of literal strings representing "yes" and "no". Strings of any case
 * are accepted when parsing but only capitalized strings are generated when
 * formatting.
 */
public final class YesNoFormat implements BooleanFormat
{
    // The strings used to represent yes/no.
    private static final String yes = "Yes";
    private static final String no  = "No";
    
	/**
	 * Returns the given boolean value as a capitalized string.
	 * 
	 * @param value A boolean value.
	 * @return a string representing the given boolean value.
	 */    
    public String format(final Boolean value)
    {
        // A null value throws NullPointerException here when it is unboxed.
        return format(value.booleanValue());
    }
    
	/**
	 * Returns the given boolean value as a capitalized string.
	 * 
	 * @param value A boolean value.
	 * @return a string representing the given boolean value.
	 */
    public String format(final boolean value)
    {
        // Output is always capitalized, "Yes" or "No". Parse accepts these back because matching
        // ignores case.
        return value ? yes : no;
    }

	/**
	 * Returns the boolean represented by the given string (the string is
	 * trimmed prior to extracting the boolean and is case insensitive).
	 * 
	 * @param value A boolean value as a string.
	 * @return the boolean represented by the given string.
	 * @throws FormatException if the string does not represent a
	 *         boolean in this format.
	 */    
    public Boolean parse(final String value)
    {
        return Boolean.valueOf(parsePrimitive(value));
    }

	/**
	 * Returns the boolean represented by the given string (the string is
	 * trimmed prior to extracting the boolean and is case insensitive).
	 * 
	 * @param value A boolean value as a string.
	 * @return the boolean represented by the given string.
	 * @throws FormatException if the string does not represent a
	 *         boolean in this format.
	 */        
    public boolean parsePrimitive(final String value)
    {
    	final boolean result;
        // Surrounding blanks are dropped and case is ignored, so " yes " and "YES" both parse as
        // true. A null string throws NullPointerException here.
        final String trimmedValue = value.trim();
        
        if (trimmedValue.equalsIgnoreCase(yes))
        {
        	result = true;
        }
        else
        if (trimmedValue.equalsIgnoreCase(no))
        {
        	result = false;
        }
        else
        {
            // The message quotes the trimmed text, not the raw input.
            final String s = "'" + trimmedValue + "' is neither '" + yes
                           + "' nor '" + no + "'.";
            throw new FormatException(s);
        }
        
        return result;
    }
}
