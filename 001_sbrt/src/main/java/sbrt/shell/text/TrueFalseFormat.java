package sbrt.shell.text;

/**
 * A pair of literal strings representing <code>true</code> and
 * <code>false</code>.
 */
public final class TrueFalseFormat implements BooleanFormat
{
    // The strings used to represent <code>true</code> and <code>false</code>.
    private static final String trueString  = "true";
    private static final String falseString = "false";
    
	/**
	 * Returns the given boolean value as a string.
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
	 * Returns the given boolean value as a string.
	 * 
	 * @param value A boolean value.
	 * @return a string representing the given boolean value.
	 */
    public String format(final boolean value)
    {
        // Output is always lower case, and parse accepts it back because matching ignores case.
        return value ? trueString : falseString;
    }

	/**
	 * Returns the boolean represented by the given string.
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
	 * Returns the boolean represented by the given string.
	 * 
	 * @param value A boolean value as a string.
	 * @return the boolean represented by the given string.
	 * @throws FormatException if the string does not represent a
	 *         boolean in this format.
	 */    
    public boolean parsePrimitive(final String value)
    {
    	final boolean result;
        // Surrounding blanks are dropped, so " TRUE " parses as true. A null string throws
        // NullPointerException here.
        final String trimmedValue = value.trim();
        
        if (trimmedValue.equalsIgnoreCase(trueString))
        {
        	result = true;
        }
        else
        if (trimmedValue.equalsIgnoreCase(falseString))
        {
        	result = false;
        }
        else
        {
            // The message quotes the trimmed text, not the raw input.
            final String s = "'" + trimmedValue + "' is neither '" + trueString
                           + "' nor '" + falseString + "'.";
            throw new FormatException(s);
        }
        
        return result;
    }
}
